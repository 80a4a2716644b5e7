/*
 * Java front end to a native library loaded at construction. Each public PPC_ method checks its
 * reference arguments for null and some numeric arguments for being negative. It turns String
 * inputs into zero-terminated windows-1252 byte arrays, allocates fixed-size output arrays, calls
 * a private native method, and copies results into caller-supplied AtomicInteger, AtomicLong or
 * StringBuffer holders only when the native code returns 0 or 2000. A non-success code, including
 * the locally set 8050 for a null argument and 9000 for a negative number, goes through
 * CheckReturnCode, which throws a PPCGeneralException subtype chosen by numeric range. The Ser_
 * and SER_ methods move bytes over a USB serial driver or a Bluetooth service, chosen by
 * boInterface, which PPC_Open sets; Set_USB or Set_Bluetooth supplies the matching transport
 * object.
 */
package br.com.alvonia.pinpad;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.lib.android.bluetooth.BluetoothService;
import com.lib.android.usbserial.driver.UsbSerialDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Transport fields and boInterface belong to each instance, while the Context lives in a static
 * field that every instance shares.
 */
public class PPC 
{
	/**
	 * Static, so every PPC instance sees the Context most recently passed to any constructor;
	 * CreateExternalLogFile reads it to find the files directory for the log.
	 */
	private static  Context 			mContext;
	/**
	 * USB transport used by the Ser_ and SER_ methods when boInterface equals USB; Set_USB stores
	 * it, or clears it when either of its arguments is null.
	 */
	private 		UsbSerialDriver 	mUsbDriver = null;
	/**
	 * Stored and cleared together with mUsbDriver by Set_USB; the serial methods below use only
	 * the driver.
	 */
	private 		UsbManager			mUsbManager = null;

	
	/**
	 * Bluetooth transport used by SER_Purge, SER_PutByte, SER_GetByte, SER_PutSequence and
	 * SER_GetSequence whenever boInterface is not USB, which includes its starting value 0 before
	 * PPC_Open runs.
	 */
	private      	BluetoothService 	mBTService;
	/**
	 * Stored by Set_Bluetooth alongside the service and cleared when the service argument is null.
	 */
	private      	Handler 			mHandler;

	/**
	 * Selected transport, starting at 0 and changed only by PPC_Open to USB or BLUETOOTH; the
	 * serial methods only test it for equality with USB, so any other value takes the Bluetooth
	 * path.
	 */
	private 		byte 				boInterface = 0x00;
	/**
	 * Final fields with constant initializers are compile-time constants, which lets PPC_Open use
	 * them as case labels; callers of PPC_Open pass 0x01 or 0x02 to pick the transport.
	 */
	private final 	byte 				USB = 0x01;
	private final 	byte 				BLUETOOTH = 0x02;
	
	// *************************************************************************************
	// ** INICIO
	// *************************************************************************************
		
	
    public PPC(Context context) throws IOException 
    { 
    	// Assigning the shared static here means constructing a second PPC with another Context
    	// moves the log location for the first instance as well.
    	mContext = context;
    	
		// Loads the native library that backs every native method in the class; an IOException
		// from the loader leaves the constructor, so no instance exists without the library.
		NativeLibLoader.loadLibraryFromJar("/res/libppc900.so", mContext, "/lib/armeabi/libppc900.so");
    }
    
	// ********************
	// ** PPC_ActivateCardReader
	// ********************
	//
	private native long ActivateCardReader(byte byOption);
	/**
	 * The option byte passes unchanged; any code other than 0 or 2000 becomes an exception in
	 * CheckReturnCode, so returning normally is the only success signal.
	 */
	public void PPC_ActivateCardReader(byte byOption) throws PPCGeneralException
    {
		long ret = ActivateCardReader(byOption);
		CheckReturnCode(ret);
    } 
	
	// ********************
	// ** PPC_AliveTest
	// ********************
	//
	private native long AliveTest ();
	/**
	 * Takes no input and returns no data; the only result is whether CheckReturnCode throws.
	 */
	public void PPC_AliveTest() throws PPCGeneralException 
	{
		long ret = AliveTest();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_BT_InformationGet
	// ********************
	//
	private native long BT_InformationGet(char option, char type_information, byte []status, byte []data);
	/**
	 * On 0 or 2000, status gets the one returned byte and data gets the text from a 100-byte
	 * array, so at most 99 characters before the required zero byte. A null data gives code 8050,
	 * which CheckReturnCode maps to PPCParameterNullPointerException.
	 */
	public void PPC_BT_InformationGet(char option, char type_information, AtomicInteger status, StringBuffer data) throws PPCGeneralException
	{
		if(data != null){
			long ret;
			byte []temp_arg2 = new byte[1];
			// The native side must leave a zero byte inside these 100 bytes, because the text is
			// cut at indexOf(0) below.
			byte []temp_arg3 = new byte[100];
					
			ret = BT_InformationGet(option, type_information, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000)
			{			
				// The byte is sign-extended on widening, so a returned 0xF0 is stored as -16, not
				// 240.
				status.set(temp_arg2[0]);
			
				// insert at offset 0 prepends, so text already in data stays after the new result;
				// pass an empty StringBuffer to hold only the result. The bytes are decoded with
				// the platform default charset, which is UTF-8 on Android, not windows-1252.
				data.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_BT_InformationSet
	// ********************
	//
	private native long BT_InformationSet(char option, char type_information, byte []parameter, byte []status, byte []data);
	/**
	 * Same output handling as PPC_BT_InformationGet, with an extra String parameter that must be
	 * non-null along with data.
	 */
	public void PPC_BT_InformationSet(char option, char type_information, String parameter, AtomicInteger status, StringBuffer data) throws PPCGeneralException
	{
		if(parameter != null && data != null){
			long ret;
			byte []temp_arg3 = new byte[1];
			byte []temp_arg4 = new byte[100];		

			parameter.length();
			// windows-1252 maps each character to one byte, with characters it cannot represent
			// replaced by '?'. Unlike most inputs in this class, these bytes are passed without an
			// appended zero byte.
			byte[] bytes = parameter.getBytes(Charset.forName("windows-1252"));

			ret = BT_InformationSet(option, type_information, bytes, temp_arg3, temp_arg4);
			
			if(ret == 0 || ret == 2000)
			{			
				status.set(temp_arg3[0]);
				data.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_BT_PairExclusiveGet
	// ********************
	//
	private native long BT_PairExclusiveGet(byte []data, byte []status);
	/**
	 * Parameter order is text first, then status, reversed from PPC_BT_InformationGet; the text
	 * array is 13 bytes, leaving room for 12 characters and the zero byte.
	 */
	public void PPC_BT_PairExclusiveGet(StringBuffer data, AtomicInteger status) throws PPCGeneralException
	{
		if(data != null){
			long ret;
			byte []temp_arg1 = new byte[13];
			byte []temp_arg2 = new byte[1];		

			ret = BT_PairExclusiveGet(temp_arg1, temp_arg2);
			
			if(ret == 0 || ret == 2000)
			{		
				status.set(temp_arg2[0]);

				data.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}

	// ********************
	// ** PPC_BT_PairExclusiveSet
	// ********************
	//
	private native long BT_PairExclusiveSet(byte []parameter, byte []status);
	public void PPC_BT_PairExclusiveSet(String parameter, AtomicInteger status) throws PPCGeneralException
	{
		if(parameter != null){
			long ret;
			byte []temp_arg2 = new byte[1];
		

			parameter.length();
			byte[] bytes = parameter.getBytes(Charset.forName("windows-1252"));
			
			// Arrays.copyOf with length + 1 pads with one zero byte, giving the native side a
			// zero-terminated string: "AB" becomes the three bytes 0x41 0x42 0x00.
			ret = BT_PairExclusiveSet(Arrays.copyOf(bytes, bytes.length + 1), temp_arg2);
			
			if(ret == 0 || ret == 2000)
			{		
				status.set(temp_arg2[0]);
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_BT_PairListManagement
	// ********************
	//
	private native long BT_PairListManagement(char option, byte []status, byte []data);
	/**
	 * Checks both status and data for null before calling native code; either null gives 8050 and
	 * nothing is sent.
	 */
	public void PPC_BT_PairListManagement(char option, AtomicInteger status, StringBuffer data) throws PPCGeneralException
	{
		if(status != null && data != null){
			long ret;
			byte []temp_arg1 = new byte[1];
			byte []temp_arg2 = new byte[100];		
					
			ret = BT_PairListManagement(option, temp_arg1, temp_arg2);
			
			if(ret == 0 || ret == 2000)
			{		
				status.set(temp_arg1[0]);

				data.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
		
	// ********************
	// ** PPC_CARD_Tracks_Encrypted_Get
	// ********************
	//
	private native long CARD_Tracks_Encrypted_Get(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * Each track comes back through its own 256-byte array, so up to 255 characters each. All
	 * three StringBuffers must be non-null, or 8050 is raised before any native call.
	 */
	public void PPC_CARD_Tracks_Encrypted_Get(StringBuffer track1, StringBuffer track2,StringBuffer track3) throws PPCGeneralException
	{
		if(track1 != null && track2 != null && track3 != null){
			long ret;
			byte []temp_arg1 = new byte[256];
			byte []temp_arg2 = new byte[256];			
			byte []temp_arg3 = new byte[256];
	
			ret = CARD_Tracks_Encrypted_Get(temp_arg1, temp_arg2, temp_arg3);

			if(ret == 0 || ret == 2000){
				track1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				track2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				track3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_CARD_Tracks_Encrypted_Start
	// ********************
	//
	private native long CARD_Tracks_Encrypted_Start(int arg1, byte arg2, byte arg3, byte arg4, byte arg5, byte arg6, byte arg7, byte []arg8);
	/**
	 * A negative arg1 gives code 9000 without calling native code. 9000 lies outside every range
	 * tested in CheckReturnCode, so it surfaces as a plain PPCGeneralException. The null check on
	 * arg8 runs first, so a null arg8 reports 8050 even when arg1 is also negative.
	 */
	public void PPC_CARD_Tracks_Encrypted_Start(int arg1, byte arg2, byte arg3, byte arg4, byte arg5, byte arg6, byte arg7, String arg8) throws PPCGeneralException
	{
		long ret;
		
		if(arg8 != null){
			if(arg1 < 0)
				ret = 9000;
			else{
				arg8.length();
				byte[] bytes = arg8.getBytes(Charset.forName("windows-1252"));
				
				ret = CARD_Tracks_Encrypted_Start(arg1, arg2, arg3, arg4, arg5, arg6, arg7, Arrays.copyOf(bytes, bytes.length + 1));
			}
		}else
			ret = 8050;

		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_CARD_Tracks_Encrypted_Stop
	// ********************
	//
	private native long CARD_Tracks_Encrypted_Stop();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_CARD_Tracks_Encrypted_Stop() throws PPCGeneralException
	{
		long ret = CARD_Tracks_Encrypted_Stop();

		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_CancelEMVTask
	// ********************
	//	
	private native long CancelEMVTask();
	/**
	 * The native result is captured between the two sleeps and checked only after the second one,
	 * so a failure is reported at the end of the full delay.
	 */
	public void PPC_CancelEMVTask() throws PPCGeneralException
	{
		boolean interrupted = false;
		try {
			// The method sleeps 1300 ms before and again after the native cancel, so it blocks the
			// calling thread for at least 2.6 seconds when not interrupted. An interrupt
			// shortens a sleep, and the interrupt status is re-asserted after both.
			Thread.sleep(1300);
			
		} catch (InterruptedException e) { interrupted = true; }
		
		long ret = CancelEMVTask();
		
		try {
			Thread.sleep(1300);
			
		} catch (InterruptedException e) { interrupted = true; }
		
		// Catching InterruptedException clears the thread's interrupt flag; setting it again here
		// lets code higher up still see that the thread was interrupted.
		if (interrupted)
			Thread.currentThread().interrupt();
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_CapturePINBlock
	// ********************
	//
	private native long CapturePINBlock(byte arg1, byte arg2, byte arg3, byte arg4, int arg5, byte arg6, byte arg7, byte arg8, byte []arg9, byte arg10, byte []arg11, byte arg12, byte []arg13, byte arg14, byte []arg15, byte arg16, byte arg17, byte arg18, byte []arg19, byte arg20, byte arg21, byte arg22, byte []arg23, byte arg24, byte arg25, byte arg26, byte []arg27, byte arg28, byte []arg29, byte []arg30, byte []arg31, byte []arg32, byte []arg33);
	/**
	 * The eight String inputs travel as zero-terminated windows-1252 arrays, the byte and int
	 * inputs unchanged. On success arg30 and arg31 get single bytes, arg32 up to 16 characters and
	 * arg33 up to 20, because their arrays are 17 and 21 bytes and need room for the zero byte.
	 */
	public void PPC_CapturePINBlock(byte arg1, byte arg2, byte arg3, byte arg4, int arg5, byte arg6, byte arg7, byte arg8, String arg9, byte arg10, String arg11, byte arg12, String arg13, byte arg14, String arg15, byte arg16, byte arg17, byte arg18, String arg19, byte arg20, byte arg21, byte arg22, String arg23, byte arg24, byte arg25, byte arg26, String arg27, byte arg28, String arg29, AtomicInteger arg30, AtomicInteger arg31, StringBuffer arg32, StringBuffer arg33) throws PPCGeneralException
	{
		long ret;

		// Every string input and both text outputs must be non-null; otherwise ret becomes 8050
		// and no native call is made.
		if(arg9 != null && arg11 != null && arg13 != null && arg15 != null && arg19 != null && arg23 != null && arg27 != null && 
		   arg29 != null && arg32 != null && arg33 != null){
			
			// A negative arg5 gives 9000 before any encoding work is done.
			if(arg5 < 0)
				ret = 9000;
			else{
				arg9.length();
				byte[] bytes_arg9 = arg9.getBytes(Charset.forName("windows-1252"));
				arg11.length();
				byte[] bytes_arg11 = arg11.getBytes(Charset.forName("windows-1252"));
				arg13.length();
				byte[] bytes_arg13 = arg13.getBytes(Charset.forName("windows-1252"));
				arg15.length();
				byte[] bytes_arg15 = arg15.getBytes(Charset.forName("windows-1252"));
				arg19.length();
				byte[] bytes_arg19 = arg19.getBytes(Charset.forName("windows-1252"));
				arg23.length();
				byte[] bytes_arg23 = arg23.getBytes(Charset.forName("windows-1252"));
				arg27.length();
				byte[] bytes_arg27 = arg27.getBytes(Charset.forName("windows-1252"));
				arg29.length();
				byte[] bytes_arg29 = arg29.getBytes(Charset.forName("windows-1252"));
				
				byte[] temp_arg30 = new byte[1];
				byte[] temp_arg31 = new byte[1];
				byte[] temp_arg32 = new byte[17]; 
				byte[] temp_arg33 = new byte[21]; 

				ret = CapturePINBlock(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, Arrays.copyOf(bytes_arg9, bytes_arg9.length + 1), arg10, Arrays.copyOf(bytes_arg11, bytes_arg11.length + 1), arg12, Arrays.copyOf(bytes_arg13, bytes_arg13.length + 1), arg14, Arrays.copyOf(bytes_arg15, bytes_arg15.length + 1), arg16, arg17, arg18, Arrays.copyOf(bytes_arg19, bytes_arg19.length + 1), arg20, arg21, arg22, Arrays.copyOf(bytes_arg23, bytes_arg23.length + 1), arg24, arg25, arg26, Arrays.copyOf(bytes_arg27, bytes_arg27.length + 1), arg28, Arrays.copyOf(bytes_arg29, bytes_arg29.length + 1), temp_arg30, temp_arg31, temp_arg32, temp_arg33);
				
				if(ret == 0 || ret == 2000){
					arg30.set(temp_arg30[0]);
					arg31.set(temp_arg31[0]);
					arg32.insert(0, new String(temp_arg32).substring(0, new String(temp_arg32).indexOf(0)));
					arg33.insert(0, new String(temp_arg33).substring(0, new String(temp_arg33).indexOf(0)));
				}
			}
		}else
			ret = 8050;
	
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_ChangeEMVCardPasswordFinish
	// ********************
	//
	private native long ChangeEMVCardPasswordFinish(long arg1, byte []arg2, byte []arg3);
	/**
	 * arg1 is a long tested for being negative, giving 9000; the null check on the two strings
	 * runs before it.
	 */
	public void PPC_ChangeEMVCardPasswordFinish(long arg1, String arg2, String arg3) throws PPCGeneralException
	{
		long ret;
		
		if(arg2 != null && arg3 != null){
			if(arg1 < 0)
				ret = 9000;
			else{
				arg2.length();
				byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
				arg3.length();
				byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			
				ret = ChangeEMVCardPasswordFinish(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1));  
			}
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_ChangeEMVCardPasswordStart
	// ********************
	//
	private native long ChangeEMVCardPasswordStart(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * arg3 receives up to 1023 characters from a 1024-byte array; all three arguments must be
	 * non-null.
	 */
	public void PPC_ChangeEMVCardPasswordStart(String arg1, String arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;
			
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			byte []temp_arg3 = new byte[1024];
			
			ret = ChangeEMVCardPasswordStart(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1), Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), temp_arg3);
			
			if(ret == 0 || ret == 2000)
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			
			CheckReturnCode(ret);		
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_ChangeEMVCardPasswordStop
	// ********************
	//
	private native long ChangeEMVCardPasswordStop();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_ChangeEMVCardPasswordStop() throws PPCGeneralException
	{
		long ret = ChangeEMVCardPasswordStop();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_CheckEMVCard
	// ********************
	//
	private native long CheckEMVCard(byte arg1, byte []arg2, byte []arg3, byte arg4, byte arg5, byte arg6, byte arg7, byte arg8, byte []arg9, byte arg10, byte []arg11, byte arg12, byte []arg13, byte arg14, byte []arg15, byte []arg16, byte []arg17, byte []arg18, byte []arg19, byte []arg20, byte []arg21, byte []arg22, byte []arg23, byte []arg24, byte []arg25, byte []arg26);
	/**
	 * Eight String inputs go out zero-terminated in windows-1252, and the byte inputs pass
	 * unchanged. On success, six single bytes land in arg18–arg23, sign-extended, and three texts
	 * in arg24 (17-byte array), arg25 (21) and arg26 (1024).
	 */
	public void PPC_CheckEMVCard(byte arg1, String arg2, String arg3, byte arg4, byte arg5, byte arg6,byte arg7, byte arg8, String arg9, byte arg10, String arg11, byte arg12, String arg13, byte arg14, String arg15, String arg16, String arg17, AtomicInteger arg18, AtomicInteger arg19, AtomicInteger arg20, AtomicInteger arg21, AtomicInteger arg22, AtomicInteger arg23, StringBuffer arg24, StringBuffer arg25, StringBuffer arg26) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg9 != null && arg11 != null && 
		   arg13 != null && arg15 != null && arg16 != null && arg17 != null && arg24 != null && arg25 != null && arg26 != null){
			long ret;

			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg9.length();
			byte[] bytes_arg9 = arg9.getBytes(Charset.forName("windows-1252"));
			arg11.length();
			byte[] bytes_arg11 = arg11.getBytes(Charset.forName("windows-1252"));
			arg13.length();
			byte[] bytes_arg13 = arg13.getBytes(Charset.forName("windows-1252"));
			arg15.length();
			byte[] bytes_arg15 = arg15.getBytes(Charset.forName("windows-1252"));
			arg16.length();
			byte[] bytes_arg16 = arg16.getBytes(Charset.forName("windows-1252"));
			arg17.length();
			byte[] bytes_arg17 = arg17.getBytes(Charset.forName("windows-1252"));

			// One-byte arrays stand in for the native side's single-byte outputs; only element 0
			// is read back.
			byte []temp_arg18 = new byte[1];
			byte []temp_arg19 = new byte[1];
			byte []temp_arg20 = new byte[1];
			byte []temp_arg21 = new byte[1];
			byte []temp_arg22 = new byte[1];
			byte []temp_arg23 = new byte[1];
			byte []temp_arg24 = new byte[17];
			byte []temp_arg25 = new byte[21];
			byte []temp_arg26 = new byte[1024];
					
			ret = CheckEMVCard(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), arg4, arg5, arg6, arg7, arg8, Arrays.copyOf(bytes_arg9, bytes_arg9.length + 1), arg10, Arrays.copyOf(bytes_arg11, bytes_arg11.length + 1), arg12, Arrays.copyOf(bytes_arg13, bytes_arg13.length + 1), arg14, Arrays.copyOf(bytes_arg15, bytes_arg15.length + 1), Arrays.copyOf(bytes_arg16, bytes_arg16.length + 1), Arrays.copyOf(bytes_arg17, bytes_arg17.length + 1),temp_arg18, temp_arg19, temp_arg20, temp_arg21, temp_arg22, temp_arg23, temp_arg24, temp_arg25, temp_arg26);
			
			if(ret == 0 || ret == 2000){
				arg18.set(temp_arg18[0]);
				arg19.set(temp_arg19[0]);
				arg20.set(temp_arg20[0]);
				arg21.set(temp_arg21[0]);
				arg22.set(temp_arg22[0]);
				arg23.set(temp_arg23[0]);
				arg24.insert(0, new String(temp_arg24).substring(0, new String(temp_arg24).indexOf(0)));
				arg25.insert(0, new String(temp_arg25).substring(0, new String(temp_arg25).indexOf(0)));
				arg26.insert(0, new String(temp_arg26).substring(0, new String(temp_arg26).indexOf(0)));
			}
		
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_CheckSMC
	// ********************
	//
	private native long CheckSMC(byte arg1, byte []arg2);
	/**
	 * arg2 must be non-null and receives the single result byte, sign-extended, only on 0 or 2000.
	 */
	public void PPC_CheckSMC(byte arg1, AtomicInteger arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;		
			byte []temp_arg2 = new byte[1];
				
			ret = CheckSMC(arg1, temp_arg2); 
			
			if(ret == 0 || ret == 2000)
				arg2.set(temp_arg2[0]);
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_ClearDisplay
	// ********************
	//
	private native long ClearDisplay();
	/**
	 * A single native call with no data; the result is known only through CheckReturnCode.
	 */
	public void PPC_ClearDisplay() throws PPCGeneralException
	{
		long ret = ClearDisplay();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_ClearPINBlock
	// ********************
	//
	private native long ClearPINBlock();
	/**
	 * A single native call with no data; the result is known only through CheckReturnCode.
	 */
	public void PPC_ClearPINBlock() throws PPCGeneralException
	{
		long ret = ClearPINBlock();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_Close
	// ********************
	//
	private native long CloseSerial();
	/**
	 * Closes the native serial session; GPPO_EndCommunication delegates here.
	 */
	public void PPC_Close() throws PPCGeneralException
	{
		long ret = CloseSerial();
		CheckReturnCode(ret);
	}

	// ********************
	// ** PPC_CloseSerialCustom
	// ********************
	//
	private native long CloseSerialCustom(byte arg1, byte arg2, byte []arg3, int arg4, int arg5, int arg6, byte []arg7);
	/**
	 * Both String arguments must be non-null. None of the three int arguments is tested for being
	 * negative, unlike PPC_DisplayString_4Lines.
	 */
	public void PPC_CloseSerialCustom(byte arg1, byte arg2, String arg3, int arg4, int arg5, int arg6, String arg7) throws PPCGeneralException
	{
		long ret;
		
		if(arg3 != null && arg7 != null){
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg7.length();
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));			
			
			ret = CloseSerialCustom(arg1, arg2, Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), arg4, arg5, arg6, Arrays.copyOf(bytes_arg7, bytes_arg7.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_Decrypt_MSR_ANSI0
	// ********************
	//
	private native long Decrypt_MSR_ANSI0(byte arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6);
	/**
	 * arg4, arg5 and arg6 are both input and output: their current text sizes and pre-fills the
	 * arrays handed to the native call, and the decrypted text is then prepended to them.
	 */
	public void PPC_Decrypt_MSR_ANSI0(byte arg1, String arg2, String arg3, StringBuffer arg4, StringBuffer arg5, StringBuffer arg6) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg4 != null && arg5 != null && arg6 != null){
			long ret;

			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			arg3.length();				
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));			
			
			// Each array starts as the StringBuffer's current text in the default charset, and the
			// copy below adds one zero byte. A buffer holding 40 ASCII characters therefore yields
			// a 41-byte array, and that is all the room the native side gets.
			byte []bytes_arg4 = String.valueOf(arg4).getBytes();
			byte []bytes_arg5 = String.valueOf(arg5).getBytes();
			byte []bytes_arg6 = String.valueOf(arg6).getBytes();
			
			byte []temp_arg4 = Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1);
			byte []temp_arg5 = Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1);
			byte []temp_arg6 = Arrays.copyOf(bytes_arg6, bytes_arg6.length + 1);
			
			// arg2 and arg3 go out as plain windows-1252 bytes without the appended zero byte that
			// other string inputs in this class get.
			ret = Decrypt_MSR_ANSI0(arg1, bytes_arg2, bytes_arg3, temp_arg4, temp_arg5, temp_arg6);
			
			if(ret == 0 || ret == 2000){
				// The result is prepended, so the text that sized the array is still present after
				// it in the StringBuffer.
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
				arg5.insert(0, new String(temp_arg5).substring(0, new String(temp_arg5).indexOf(0)));
				arg6.insert(0, new String(temp_arg6).substring(0, new String(temp_arg6).indexOf(0)));
			}

			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);					
	}
	
	// ********************
	// ** PPC_Decrypt_PINBlock_ANSI0
	// ********************
	//
	private native long Decrypt_PINBlock_ANSI0(byte []arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6);
	/**
	 * All four strings and arg6 must be non-null. arg5 gets one sign-extended byte and arg6 up to
	 * 15 characters from a 16-byte array.
	 */
	public void PPC_Decrypt_PINBlock_ANSI0(String arg1, String arg2, String arg3, String arg4, AtomicInteger arg5, StringBuffer arg6) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null && arg4 != null && arg6 != null){
			long ret;
			
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			arg2.length();			
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			
			byte []temp_arg5 = new byte[1];
			byte []temp_arg6 = new byte[16];

			ret = Decrypt_PINBlock_ANSI0(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1), Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), temp_arg5, temp_arg6);
			
			if(ret == 0 || ret == 2000){
				arg5.set(temp_arg5[0]);
				arg6.insert(0, new String(temp_arg6).substring(0, new String(temp_arg6).indexOf(0)));
			}

			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_Decrypt_PINBlock_DUKPT
	// ********************
	//
	private native long Decrypt_PINBlock_DUKPT(byte []arg1, byte []arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7);
	/**
	 * arg3 passes unchanged as a byte, the four strings go out zero-terminated, and arg7 gets up
	 * to 15 characters from a 16-byte array.
	 */
	public void PPC_Decrypt_PINBlock_DUKPT(String arg1, String arg2, byte arg3, String arg4, String arg5, AtomicInteger arg6, StringBuffer arg7) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg4 != null  && arg5 != null && arg7 != null){
			long ret;
			
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));			
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg5.length();			
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			
			byte []temp_arg6 = new byte[1];
			byte []temp_arg7 = new byte[16];
			
			ret = Decrypt_PINBlock_DUKPT(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1), Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1), temp_arg6, temp_arg7);
			
			if(ret == 0 || ret == 2000){
				arg6.set(temp_arg6[0]);
				arg7.insert(0, new String(temp_arg7).substring(0, new String(temp_arg7).indexOf(0)));
			}

			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);					
	}
	
	// ********************
	// ** PPC_DisplayFormattedText
	// ********************
	//
	private native long DisplayFormattedText(byte arg1, byte arg2, byte arg3, byte []arg4);
	/**
	 * Only arg4 is checked; the three bytes pass unchanged and the text goes out as
	 * zero-terminated windows-1252.
	 */
	public void PPC_DisplayFormattedText(byte arg1, byte arg2, byte arg3, String arg4) throws PPCGeneralException
	{
		if(arg4 != null){
			long ret;
			
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			
			ret = DisplayFormattedText(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1));
						
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);				
	}
	
	// ********************
	// ** PPC_DisplayRotating
	// ********************
	//
	private native long DisplayRotating(byte arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7, byte []arg8, byte []arg9);
	/**
	 * All eight strings must be non-null; a single null gives 8050 for the whole call, and nothing
	 * is displayed.
	 */
	public void PPC_DisplayRotating(byte arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg4 != null && arg5 != null && arg6 != null && arg7 != null && arg8 != null && arg9 != null){
			long ret;
			
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg5.length();
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			arg6.length();
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			arg7.length();
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));
			arg8.length();
			byte[] bytes_arg8 = arg8.getBytes(Charset.forName("windows-1252"));
			arg9.length();
			byte[] bytes_arg9 = arg9.getBytes(Charset.forName("windows-1252"));
			
			ret = DisplayRotating(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1), Arrays.copyOf(bytes_arg6, bytes_arg6.length + 1), Arrays.copyOf(bytes_arg7, bytes_arg7.length + 1), Arrays.copyOf(bytes_arg8, bytes_arg8.length + 1), Arrays.copyOf(bytes_arg9, bytes_arg9.length + 1));
			
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);					
	}
	
	// ********************
	// ** PPC_DisplayString
	// ********************
	//
	private native long DisplayString(byte arg1, byte []arg2);
	/**
	 * The byte passes unchanged and the text goes out zero-terminated; a null text gives 8050.
	 */
	public void PPC_DisplayString(byte arg1, String arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;
			
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			ret = DisplayString(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1));
			
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);					
	}
	
	// ********************
	// ** PPC_DisplayString_4Lines
	// ********************
	//
	private native long DisplayString_4Lines(int arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5 );
	/**
	 * The null check runs before the sign check, so a null line reports 8050 even when arg1 is
	 * negative; with all four lines present, a negative arg1 gives 9000.
	 */
	public void PPC_DisplayString_4Lines(int arg1, String arg2, String arg3, String arg4, String arg5 ) throws PPCGeneralException
	{
		long ret;
		
		if(arg2 != null && arg3 != null && arg4 != null && arg5 != null){
		
			if(arg1 < 0)
				ret = 9000;
			else{
				arg2.length();
				byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
				arg3.length();
				byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
				arg4.length();
				byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
				arg5.length();
				byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
				
				ret = DisplayString_4Lines(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1));
			}
		}else
			ret = 8050;
		
		CheckReturnCode(ret);							
	}
	
	// ********************
	// ** PPC_DisplaySwipeCard
	// ********************
	//
	private native long DisplaySwipeCard();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_DisplaySwipeCard() throws PPCGeneralException
	{
		long ret = DisplaySwipeCard();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_EMVDisplayString
	// ********************
	//
	private native long EMVDisplayString(byte []arg1);
	/**
	 * The single text goes out as zero-terminated windows-1252; null gives 8050.
	 */
	public void PPC_EMVDisplayString(String arg1) throws PPCGeneralException
	{
		if(arg1 != null){
			long ret;
			
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			
			ret = EMVDisplayString(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1));
			
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);
	}
	
	// ********************
	// ** PPC_EMVEncryptBuffer
	// ********************
	//
	private native long EMVEncryptBuffer(byte arg1, byte arg2, byte []arg3, byte []arg4, byte []arg5);
	/**
	 * arg5 receives up to 16 characters from a 17-byte array; arg3, arg4 and arg5 must all be
	 * non-null.
	 */
	public void PPC_EMVEncryptBuffer(byte arg1, byte arg2, String arg3, String arg4, StringBuffer arg5) throws PPCGeneralException
	{
		long ret;
		
		if(arg3 != null && arg4 != null && arg5 != null){
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			
			byte []temp_arg5 = new byte[17];

			ret = EMVEncryptBuffer(arg1, arg2, Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), temp_arg5);
			
			if(ret == 0 || ret == 2000)
				arg5.insert(0, new String(temp_arg5).substring(0, new String(temp_arg5).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);				
	}
	
	// ********************
	// ** PPC_EMVTableLoad_Buffer
	// ********************
	//
	private native long EMVTableLoad_Buffer(byte []arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5);
	/**
	 * The native call takes a fixed prefix, arg1 as a zero-terminated string, and each of the
	 * three lists packed into one byte array. No output is copied back.
	 */
	public void PPC_EMVTableLoad_Buffer(String arg1, List<String> arg2, List<String> arg3, List<String> arg4) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 != null && arg2 != null && arg3 != null && arg4 != null){
			// Each list starts as a two-byte zero array, and an empty list is sent as exactly
			// those two zero bytes.
			byte[] temp_arg2 = new byte[2]; 
			byte[] temp_arg3 = new byte[2]; 
			byte[] temp_arg4 = new byte[2];
			
			// Fixed three-byte first argument whose last byte is the zero terminator.
			byte[] temp_arg1 = {(byte) 0x30 , (byte) 0x30, (byte) 0x00};
			
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			// Grows the encoded text by one byte for the terminator. Indexing by arg1.length()
			// assumes windows-1252 gives one byte per char, so the character count equals the byte
			// count.
			byte[] temp_bytes = resizeArray(bytes_arg1, arg1.length() + 1);
			temp_bytes[arg1.length()] = 0x00;
			bytes_arg1 = temp_bytes;
			
			// Cada lista vira uma sequencia de strings terminadas em zero
			int x = 0;
			// Example for arg2 = ["AB", "C"]: the first pass resizes to 0 + 1 + 2 = 3, copies AB
			// at 0 and sets x to 3. The second resizes to 3 + 1 + 1 = 5, copies C at 3 and sets x
			// to 5. The zero after each value comes from the zero fill of resizeArray.
			for(String value: arg2) {
				temp_arg2 = resizeArray(temp_arg2, x + 1 + value.length());
				temp_bytes =  value.getBytes(Charset.forName("windows-1252"));		
				System.arraycopy(temp_bytes, 0, temp_arg2, x, value.length());
				x += value.length() + 1;
			}
			
			// Adds one more zero so a non-empty list ends with two zero bytes; the example becomes
			// A B 0 C 0 0, six bytes in all.
			if(!arg2.isEmpty()){
				temp_arg2 = resizeArray(temp_arg2, x + 1);	
				temp_arg2[x] = 0x00;
			}
									
			x = 0;
			// Same packing as for arg2, restarted at x = 0 for the second list.
			for(String value: arg3) {
				temp_arg3 = resizeArray(temp_arg3, x + 1 + value.length());
				temp_bytes =  value.getBytes(Charset.forName("windows-1252"));		
				System.arraycopy(temp_bytes, 0, temp_arg3, x, value.length());
				x += value.length() + 1;
			}
			
			if(!arg3.isEmpty()){
				temp_arg3 = resizeArray(temp_arg3, x + 1);	
				temp_arg3[x] = 0x00;
			}
			
			x = 0;
			// Same packing again for the third list.
			for(String value: arg4) {
				temp_arg4 = resizeArray(temp_arg4, x + 1 + value.length());
				temp_bytes =  value.getBytes(Charset.forName("windows-1252"));		
				System.arraycopy(temp_bytes, 0, temp_arg4, x, value.length());
				x += value.length() + 1;
			}

			if(!arg4.isEmpty()){
				temp_arg4 = resizeArray(temp_arg4, x + 1);	
				temp_arg4[x] = 0x00;
			}
		
			// No output arrays are passed, so success is shown only by CheckReturnCode not
			// throwing.
			ret = EMVTableLoad_Buffer(temp_arg1, bytes_arg1, temp_arg2, temp_arg3, temp_arg4);				
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_EMVTimeStampConfig
	// ********************
	//
	private native long EMVTimeStampConfig(byte arg1, byte []arg2);
	/**
	 * arg1 selects the direction: 0x01 sends arg2's text and 0x00 reads into arg2. Any other value
	 * sends eleven zero bytes and copies nothing back.
	 */
	public void PPC_EMVTimeStampConfig(byte arg1, StringBuffer arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;

			byte[] temp_arg2 = new byte[11]; 
			
			// With 0x01 the caller's text replaces the 11-byte array, re-encoded in windows-1252
			// and grown by one zero byte; for every other mode the zero-filled 11-byte array is
			// sent.
			if(arg1 == 0x01){
				temp_arg2 = arg2.toString().getBytes(Charset.forName("windows-1252"));
				temp_arg2 = resizeArray(temp_arg2, arg2.length() + 1);
				temp_arg2[arg2.length()] = 0x00;
			}
				
			ret = EMVTimeStampConfig(arg1, temp_arg2);
					
			// Copying back requires both a success code and mode 0x00; for 0x01, arg2 keeps its
			// content.
			if((ret == 0 || ret == 2000) && (arg1 == 0x00))
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
			
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_EncryptData
	// ********************
	//
	private native long EncryptData(byte arg1, byte arg2, byte []arg3, byte arg4, long arg5, byte []arg6, byte []arg7, byte []arg8);
	/**
	 * arg3, arg6, arg7 and arg8 must be non-null. arg7 receives the main output, whose array size
	 * comes from arg5, and arg8 up to 20 characters from a 21-byte array.
	 */
	public void PPC_EncryptData(byte arg1, byte arg2, String arg3, byte arg4, long arg5, String arg6, StringBuffer arg7, StringBuffer arg8) throws PPCGeneralException
	{
		long ret;
		
		if(arg3 != null && arg6 != null && arg7 != null && arg8 != null){
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg6.length();
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			
			// The main output holds arg5 + 1 bytes, so arg5 = 64 gives 65 bytes: room for 64
			// characters and the zero byte.
			byte[] temp_arg7 = new byte[(int)arg5+1]; 
			byte[] temp_arg8 = new byte[21]; 

			// Modes 0x02 and 0x03 are accepted only with an empty arg3. Otherwise ret becomes 1052
			// without a native call, and 1052 falls in the 1003–1306 range that CheckReturnCode
			// maps to PPCIdentificationException.
			if((arg1 != 0x02 && arg1 != 0x03) || arg3.length() == 0){
				
				ret = EncryptData(arg1, arg2, Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), arg4, arg5, Arrays.copyOf(bytes_arg6, bytes_arg6.length + 1), temp_arg7, temp_arg8);
			
				if(ret == 0 || ret == 2000){
					arg7.insert(0, new String(temp_arg7).substring(0, new String(temp_arg7).indexOf(0)));
					arg8.insert(0, new String(temp_arg8).substring(0, new String(temp_arg8).indexOf(0)));
				}
				
			}else
				ret = 1052;

			CheckReturnCode(ret);				
		}else
			CheckReturnCode(8050);							
	}
	
	// ********************
	// ** PPC_EraseTable
	// ********************
	//
	private native long EraseTable();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_EraseTable() throws PPCGeneralException
	{
		long ret = EraseTable();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_Error_Message_Debug
	// ********************
	//
	private native String Error_Message_Debug(long p);
	/**
	 * Prepends the native message for code p to error_text. No return code is checked on this
	 * path, so only a null error_text raises an exception (8050).
	 */
	public void PPC_Error_Message_Debug(long p, StringBuffer error_text) throws PPCGeneralException
	{
		if(error_text != null)
			error_text.insert(0, Error_Message_Debug(p));
		else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_FWInfoGet
	// ********************
	//
	private native long FWInfoGet(byte arg1, byte []arg2);
	/**
	 * arg1 selects what is read; up to 99 characters arrive in a 100-byte array and are prepended
	 * to arg2.
	 */
	public void PPC_FWInfoGet(byte arg1, StringBuffer arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;
		
			byte []temp_arg2 = new byte[100];
		
			ret = FWInfoGet(arg1, temp_arg2);
			if(ret == 0 || ret == 2000)
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_FinishEMVCard
	// ********************
	//
	private native long FinishEMVCard(byte arg1, byte arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7, byte []arg8);
	/**
	 * arg6 gets one sign-extended byte, and arg7 and arg8 up to 255 characters each; the two
	 * strings and both StringBuffers must be non-null.
	 */
	public void PPC_FinishEMVCard(byte arg1, byte arg2, byte arg3, String arg4, String arg5, AtomicInteger arg6, StringBuffer arg7, StringBuffer arg8) throws PPCGeneralException
	{
		if(arg4 != null && arg5 != null && arg7 != null && arg8 != null){
			long ret;
			
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg5.length();
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			
			byte []temp_arg6 = new byte[1];
			byte []temp_arg7 = new byte[256];
			byte []temp_arg8 = new byte[256];
			
			ret = FinishEMVCard(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1), temp_arg6, temp_arg7, temp_arg8);
			
			if(ret == 0 || ret == 2000){
				arg6.set(temp_arg6[0]);
				arg7.insert(0, new String(temp_arg7).substring(0, new String(temp_arg7).indexOf(0)));
				arg8.insert(0, new String(temp_arg8).substring(0, new String(temp_arg8).indexOf(0)));				
			}
			
			CheckReturnCode(ret);	
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_GetByteSerial
	// ********************
	//
	private native long GetByteSerial(long arg1,  byte []arg2);
	/**
	 * arg1 below zero gives 9000 with no native call; otherwise one byte is read into arg2,
	 * sign-extended, on success.
	 */
	public void PPC_GetByteSerial(long arg1, AtomicInteger arg2) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 < 0)
			ret = 9000;
		else{		
			byte []temp_arg2 = new byte[1];

			ret = GetByteSerial(arg1, temp_arg2);
			
			if(ret == 0 || ret == 2000)
				arg2.set(temp_arg2[0]);
		}
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_GetEMVCard
	// ********************
	//
	private native long GetEMVCard(byte arg1, byte arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7, byte []arg8, byte []arg9, byte []arg10, byte []arg11, byte []arg12, byte []arg13, byte []arg14, byte []arg15, byte []arg16, byte []arg17, byte []arg18, byte []arg19, byte []arg20, byte []arg21, byte []arg22, byte []arg23, long []arg24, byte []arg25);
	/**
	 * Four zero-terminated strings go out with three bytes. Results fill nine StringBuffers from
	 * arrays of 256, 256, 256, 20, 20, 64, 10, 16 and 1024 bytes, several AtomicIntegers and one
	 * AtomicLong. Only the StringBuffers and string inputs are null-checked before the call.
	 */
	public void PPC_GetEMVCard(byte arg1, byte arg2, byte arg3, String arg4, String arg5, String arg6, String arg7, AtomicInteger arg8, AtomicInteger arg9, AtomicInteger arg10, AtomicInteger arg11, AtomicInteger arg12, StringBuffer arg13, StringBuffer arg14, 
												StringBuffer arg15, StringBuffer arg16, AtomicInteger arg17, StringBuffer arg18,	AtomicInteger arg19, StringBuffer arg20, StringBuffer arg21, AtomicInteger arg22, StringBuffer arg23, AtomicLong arg24, StringBuffer arg25) throws PPCGeneralException
	{
		if(arg4 != null && arg5 != null && arg6 != null && arg7 != null && arg13 != null && arg14 != null && 
				arg15 != null && arg16 != null && arg18 != null && arg20 != null && arg21 != null && arg23 != null && arg25 != null){
			long ret;
			
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg5.length();
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			arg6.length();
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			arg7.length();
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));
		
			byte []temp_arg8 = new byte[1];
			byte []temp_arg9 = new byte[1];
			byte []temp_arg10 = new byte[1];
			byte []temp_arg11 = new byte[1];
			byte []temp_arg12 = new byte[1];
			byte []temp_arg13 = new byte[256]; 
			byte []temp_arg14 = new byte[256]; 
			byte []temp_arg15 = new byte[256]; 
			byte []temp_arg16 = new byte[20]; 
			byte []temp_arg17 = new byte[1]; 		
			byte []temp_arg18 = new byte[20];
			byte []temp_arg19 = new byte[1];
			byte []temp_arg20 = new byte[64];
			byte []temp_arg21 = new byte[10];
			byte []temp_arg22 = new byte[2];
			byte []temp_arg23 = new byte[16];
			long  []temp_arg24 = new long[1];
			byte []temp_arg25 = new byte[1024];
			
			ret = GetEMVCard(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1), Arrays.copyOf(bytes_arg6, bytes_arg6.length + 1), Arrays.copyOf(bytes_arg7, bytes_arg7.length + 1), temp_arg8, temp_arg9, temp_arg10, temp_arg11, temp_arg12, temp_arg13, temp_arg14, temp_arg15, temp_arg16, 
				temp_arg17, temp_arg18, temp_arg19, temp_arg20, temp_arg21, temp_arg22, temp_arg23, temp_arg24, temp_arg25);
			
			if(ret == 0 || ret == 2000){
				arg8.set(temp_arg8[0]);
				arg9.set(temp_arg9[0]);
				arg10.set(temp_arg10[0]);
				arg11.set(temp_arg11[0]);
				arg17.set(temp_arg17[0]);
				// Unlike the other single bytes, this one is masked with 0xFF so it reads 0–255: a
				// returned 0xC8 becomes 200 instead of -56.
				arg19.set((int) temp_arg19[0] & 0xFF);
				arg12.set(temp_arg12[0]);
				// temp_arg22 has two bytes, but only the first is copied, sign-extended.
				arg22.set(temp_arg22[0]);
				// Keeps only the low 32 bits as an unsigned value, so a native -1 becomes
				// 4294967295.
				arg24.set(temp_arg24[0] & 0xffffffffL);
				arg13.insert(0, new String(temp_arg13).substring(0, new String(temp_arg13).indexOf(0)));
				arg14.insert(0, new String(temp_arg14).substring(0, new String(temp_arg14).indexOf(0)));
				arg15.insert(0, new String(temp_arg15).substring(0, new String(temp_arg15).indexOf(0)));
				arg16.insert(0, new String(temp_arg16).substring(0, new String(temp_arg16).indexOf(0)));
				arg18.insert(0, new String(temp_arg18).substring(0, new String(temp_arg18).indexOf(0)));
				arg20.insert(0, new String(temp_arg20).substring(0, new String(temp_arg20).indexOf(0)));
				arg21.insert(0, new String(temp_arg21).substring(0, new String(temp_arg21).indexOf(0)));
				arg23.insert(0, new String(temp_arg23).substring(0, new String(temp_arg23).indexOf(0)));
				arg25.insert(0, new String(temp_arg25).substring(0, new String(temp_arg25).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}

	// ********************
	// ** PPC_GetEMVCard_NB
	// ********************
	//
	private native long GetEMVCard_NB(byte []arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7, byte []arg8, byte []arg9, byte []arg10, byte []arg11, byte []arg12, byte []arg13, byte []arg14, byte []arg15, byte []arg16, long []arg17, byte []arg18);
	/**
	 * Private, so only code in this class can call it. It collects the same kinds of results as
	 * PPC_GetEMVCard, with no inputs, and one more text output in arg11 (32-byte array).
	 */
	private void PPC_GetEMVCard_NB(AtomicInteger arg1, AtomicInteger arg2, AtomicInteger arg3, AtomicInteger arg4, AtomicInteger arg5, StringBuffer arg6, StringBuffer arg7, StringBuffer arg8, StringBuffer arg9, AtomicInteger arg10, StringBuffer arg11, AtomicInteger arg12, 
											   StringBuffer arg13, StringBuffer arg14, AtomicInteger arg15, StringBuffer arg16, AtomicLong arg17, StringBuffer arg18) throws PPCGeneralException
	{
		if(arg6 != null && arg7 != null && arg8 != null && arg9  != null && arg11 != null && arg13 != null && arg14 != null && arg16 != null && arg18 != null){
			long ret;
			
			byte []temp_arg1 = new byte[1];
			byte []temp_arg2 = new byte[1];
			byte []temp_arg3 = new byte[1];
			byte []temp_arg4 = new byte[1];
			byte []temp_arg5 = new byte[1];
			byte []temp_arg6 = new byte[256]; 
			byte []temp_arg7 = new byte[256]; 
			byte []temp_arg8 = new byte[256]; 
			byte []temp_arg9 = new byte[20];
			byte []temp_arg10 = new byte[1];
			byte []temp_arg11 = new byte[32];
			byte []temp_arg12 = new byte[1];
			byte []temp_arg13 = new byte[64];
			byte []temp_arg14 = new byte[10];
			byte []temp_arg15 = new byte[2];
			byte []temp_arg16 = new byte[16];
			long  []temp_arg17 = new long[1];
			byte []temp_arg18 = new byte[1024];
			
			ret = GetEMVCard_NB(temp_arg1, temp_arg2, temp_arg3, temp_arg4, temp_arg5, temp_arg6, temp_arg7, temp_arg8, temp_arg9, temp_arg10, temp_arg11, temp_arg12, temp_arg13, temp_arg14, temp_arg15, temp_arg16, temp_arg17, temp_arg18);
			
			if(ret == 0 || ret == 2000){
				arg1.set(temp_arg1[0]);
				arg2.set(temp_arg2[0]);
				arg3.set(temp_arg3[0]);
				arg4.set(temp_arg4[0]);
				arg5.set(temp_arg5[0]);
				arg10.set(temp_arg10[0]);
				// Masked with 0xFF to give 0–255, as for arg19 in PPC_GetEMVCard.
				arg12.set(temp_arg12[0] & 0xFF);
				arg15.set(temp_arg15[0]);
				// Unsigned low 32 bits, as for arg24 in PPC_GetEMVCard.
				arg17.set(temp_arg17[0] & 0xffffffffL);
				arg6.insert(0, new String(temp_arg6).substring(0, new String(temp_arg6).indexOf(0)));
				arg7.insert(0, new String(temp_arg7).substring(0, new String(temp_arg7).indexOf(0)));
				arg8.insert(0, new String(temp_arg8).substring(0, new String(temp_arg8).indexOf(0)));
				arg9.insert(0, new String(temp_arg9).substring(0, new String(temp_arg9).indexOf(0)));
				arg11.insert(0, new String(temp_arg11).substring(0, new String(temp_arg11).indexOf(0)));
				arg13.insert(0, new String(temp_arg13).substring(0, new String(temp_arg13).indexOf(0)));
				arg14.insert(0, new String(temp_arg14).substring(0, new String(temp_arg14).indexOf(0)));
				arg16.insert(0, new String(temp_arg16).substring(0, new String(temp_arg16).indexOf(0)));
				arg18.insert(0, new String(temp_arg18).substring(0, new String(temp_arg18).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
		
	// ********************
	// ** PPC_GetFWInfo
	// ********************
	//
	private native long GetFWInfo(byte []arg1, byte []arg2, byte []arg3, byte []arg4);
	/**
	 * The four arrays are 17, 16, 6 and 7 bytes, so the texts hold at most 16, 15, 5 and 6
	 * characters.
	 */
	public void PPC_GetFWInfo(StringBuffer arg1, StringBuffer arg2, StringBuffer arg3, StringBuffer arg4) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null && arg4 != null){
			long ret;

			byte []temp_arg1 = new byte[17];
			byte []temp_arg2 = new byte[16]; 
			byte []temp_arg3 = new byte[6];
			byte []temp_arg4 = new byte[7];
			
			ret = GetFWInfo(temp_arg1, temp_arg2, temp_arg3, temp_arg4);

			if(ret == 0 || ret == 2000){
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_GetFWInfoEx
	// ********************
	//
	private native long GetFWInfoEx(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * Three 17-byte arrays, up to 16 characters each; all three StringBuffers must be non-null.
	 */
	public void PPC_GetFWInfoEx(StringBuffer arg1, StringBuffer arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;
			
			byte []temp_arg1 = new byte[17];
			byte []temp_arg2 = new byte[17]; 
			byte []temp_arg3 = new byte[17];
			
			ret = GetFWInfoEx(temp_arg1, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000){
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}

			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_GetKeyKSN
	// ********************
	//
	private native long GetKeyKSN(byte arg1, byte arg2, byte []arg3);
	/**
	 * arg1 and arg2 pass unchanged; the result is up to 20 characters from a 21-byte array.
	 */
	public void PPC_GetKeyKSN(byte arg1, byte arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg3 != null){
			long ret;
			byte []temp_arg3 = new byte[21];	

			ret = GetKeyKSN(arg1, arg2, temp_arg3);
			if(ret == 0 || ret == 2000)
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_GetKeyMap
	// ********************
	//
	private native long GetKeyMap(byte []arg1);
	/**
	 * Up to 255 characters arrive in a 256-byte array and are prepended to arg1.
	 */
	public void PPC_GetKeyMap(StringBuffer arg1) throws PPCGeneralException
	{
		if(arg1 != null){
			long ret;
			byte []temp_arg1 = new byte[256];
	
			ret = GetKeyMap(temp_arg1);
			if(ret == 0 || ret == 2000)
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);
	}
	
	// ********************
	// ** PPC_GetPINBlock
	// ********************

	private native long GetPINBlock(byte arg1, byte arg2, byte arg3, byte []arg4, byte arg5, byte arg6, byte arg7, byte []arg8, byte arg9, byte arg10, byte arg11, byte []arg12, byte arg13, byte []arg14, byte []arg15, byte []arg16, byte []arg17, byte []arg18);
	/**
	 * Four strings go out zero-terminated. arg15 and arg16 get single bytes, and arg17 and arg18
	 * up to 16 and 20 characters from 17- and 21-byte arrays.
	 */
	public void PPC_GetPINBlock(byte arg1, byte arg2, byte arg3, String arg4, byte arg5, byte arg6, byte arg7, String arg8, byte arg9, byte arg10, byte arg11, String arg12, byte arg13, String arg14, AtomicInteger arg15, AtomicInteger arg16, StringBuffer arg17, StringBuffer arg18) throws PPCGeneralException
	{
		if(arg4 != null && arg8 != null && arg12 != null && arg14 != null && arg17 != null && arg18 != null){
			long ret;
			
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg8.length();
			byte[] bytes_arg8 = arg8.getBytes(Charset.forName("windows-1252"));			
			arg12.length();
			byte[] bytes_arg12 = arg12.getBytes(Charset.forName("windows-1252"));
			arg14.length();
			byte[] bytes_arg14 = arg14.getBytes(Charset.forName("windows-1252"));
						
			byte []temp_arg15 = new byte[1];  
			byte []temp_arg16 = new byte[1]; 
			byte []temp_arg17 = new byte[17]; 
			byte []temp_arg18 = new byte[21];
			
			ret = GetPINBlock(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), arg5, arg6, arg7, Arrays.copyOf(bytes_arg8, bytes_arg8.length + 1), arg9, arg10, arg11, Arrays.copyOf(bytes_arg12, bytes_arg12.length + 1), arg13, Arrays.copyOf(bytes_arg14, bytes_arg14.length + 1), temp_arg15, temp_arg16, temp_arg17, temp_arg18);
			
			if(ret == 0 || ret == 2000){
				arg15.set(temp_arg15[0]);
				arg16.set(temp_arg16[0]);
				arg17.insert(0, new String(temp_arg17).substring(0, new String(temp_arg17).indexOf(0)));
				arg18.insert(0, new String(temp_arg18).substring(0, new String(temp_arg18).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}

	// ********************
	// ** PPC_GetRTC
	// ********************
	//
	private native long GetRTC(byte []arg1, byte []arg2);
	/**
	 * arg1 gets one sign-extended byte and arg2 up to 19 characters.
	 */
	public void PPC_GetRTC(AtomicInteger arg1, StringBuffer arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;
									
			byte []temp_arg1 = new byte[1];  
			byte []temp_arg2 = new byte[20]; 
			
			// The 20-byte text array is passed first and the status byte second, the reverse of
			// the Java parameter order.
			ret = GetRTC(temp_arg2, temp_arg1);
			
			if(ret == 0 || ret == 2000){
				arg1.set(temp_arg1[0]);
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));					
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_GetSerialNumber
	// ********************
	//
	private native long GetSerialNumber(byte []arg1);
	/**
	 * Up to 16 characters from a 17-byte array; GPPO_GetSerialNumber delegates here.
	 */
	public void PPC_GetSerialNumber(StringBuffer arg1) throws PPCGeneralException
	{
		if(arg1 != null){
			long ret;		
			byte []temp_arg1 = new byte[17];				
	
			ret = GetSerialNumber(temp_arg1);
			if(ret == 0 || ret == 2000)
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_GetVersion
	// ********************
	//
	public String PPC_GetVersion() 
    {
    	// Constant kept in Java, with no native call, unlike PPC_LibVersion, which asks the
    	// library.
    	String Version  = "1.1.0.7";
    	return Version;
    } 	
	
	// ********************
	// ** PPC_IMG_Display
	// ********************
	//
	private native long IMG_Display(short arg1, short arg2, short arg3, byte []arg4, short arg5);
	/**
	 * arg4 is checked for null first; then any of the four short values below zero gives 9000
	 * before any encoding.
	 */
	public void PPC_IMG_Display(short arg1, short arg2, short arg3, String arg4, short arg5) throws PPCGeneralException
	{
		long ret;
		
		if(arg4 != null){
			if(arg1 < 0 || arg2 < 0 || arg3 < 0 || arg5 < 0)
				ret = 9000;
			else{				
				arg4.length();
				byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
				
				ret = IMG_Display(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), arg5);
			}
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_IgnoreCardSwipe
	// ********************
	//
	private native long IgnoreCardSwipe();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_IgnoreCardSwipe() throws PPCGeneralException
	{
		long ret = IgnoreCardSwipe();
		CheckReturnCode(ret);
	}
	
	// ********************
	// **  PPC_InitSMC
	// ********************
	//
	private native long InitSMC(byte arg1, byte []arg2);
	/**
	 * Writes the single sign-extended result byte to arg2 only when the code is 0 or 2000.
	 */
	public void PPC_InitSMC(byte arg1, AtomicInteger arg2) throws PPCGeneralException
	{
		long ret;		
		byte []temp_arg2 = new byte[1];
			
		ret = InitSMC(arg1, temp_arg2); 
		
		if(ret == 0 || ret == 2000)
			arg2.set(temp_arg2[0]);
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_IntelligentMenuGen
	// ********************
	//
	private native long IntelligentMenuGen(byte []arg1, byte arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7, byte []arg8, byte []arg9, byte []arg10, byte []arg11, byte []arg12, byte []arg13);
	/**
	 * Ten strings go out zero-terminated and two bytes unchanged; arg13 gets the single result
	 * byte. Any of the ten strings being null gives 8050.
	 */
	public void PPC_IntelligentMenuGen(String arg1, byte arg2, byte arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12, AtomicInteger arg13) throws PPCGeneralException
	{
		if(arg1 != null && arg4 != null && arg5 != null && arg6 != null && arg7 != null && arg8 != null && 
				arg9 != null && arg10 != null && arg11 != null && arg12 != null) {
			long ret;
			
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			arg5.length();
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			arg6.length();
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			arg7.length();
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));
			arg8.length();
			byte[] bytes_arg8 = arg8.getBytes(Charset.forName("windows-1252"));
			arg9.length();
			byte[] bytes_arg9 = arg9.getBytes(Charset.forName("windows-1252"));
			arg10.length();
			byte[] bytes_arg10 = arg10.getBytes(Charset.forName("windows-1252"));
			arg11.length();
			byte[] bytes_arg11 = arg11.getBytes(Charset.forName("windows-1252"));
			arg12.length();
			byte[] bytes_arg12 = arg12.getBytes(Charset.forName("windows-1252"));
			
			byte[] temp_arg13 = new byte[1];

			ret = IntelligentMenuGen(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1), arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1), Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1), Arrays.copyOf(bytes_arg6, bytes_arg6.length + 1), Arrays.copyOf(bytes_arg7, bytes_arg7.length + 1), Arrays.copyOf(bytes_arg8, bytes_arg8.length + 1), Arrays.copyOf(bytes_arg9, bytes_arg9.length + 1), Arrays.copyOf(bytes_arg10, bytes_arg10.length + 1), Arrays.copyOf(bytes_arg11, bytes_arg11.length + 1), Arrays.copyOf(bytes_arg12, bytes_arg12.length + 1), temp_arg13); 

			if(ret == 0 || ret == 2000)
				arg13.set(temp_arg13[0]);
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_InterfaceConfig
	// ********************
	//
	private native long InterfaceConfig(char option, byte[] status);
	/**
	 * The option is a char, matching the native signature; arg2 receives one sign-extended byte.
	 */
	public void PPC_InterfaceConfig(char arg1, AtomicInteger arg2) throws PPCGeneralException
	{
		long ret;
		
		byte []temp_arg2 = new byte[1];
		
		ret = InterfaceConfig(arg1, temp_arg2);
		
		if(ret == 0 || ret == 2000)
			arg2.set(temp_arg2[0]);
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LCDBacklight
	// ********************
	//
	private native long LCDBacklight(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_LCDBacklight(byte arg1) throws PPCGeneralException
	{
		long ret = LCDBacklight(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LCD_Clear
	// ********************
	//
	private native long LCD_Clear();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_LCD_Clear() throws PPCGeneralException
	{
		long ret = LCD_Clear();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LCD_DisplayString
	// ********************
	//
	private native long LCD_DisplayString(short arg1, short arg2, byte arg3, byte []arg4);
	/**
	 * The two shorts and the byte pass unchanged and are not tested for being negative; only arg4
	 * is null-checked.
	 */
	public void PPC_LCD_DisplayString(short arg1, short arg2, byte arg3, String arg4) throws PPCGeneralException
	{
		long ret;
		
		if(arg4 != null){
			arg4.length();
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			
			ret = LCD_DisplayString(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}	

	// ********************
	// ** PPC_LCD_Screen
	// ********************
	//
	private native long LCD_Screen(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_LCD_Screen(byte arg1) throws PPCGeneralException
	{
		long ret = LCD_Screen(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LOG_FreeSpace_Get
	// ********************
	//
	private native long LOG_FreeSpace_Get(long []arg1);
	/**
	 * Copies the long unchanged, without the 32-bit mask that PPC_LibVersion applies.
	 */
	public void PPC_LOG_FreeSpace_Get(AtomicLong arg1) throws PPCGeneralException
	{
		long ret;
		
		long []temp_arg1 = new long[1];
		
		ret = LOG_FreeSpace_Get(temp_arg1);
			
		if(ret == 0 || ret == 2000)
			arg1.set(temp_arg1[0]);

		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LOG_Write
	// ********************
	//
	private native long LOG_Write(byte arg1, byte []arg2, long arg3);
	/**
	 * A null arg2 gives 8050, and otherwise a negative arg3 gives 9000. The text goes out
	 * zero-terminated.
	 */
	public void PPC_LOG_Write(byte arg1, String arg2, long arg3) throws PPCGeneralException
	{
		long ret;
		
		if(arg2 != null){
			if(arg3 < 0)
				ret = 9000;	
			else{
				byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
				
				ret = LOG_Write(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), arg3);
			}
		}else
			ret = 8050;

		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_LibVersion
	// ********************
	//
	private native long LibVersion(long []arg1, long []arg2, long []arg3);
	/**
	 * Each of the three values is masked to its low 32 bits and stored unsigned.
	 */
	public void PPC_LibVersion(AtomicLong arg1, AtomicLong arg2, AtomicLong arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;
			
			long []temp_arg1 = new long[1];
			long []temp_arg2 = new long[1];
			long []temp_arg3 = new long[1];
			
			ret = LibVersion(temp_arg1, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000){
				arg1.set(temp_arg1[0] & 0xffffffffL);
				arg2.set(temp_arg2[0] & 0xffffffffL);
				arg3.set(temp_arg3[0] & 0xffffffffL);
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_LockDown
	// ********************
	//
	private native long LockDown(byte arg1, byte arg2, byte arg3, long arg4, byte []arg5);
	/**
	 * arg5 is null-checked first, then a negative arg4 gives 9000.
	 */
	public void PPC_LockDown(byte arg1, byte arg2, byte arg3, long arg4, String arg5) throws PPCGeneralException
	{
		long ret;
		
		if(arg5 != null){
			if(arg4 < 0)
				ret = 9000;
			else{
				arg5.length();
				byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
				
				ret = LockDown(arg1, arg2, arg3, arg4, Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1));
			}
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}

	// ********************
	// ** PPC_MF_Activate
	// ********************
	//
	private native long MF_Activate(char []arg1, byte []arg2);
	/**
	 * The output array is 24 chars, not bytes, so up to 23 characters arrive with no charset
	 * decoding.
	 */
	public void PPC_MF_Activate(StringBuffer arg1, AtomicInteger arg2) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null){
			long ret;
			char []temp_arg1 = new char[24];
			byte []temp_arg2 = new byte[1];
	
			ret = MF_Activate(temp_arg1, temp_arg2);

			if(ret == 0 || ret == 2000){
				// The String is built from a char array, so indexOf(0) finds the first zero char.
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				arg2.set(temp_arg2[0]);
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);	
	}
	
	// ********************
	// ** PPC_MF_Authenticate
	// ********************
	//
	private native long MF_Authenticate(short arg1, char arg2, char []arg3, char []arg4, byte []arg5);
	/**
	 * Both strings go out as char arrays with one extra zero char appended by Arrays.copyOf, not
	 * as windows-1252 bytes.
	 */
	public void PPC_MF_Authenticate(short arg1, char arg2, String arg3, String arg4, AtomicInteger arg5) throws PPCGeneralException
	{
		if(arg3 != null && arg4 != null && arg5 != null){
			long ret;
			
			arg3.length();
			arg4.length();
			
			byte []temp_arg5 = new byte[1];
			
			char []temp_char_array3 = arg3.toCharArray();
			char []temp_char_array4 = arg4.toCharArray();
	
			ret = MF_Authenticate(arg1, arg2, Arrays.copyOf(temp_char_array3, temp_char_array3.length + 1), Arrays.copyOf(temp_char_array4, temp_char_array4.length + 1), temp_arg5);
			
			if(ret == 0 || ret == 2000)	
				arg5.set(temp_arg5[0]);

			CheckReturnCode(ret);							
		}else
			CheckReturnCode(8050);							
	}
	
	// ********************
	// ** PPC_MF_BlockConfigSet
	// ********************
	//
	private native long MF_BlockConfigSet(short arg1, char []arg2, char []arg3, byte arg4, byte []arg5);
	/**
	 * Both strings go out as zero-terminated char arrays; arg5 receives the single status byte.
	 */
	public void PPC_MF_BlockConfigSet(short arg1, String arg2, String arg3, byte arg4, AtomicInteger arg5) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg5 != null){
			long ret;
	
			arg2.length();
			arg3.length();

			byte []temp_arg5 = new byte[1];
			
			char []temp_char_array2 = arg2.toCharArray();
			char []temp_char_array3 = arg3.toCharArray();

			ret = MF_BlockConfigSet(arg1, Arrays.copyOf(temp_char_array2, temp_char_array2.length + 1), Arrays.copyOf(temp_char_array3, temp_char_array3.length + 1), arg4, temp_arg5);

			if(ret == 0 || ret == 2000)
				arg5.set(temp_arg5[0]);
		
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_MF_DataRead
	// ********************
	//
	private native long MF_DataRead(short arg1, byte arg2, long []arg3, char []arg4, byte []arg5);
	/**
	 * arg3 is both input and output, and arg4 sizes the read array. On success arg3, arg4 and arg5
	 * are updated.
	 */
	public void PPC_MF_DataRead(short arg1, byte arg2, AtomicLong arg3, StringBuffer arg4, AtomicInteger arg5) throws PPCGeneralException
	{
		if(arg3 != null && arg4 != null && arg5 != null){
			long ret;
			
			long []temp_arg3 = new long[1]; 
			// Sized from what arg4 already holds plus one: a StringBuffer with 32 characters gives
			// 33 chars, room for 32 characters and the terminator.
			char []temp_arg4 = new char[arg4.length() + 1];
			byte []temp_arg5 = new byte[1]; 
		
			// The caller's current value is sent in, and the same slot carries the value back.
			temp_arg3[0] = arg3.get();
			
			ret = MF_DataRead(arg1, arg2, temp_arg3, temp_arg4,temp_arg5);

			if(ret == 0 || ret == 2000){
				// Only the low 8 bits come back: 300 (0x12C) becomes 44 (0x2C).
				arg3.set(temp_arg3[0] & 0x000000ffL);
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
				arg5.set(temp_arg5[0]);
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);
	}
	
	// ********************
	// ** PPC_MF_DataWrite
	// ********************
	//
	private native long MF_DataWrite(short arg1, byte arg2, long []arg3, char []arg4, byte []arg5);
	/**
	 * Sends arg4 as a zero-terminated char array. arg3 goes in with its current value and comes
	 * back masked to its low 8 bits, as in PPC_MF_DataRead.
	 */
	public void PPC_MF_DataWrite(short arg1, byte arg2, AtomicLong arg3, String arg4, AtomicInteger arg5) throws PPCGeneralException
	{
		if(arg3 != null && arg4 != null && arg5 != null){
			long ret;
			
			long []temp_arg3 = new long[1]; 
			arg4.length();
			byte []temp_arg5 = new byte[1]; 
			
			temp_arg3[0] = arg3.get();
		
			char []temp_char_array4 = arg4.toCharArray();
							
			ret = MF_DataWrite(arg1, arg2, temp_arg3, Arrays.copyOf(temp_char_array4, temp_char_array4.length + 1), temp_arg5);

			if(ret == 0 || ret == 2000){
				arg3.set(temp_arg3[0] & 0x000000ffL);
				arg5.set(temp_arg5[0]);
			}
			
			CheckReturnCode(ret);				
		}else
			CheckReturnCode(8050);								
	}
	
	// ********************
	// ** PPC_MF_KeyChange
	// ********************
	//
	private native long MF_KeyChange(short arg1, char []arg2, char []arg3, byte []arg4);
	/**
	 * Both strings go out as zero-terminated char arrays; arg4 receives the status byte.
	 */
	public void PPC_MF_KeyChange(short arg1, String arg2, String arg3, AtomicInteger arg4) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg4 != null){
			long ret;
					
			arg2.length();
			arg3.length();
			
			byte []temp_arg4 = new byte[1]; 
			
			char []temp_char_array2 = arg2.toCharArray();
			char []temp_char_array3 = arg3.toCharArray();
			
			ret = MF_KeyChange(arg1, Arrays.copyOf(temp_char_array2, temp_char_array2.length + 1), Arrays.copyOf(temp_char_array3, temp_char_array3.length + 1), temp_arg4);
			
			if(ret == 0 || ret == 2000)
				arg4.set(temp_arg4[0]);
			
			CheckReturnCode(ret);				
		}else
			CheckReturnCode(8050);				
	}
	
	// ********************
	// ** PPC_MSC_Read_Get
	// ********************
	//
	private native long MSC_Read_Get(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * Three 256-byte arrays, up to 255 characters each, prepended to the three StringBuffers.
	 */
	public void PPC_MSC_Read_Get(StringBuffer arg1, StringBuffer arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;

			byte []temp_arg1 = new byte[256];
			byte []temp_arg2 = new byte[256]; 
			byte []temp_arg3 = new byte[256]; 
			
			ret = MSC_Read_Get(temp_arg1, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000){
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);							
	}
	
	// ********************
	// ** PPC_MSC_Read_Start
	// ********************
	//
	private native long MSC_Read_Start(long arg1);
	/**
	 * A negative arg1 gives 9000 without a native call.
	 */
	public void PPC_MSC_Read_Start(long arg1) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 < 0)
			ret = 9000;	
		else
			ret = MSC_Read_Start(arg1);
		
		CheckReturnCode(ret);
	}	
	
	// ********************
	// ** PPC_MSC_Read_Stop
	// ********************
	//
	private native long MSC_Read_Stop();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_MSC_Read_Stop() throws PPCGeneralException
	{
		long ret = MSC_Read_Stop();
		CheckReturnCode(ret);
	}	
	
	// ********************
	// ** PPC_OWNER_Activate
	// ********************
	//
	private native long OWNER_Activate(int arg1, byte []arg2);
	/**
	 * The int passes unchanged and the text goes out zero-terminated; GPPO_Activate delegates
	 * here.
	 */
	public void PPC_OWNER_Activate(int arg1, String arg2) throws PPCGeneralException
	{
		long ret;
		
		if(arg2 != null){
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			ret = OWNER_Activate(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_OWNER_ChallengeGet
	// ********************
	//
	private native long OWNER_ChallengeGet(int []arg1, byte []arg2, byte []arg3, byte []arg4);
	/**
	 * arg1 gets an int directly, with no byte widening. The texts hold up to 16, 12 and 12
	 * characters from arrays of 17, 13 and 13 bytes.
	 */
	public void PPC_OWNER_ChallengeGet(AtomicInteger arg1, StringBuffer arg2, StringBuffer arg3, StringBuffer arg4) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg4 != null){
			long ret;
			int []temp_arg1 = new int[1];
			byte []temp_arg2 = new byte[17]; 
			byte []temp_arg3 = new byte[13]; 
			byte []temp_arg4 = new byte[13]; 
			
			ret = OWNER_ChallengeGet(temp_arg1, temp_arg2, temp_arg3, temp_arg4);

			if(ret == 0 || ret == 2000){
				arg1.set(temp_arg1[0]);
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_OWNER_ModeEnable
	// ********************
	//
	private native long OWNER_ModeEnable(int arg1, int arg2, byte []arg3, int arg4, byte []arg5);
	/**
	 * Three ints pass unchanged and two strings go out zero-terminated; GPPO_EnableOwner delegates
	 * here.
	 */
	public void PPC_OWNER_ModeEnable(int arg1, int arg2, String arg3, int arg4, String arg5) throws PPCGeneralException
	{
		long ret;
		
		if(arg3 != null && arg5 != null){
			arg3.length();
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			arg5.length();
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
		
			ret = OWNER_ModeEnable(arg1, arg2, Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), arg4, Arrays.copyOf(bytes_arg5, bytes_arg5.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	
	// ********************
	// ** PPC_Open
	// ********************
	//
	private native long OpenSerial(byte []arg1);
	/**
	 * Records the chosen transport, then asks the native side to open the serial session; arg1
	 * must be USB (0x01) or BLUETOOTH (0x02).
	 */
	public void PPC_Open(byte arg1) throws PPCGeneralException
	{
		long ret;
		byte[] bytes_arg1;
		
		switch(arg1){
			case USB:
				// Set before the native call and left set even if the open then fails.
				boInterface = USB;
					
				// Both branches send the same zero-terminated port name; only the value stored in
				// boInterface differs.
				bytes_arg1 = "COM1".getBytes(Charset.forName("windows-1252"));
				ret = OpenSerial(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1));
				break;
			
			case BLUETOOTH:
				boInterface = BLUETOOTH;
				
				bytes_arg1 = "COM1".getBytes(Charset.forName("windows-1252"));
				ret = OpenSerial(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1));
				break;
				
			default:
				// Any other value gives 1075 and leaves boInterface unchanged; 1075 lies in
				// 1003–1306, so PPCIdentificationException is thrown.
				ret = 1075;
		}
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_OperationMode_Get
	// ********************
	//
	private native long OperationMode_Get(byte []arg1);
	/**
	 * Stores the single mode byte, sign-extended, on success.
	 */
	public void PPC_OperationMode_Get(AtomicInteger arg1) throws PPCGeneralException
	{
		long ret;
		
		byte []temp_arg1 = new byte[1]; 
		
		ret = OperationMode_Get(temp_arg1);
	
		if(ret == 0 || ret == 2000)
			arg1.set(temp_arg1[0]);
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_PowerInfo
	// ********************
	//
	private native long PowerInfo(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * All three AtomicIntegers must be non-null; each gets one sign-extended byte.
	 */
	public void PPC_PowerInfo(AtomicInteger arg1, AtomicInteger arg2, AtomicInteger arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;
		
			byte []temp_arg1 = new byte[1]; 
			byte []temp_arg2 = new byte[1]; 
			byte []temp_arg3 = new byte[1]; 
				
			ret = PowerInfo(temp_arg1, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000){
				arg1.set(temp_arg1[0]);
				arg2.set(temp_arg2[0]);
				arg3.set(temp_arg3[0]);
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_PowerManagement
	// ********************
	//
	private native long PowerManagement(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_PowerManagement(byte arg1) throws PPCGeneralException
	{
		long ret = PowerManagement(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_PowerReset
	// ********************
	//
	private native long PowerReset();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_PowerReset() throws PPCGeneralException
	{
		long ret = PowerReset();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_Purge
	// ********************
	//
	private native long PurgeSerial();
	/**
	 * Asks the native side to purge the serial session; the Java-side SER_Purge works on the
	 * selected transport.
	 */
	public void PPC_Purge() throws PPCGeneralException
	{
		long ret = PurgeSerial();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_RTCGet
	// ********************
	//
	private native long RTCGet(byte arg1, byte []arg2, byte []arg3);
	/**
	 * arg2 gets one byte and arg3 up to 31 characters from a 32-byte array.
	 */
	public void PPC_RTCGet(byte arg1, AtomicInteger arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null){
			long ret;
							
			byte []temp_arg2 = new byte[1]; 
			byte []temp_arg3 = new byte[32]; 
			
			ret = RTCGet(arg1, temp_arg2, temp_arg3);
			
			 if(ret == 0 || ret == 2000){
				 arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
				 arg2.set(temp_arg2[0]);
			 }
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_ReadMagCard
	// ********************
	//
	private native long ReadMagCard(byte arg1, byte []arg2, byte []arg3, byte []arg4);
	/**
	 * arg1 passes unchanged; three 256-byte arrays return up to 255 characters each.
	 */
	public void PPC_ReadMagCard(byte arg1, StringBuffer arg2, StringBuffer arg3, StringBuffer arg4) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg4 != null){
			long ret;
			
			byte []temp_arg2 = new byte[256]; 
			byte []temp_arg3 = new byte[256]; 
			byte []temp_arg4 = new byte[256]; 
			
			ret = ReadMagCard(arg1, temp_arg2, temp_arg3, temp_arg4);
		
			if(ret == 0 || ret == 2000){
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);		
	}
	
	// ********************
	// ** PPC_ReadMagCard_Get
	// ********************
	//
	private native long ReadMagCard_Get(byte []arg1, byte []arg2, byte []arg3);
	/**
	 * Same three 256-byte outputs as PPC_ReadMagCard, with no input byte.
	 */
	public void PPC_ReadMagCard_Get(StringBuffer arg1, StringBuffer arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg1 != null && arg2 != null && arg3 != null){
			long ret;
			
			byte []temp_arg1 = new byte[256];
			byte []temp_arg2 = new byte[256]; 
			byte []temp_arg3 = new byte[256]; 
			
			ret = ReadMagCard_Get(temp_arg1, temp_arg2, temp_arg3);
			
			if(ret == 0 || ret == 2000){
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_ReadMagCard_Start
	// ********************
	//
	private native long ReadMagCard_Start(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_ReadMagCard_Start(byte arg1) throws PPCGeneralException
	{
		long ret = ReadMagCard_Start(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_ReadMagCard_Stop
	// ********************
	//
	private native long ReadMagCard_Stop();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_ReadMagCard_Stop() throws PPCGeneralException
	{
		long ret = ReadMagCard_Stop();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_RemoveCard
	// ********************
	//
	private native long RemoveCard(byte arg1, byte []arg2);
	/**
	 * The text goes out zero-terminated; a null text gives 8050.
	 */
	public void PPC_RemoveCard(byte arg1, String arg2) throws PPCGeneralException
	{
		long ret;
		
		if(arg2 != null){
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			ret = RemoveCard(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_RequestKBDEntry
	// ********************
	//
	private native long RequestKBDEntry(byte arg1, byte []arg2);
	/**
	 * Up to 31 characters arrive in a 32-byte array and are prepended to arg2.
	 */
	public void PPC_RequestKBDEntry(byte arg1, StringBuffer arg2) throws PPCGeneralException
	{
		if(arg2 != null){
			long ret;
			
			byte []temp_arg2 = new byte[32]; 

			ret = RequestKBDEntry(arg1, temp_arg2);
			
			if(ret == 0 || ret == 2000)
				arg2.insert(0, new String(temp_arg2).substring(0, new String(temp_arg2).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_ResetSMC
	// ********************
	//
	private native long ResetSMC(byte arg1, byte []arg2, byte []arg3, byte []arg4);
	/**
	 * arg2 gets one byte, and arg3 and arg4 up to 63 characters each from 64-byte arrays.
	 */
	public void PPC_ResetSMC(byte arg1, AtomicInteger arg2, StringBuffer arg3, StringBuffer arg4) throws PPCGeneralException
	{
		if(arg3 != null && arg4 != null){
			long ret;
			
			byte []temp_arg2 = new byte[1]; 
			byte []temp_arg3 = new byte[64]; 
			byte []temp_arg4 = new byte[64]; 
		
			ret = ResetSMC(arg1, temp_arg2, temp_arg3, temp_arg4);
			
			if(ret == 0 || ret == 2000){
				arg2.set(temp_arg2[0]);
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
				arg4.insert(0, new String(temp_arg4).substring(0, new String(temp_arg4).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_SMC_EMV_AIDGet
	// ********************
	//
	private native long SMC_EMV_AIDGet(byte arg1, byte []arg2, byte []arg3);
	/**
	 * arg2 gets one byte and arg3 up to 255 characters.
	 */
	public void PPC_SMC_EMV_AIDGet(byte arg1, AtomicInteger arg2, StringBuffer arg3) throws PPCGeneralException
	{
		if(arg3 != null){
			long ret;
			
			byte []temp_arg2 = new byte[1]; 
			byte []temp_arg3 = new byte[256]; 
		
			ret = SMC_EMV_AIDGet(arg1, temp_arg2, temp_arg3);

			if(ret == 0 || ret == 2000){
				arg2.set(temp_arg2[0]);
				arg3.insert(0, new String(temp_arg3).substring(0, new String(temp_arg3).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}	
	
	// ********************
	// ** PPC_SMC_EMV_TagsGet
	// ********************
	//
	private native long SMC_EMV_TagsGet(byte arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5);
	/**
	 * Two strings go out zero-terminated; arg4 gets one byte and arg5 up to 1023 characters.
	 */
	public void PPC_SMC_EMV_TagsGet(byte arg1, String arg2, String arg3, AtomicInteger arg4, StringBuffer arg5) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg5 != null){
			long ret;
			
			byte []temp_arg4 = new byte[1]; 
			arg2.length();
			byte []temp_arg5 = new byte[1024]; 
			arg3.length();
			
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			
			ret = SMC_EMV_TagsGet(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), temp_arg4, temp_arg5);
			 
			if(ret == 0 || ret == 2000){
				arg4.set(temp_arg4[0]);
				arg5.insert(0, new String(temp_arg5).substring(0, new String(temp_arg5).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_SMC_ReadTracks
	// ********************
	//
	private native long SMC_ReadTracks(byte arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6);
	/**
	 * Two strings go out zero-terminated; arg4 gets one byte, and arg5 and arg6 up to 255
	 * characters each.
	 */
	public void PPC_SMC_ReadTracks(byte arg1, String arg2, String arg3, AtomicInteger arg4, StringBuffer arg5, StringBuffer arg6) throws PPCGeneralException
	{
		if(arg2 != null && arg3 != null && arg5 != null && arg6 != null){
			long ret;
			
			byte []temp_arg4 = new byte[1]; 
			arg2.length();
			byte []temp_arg5 = new byte[256]; 
			arg3.length();
			byte []temp_arg6 = new byte[256]; 
			
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg3 = arg3.getBytes(Charset.forName("windows-1252"));
			
			ret = SMC_ReadTracks(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), Arrays.copyOf(bytes_arg3, bytes_arg3.length + 1), temp_arg4, temp_arg5, temp_arg6);
			
			if(ret == 0 || ret == 2000){
				arg4.set(temp_arg4[0]);
				arg5.insert(0, new String(temp_arg5).substring(0, new String(temp_arg5).indexOf(0)));
				arg6.insert(0, new String(temp_arg6).substring(0, new String(temp_arg6).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_SYS_StatusGet
	// ********************
	//
	private native long SYS_StatusGet(byte []arg1);
	/**
	 * The status text is at most 7 characters because its array is 8 bytes.
	 */
	public void PPC_SYS_StatusGet(StringBuffer arg1) throws PPCGeneralException
	{
		if(arg1 != null){
			long ret;		
			
			byte []temp_arg1 = new byte[8]; 
			
			ret = SYS_StatusGet(temp_arg1);

			if(ret == 0 || ret == 2000)
				arg1.insert(0, new String(temp_arg1).substring(0, new String(temp_arg1).indexOf(0)));
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_SelStdPerfMode
	// ********************
	//
	private native long SelStdPerfMode(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_SelStdPerfMode(byte arg1) throws PPCGeneralException
	{
		long  ret = SelStdPerfMode(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_SendSMCDataCmd
	// ********************
	//
	private native long SendSMCDataCmd(byte arg1, byte []arg2, byte []arg3, byte []arg4, byte []arg5, byte []arg6);
	/**
	 * arg2 goes out zero-terminated. Three single bytes come back in arg3–arg5 and up to 1023
	 * characters in arg6.
	 */
	public void PPC_SendSMCDataCmd(byte arg1, String arg2, AtomicInteger arg3, AtomicInteger arg4, AtomicInteger arg5, StringBuffer arg6) throws PPCGeneralException
	{
		if(arg2 != null && arg6 != null){
			long ret;
			
			byte []temp_arg3 = new byte[1]; 
			byte []temp_arg4 = new byte[1];
			byte []temp_arg5 = new byte[1];
			arg2.length();
			byte []temp_arg6 = new byte[1024];		
			
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			ret = SendSMCDataCmd(arg1, Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1), temp_arg3, temp_arg4, temp_arg5, temp_arg6);
			
			if(ret == 0 || ret == 2000){
				arg3.set(temp_arg3[0]);
				arg4.set(temp_arg4[0]);
				arg5.set(temp_arg5[0]);
				arg6.insert(0, new String(temp_arg6).substring(0, new String(temp_arg6).indexOf(0)));
			}
			
			CheckReturnCode(ret);
		}else
			CheckReturnCode(8050);			
	}
	
	// ********************
	// ** PPC_SetEMVTableFile
	// ********************
	//
	private native long SetEMVTableFile(byte []arg1);
	/**
	 * The text goes out zero-terminated; a null text gives 8050.
	 */
	public void PPC_SetEMVTableFile(String arg1) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 != null){
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			
			ret = SetEMVTableFile(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_SetIdlePrompt
	// ********************
	//
	private native long SetIdlePrompt(byte []arg1, byte []arg2);
	/**
	 * Both texts must be non-null and go out zero-terminated.
	 */
	public void PPC_SetIdlePrompt(String arg1, String arg2) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 != null && arg2 != null){
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			arg2.length();
			byte[] bytes_arg2 = arg2.getBytes(Charset.forName("windows-1252"));
			
			ret = SetIdlePrompt(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1), Arrays.copyOf(bytes_arg2, bytes_arg2.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_SetLED
	// ********************
	//
	private native long SetLED(byte arg1);
	/**
	 * The byte passes unchanged to the native call.
	 */
	public void PPC_SetLED(byte arg1) throws PPCGeneralException
	{
		long ret = SetLED(arg1);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_SetLED_Opt
	// ********************
	//
	private native long SetLED_Opt(byte arg1, byte arg2);
	/**
	 * Both bytes pass unchanged to the native call.
	 */
	public void PPC_SetLED_Opt(byte arg1, byte arg2) throws PPCGeneralException
	{
		long ret = SetLED_Opt(arg1, arg2);
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_SetProcessPrompt
	// ********************
	//
	private native long SetProcessPrompt(byte []arg1);
	/**
	 * The text goes out zero-terminated; a null text gives 8050.
	 */
	public void PPC_SetProcessPrompt(String arg1) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 != null){
			arg1.length();
			byte[] bytes_arg1 = arg1.getBytes(Charset.forName("windows-1252"));
			
			ret = SetProcessPrompt(Arrays.copyOf(bytes_arg1, bytes_arg1.length + 1));
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_Sound
	// ********************
	//
	private native long Sound(int arg1, int arg2);
	/**
	 * Either value below zero gives 9000 with no native call.
	 */
	public void PPC_Sound(int arg1, int arg2) throws PPCGeneralException
	{
		long ret;
		
		if(arg1 < 0 || arg2 < 0)
			ret = 9000;
		else
			ret = Sound(arg1, arg2);
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_StartPINBlock
	// ********************
	//
	private native long StartPINBlock(byte arg1, byte arg2, byte arg3, byte arg4, int arg5, byte arg6, byte arg7, byte arg8, byte []arg9, byte arg10, byte []arg11, byte arg12, byte []arg13, byte arg14, byte []arg15, byte []arg16);
	/**
	 * Four strings go out zero-terminated after the null check; then a negative arg5 gives 9000.
	 * arg16 gets the single result byte.
	 */
	public void PPC_StartPINBlock(byte arg1, byte arg2, byte arg3, byte arg4, int arg5, byte arg6, byte arg7, byte arg8, String arg9, byte arg10, String arg11, byte arg12, String arg13, byte arg14, String arg15, AtomicInteger arg16) throws PPCGeneralException
	{
		long ret;
		
		if(arg9 != null && arg11 != null && arg13 != null && arg15 != null){
			if(arg5 < 0)
				ret = 9000;
			else{	
				arg9.length();
				byte[] bytes_arg9 = arg9.getBytes(Charset.forName("windows-1252"));
				arg11.length();
				byte[] bytes_arg11 = arg11.getBytes(Charset.forName("windows-1252"));
				arg13.length();
				byte[] bytes_arg13 = arg13.getBytes(Charset.forName("windows-1252"));
				arg15.length();
				byte[] bytes_arg15 = arg15.getBytes(Charset.forName("windows-1252"));
				
				byte []temp_arg16 = new byte[1]; 
			
				ret = StartPINBlock(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, Arrays.copyOf(bytes_arg9, bytes_arg9.length + 1), arg10, Arrays.copyOf(bytes_arg11, bytes_arg11.length + 1), arg12, Arrays.copyOf(bytes_arg13, bytes_arg13.length + 1), arg14, Arrays.copyOf(bytes_arg15, bytes_arg15.length + 1), temp_arg16); 

				if(ret == 0 || ret == 2000)			
					arg16.set(temp_arg16[0]);
			}
		}else
			ret = 8050;
		
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_StopPINBlock
	// ********************
	//
	private native long StopPINBlock();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_StopPINBlock() throws PPCGeneralException
	{
		long ret = StopPINBlock();
		CheckReturnCode(ret);
	}
	
	// ********************
	// ** PPC_TransactionCompleted
	// ********************
	//
	private native long TransactionCompleted();
	/**
	 * Takes no arguments and reports only through CheckReturnCode.
	 */
	public void PPC_TransactionCompleted() throws PPCGeneralException
	{
		long ret = TransactionCompleted();
		CheckReturnCode(ret);
	}
	
	// *************************************************************************************
	// ** FUNCOES INTERNAS 
	// *************************************************************************************
	
	// ********************
	// ** GPPO_Activate
	// ********************
	//
	private void GPPO_Activate(int arg1, String arg2) throws PPCGeneralException
	{
		// Delegates unchanged to PPC_OWNER_Activate, including its null check and exceptions.
		PPC_OWNER_Activate(arg1, arg2);
	}
	
	// ********************
	// ** GPPO_EnableOwner
	// ********************
	//
	private void GPPO_EnableOwner(int arg1, int arg2, String arg3, int arg4, String arg5) throws PPCGeneralException
	{
		// Delegates unchanged to PPC_OWNER_ModeEnable.
		PPC_OWNER_ModeEnable(arg1, arg2, arg3, arg4, arg5);
	}
	
	// ********************
	// ** GPPO_EndCommunication
	// ********************
	//
	private void GPPO_EndCommunication() throws PPCGeneralException
	{
		// Delegates to PPC_Close.
		PPC_Close();
	}
	
	// ********************
	// ** GPPO_GetChallenge
	// ********************
	//
	private void GPPO_GetChallenge(AtomicInteger arg1, StringBuffer arg2, StringBuffer arg3, StringBuffer arg4) throws PPCGeneralException
	{
		// Delegates unchanged to PPC_OWNER_ChallengeGet.
		PPC_OWNER_ChallengeGet(arg1, arg2, arg3, arg4);
	}
	
	// ********************
	// ** GPPO_GetSerialNumber
	// ********************
	//
	private void GPPO_GetSerialNumber(StringBuffer arg1) throws PPCGeneralException
	{
		// Delegates to PPC_GetSerialNumber.
		PPC_GetSerialNumber(arg1);
	}
	
	// ********************
	// ** GPPO_StartCommunication
	// ********************
	//
	private void GPPO_StartCommunication(byte arg1) throws PPCGeneralException
	{
		// Delegates to PPC_Open, so it sets boInterface the same way.
		PPC_Open(arg1);
	}
	
	// ********************
	// ** PPC_RestartGetEMVCard_NB
	// ********************
	//
    private void PPC_RestartGetEMVCard_NB(byte arg1, byte arg2, byte arg3, String arg4, String arg5 , String arg6, String arg7) throws PPCGeneralException 
    {
		long ret;
    	
		// All four strings must be non-null; each goes out as windows-1252 with one zero byte
		// appended, and there are no outputs to copy back.
		if(arg4 != null && arg5 != null && arg6 != null && arg7 != null){
			arg4.length();
			arg5.length();
			arg6.length();
			arg7.length();
			
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));
			
			ret = RestartGetEMVCard_NB(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length+1), Arrays.copyOf(bytes_arg5, bytes_arg5.length+1), Arrays.copyOf(bytes_arg6, bytes_arg6.length+1), Arrays.copyOf(bytes_arg7, bytes_arg7.length+1));
		}else
			ret = 8050;
	
		CheckReturnCode(ret);		
    }
    
	// ********************
	// ** PPC_StartGetEMVCard_NB
	// ********************
	//
    private void PPC_StartGetEMVCard_NB(byte arg1, byte arg2, byte arg3, String arg4, String arg5 , String arg6, String arg7) throws PPCGeneralException
    {
		long ret;

		// Same encoding and null rule as PPC_RestartGetEMVCard_NB, calling the start variant
		// instead.
		if(arg4 != null && arg5 != null && arg6 != null && arg7 != null){
			arg4.length();
			arg5.length();
			arg6.length();
			arg7.length();
			
			byte[] bytes_arg4 = arg4.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg5 = arg5.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg6 = arg6.getBytes(Charset.forName("windows-1252"));
			byte[] bytes_arg7 = arg7.getBytes(Charset.forName("windows-1252"));
			
			ret = StartGetEMVCard_NB(arg1, arg2, arg3, Arrays.copyOf(bytes_arg4, bytes_arg4.length+1), Arrays.copyOf(bytes_arg5, bytes_arg5.length+1), Arrays.copyOf(bytes_arg6, bytes_arg6.length+1), Arrays.copyOf(bytes_arg7, bytes_arg7.length+1));
		}else
			ret = 8050;
	
		CheckReturnCode(ret);			
    }
    
    // ********************
	// ** RestartGetEMVCard_NB
	// ********************
	//
    private native long RestartGetEMVCard_NB(byte arg1, byte arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7);

	// ********************
	// ** StartGetEMVCard_NB
	// ********************
	//
    private native long StartGetEMVCard_NB(byte arg1, byte arg2, byte arg3, byte []arg4, byte []arg5, byte []arg6, byte []arg7);
    
	// Converte o codigo de retorno da biblioteca na excecao correspondente.
	private void CheckReturnCode(long ret) throws PPCGeneralException
   	{
		// 0 and 2000 both count as success and return quietly; any other code throws. Examples:
		// 8050 gives PPCParameterNullPointerException, 1075 gives PPCIdentificationException, and
		// 9000 fits no range, so it gives PPCGeneralException.
		if( ret != 0 && ret != 2000)
		{
			// Any code up to 3, negatives included, counts as busy, so -1 also gives
			// PPCBusyException.
			if( ret <= 3)
			{
				throw new PPCBusyException(ret);
			}
			else if( ret >= 101 && ret <= 120){
				throw new PPCSerialPortException(ret);
			}
			else if(ret >= 150 && ret <= 152){
				throw new PPCHandleException(ret);
			}
			else if(ret >= 201 && ret <= 204){
				throw new PPCProtocolMessagesException(ret);
			}			
			else if(ret >= 211 && ret <= 214){
				throw new PPCProtocolCommandException(ret);
			}			
			else if(ret >= 701 && ret <= 706 || ret == 5){
				throw new PPCGSerPortException(ret);
			}				
			else if(ret >= 1001 && ret <= 1002){
				throw new PPCCommunicationException(ret);
			}
			else if(ret >= 1003 && ret <= 1306){
				throw new PPCIdentificationException(ret);
			}
			else if(ret >= 2001 && ret <= 2111){
				throw new PPCEMVException(ret);
			}
			else if(ret >= 8001 && ret <= 8005){
				throw new PPCJNIException(ret);
			}
			else if(ret >= 8050 && ret <= 8090){
				throw new PPCParameterNullPointerException(ret);
			}			
			else
				throw new PPCGeneralException(ret);			
		}
   }
	
    /**
     * Returns a new array of length n with paramArray's bytes at the start and zeros after them:
     * {5, 7} resized to 4 gives {5, 7, 0, 0}.
     */
    private static byte[] resizeArray( byte[] paramArray, int n ){
		int iLength = paramArray.length;
		byte[] array = new byte[n];
		
		// Copies the whole source array, so n must be at least paramArray.length.
		System.arraycopy(paramArray, 0, array, 0, paramArray.length);	
		
		int iMinimo = Math.min(iLength, n);
		if(iMinimo > 0)
		{
			System.arraycopy(paramArray, 0, array, 0, iMinimo);
		}
		return array;
	}
    
	/**
	 * Appends text to PPC_Log.txt in the directory returned by getFilesDir on the shared static
	 * Context.
	 */
	private void CreateExternalLogFile(String text)
	{
	    String filename = "PPC_Log.txt";
	    
	    // Cria objeto de arquivo.
	    File file = mContext.getFilesDir();
	    
	    // Cria diretório
	    file.mkdirs();
	    
	    File outFile = new File(file, filename);
	    
	    // Abre conexão com arquivo
	    FileOutputStream fileOutS;
		try {
			// Opened in append mode, so each call adds to the end of the file and nothing here
			// truncates it.
			fileOutS = new FileOutputStream(outFile, true);
		    PrintStream ps = new PrintStream(fileOutS);
		    // Escreve texto no arquivo.
		    ps.print(text);

		    ps.close();
		    fileOutS.close();
		    
		} catch (FileNotFoundException e) {
			// I/O failures are printed and not rethrown, so the caller of SER_Log still gets 0.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
    
    // Grava o texto recebido no arquivo de log.
    private long SER_Log(byte [] arg1)
	{
		// Decodes the bytes as UTF-8, although strings sent to the native side are windows-1252,
		// and returns 0 whether or not the write succeeded.
		CreateExternalLogFile(new String(arg1, Charset.forName("UTF-8")));
		return 0;
	}
  
    // Abre a serial.
	private long Ser_Open()
	{
		// Only the USB transport is opened here; for any other boInterface value the method
		// returns 0 without touching mBTService.
		if(boInterface == USB){
			if(mUsbDriver != null){			
				try 
				{
					// An IOException from open or Ini returns 0x65, and a missing driver returns
					// 0x0190.
					mUsbDriver.open();
					mUsbDriver.Ini();
				} 
				catch (IOException e) 
				{
					return(0x65);
				}
			}else
				return (0x0190);			
		}
		
		return(0);
	}
    
	// Fecha a serial.
	private long Ser_Close()
	{
		// Returns 0 in every case, including when no USB driver is set or the transport is
		// Bluetooth.
		if(boInterface == USB)
			if(mUsbDriver != null)			
				mUsbDriver.Fim();
				
		return(0);
	}
    
	// Limpa o buffer da serial.
	private long SER_Purge()
	{
		long ret;
		
		// Returns whatever the USB driver's Purge or the Bluetooth service's purge reports, or
		// 0x0190 when USB is selected but no driver is set.
		if(boInterface == USB){
			if(mUsbDriver != null){
				ret = mUsbDriver.Purge();
			}else 
				return(0x0190);
		}else
			ret = mBTService.purge();
			
		return ret;
	}
    
	// Empurra o dado para a serial.
    private long  SER_PutByte(byte arg1)
	{           	
    	// Wraps the byte in a one-element array, because both transports write arrays.
    	long ret;
    	
    	byte []dado = {0};    
		dado[0] = arg1;
		
		if(boInterface == USB){
			if(mUsbDriver != null){
		        try {
		        	// Uses a fixed 1000 timeout. Anything but exactly one byte written, or an
		        	// IOException, falls through to 0x71.
		        	ret = mUsbDriver.write(dado, 1000);				
					
					if(ret == 1)
						return ret;
						
				} catch (IOException e) {}
				
				return(0x71);
			}else
				return (0x0190);
		}else
			mBTService.write(dado);
	    
	    // The Bluetooth path reaches here after write and reports one byte sent without checking
	    // the outcome.
	    return(1);
	}
    
	// Le um byte da serial.
    private long SER_GetByte(byte [] arg1, int iTempo) 
	{
    	// Returns 0 when exactly one byte arrived in arg1[0] and -1 otherwise; iTempo is passed
    	// only to the USB driver.
    	long ret;
    	
    	if(boInterface == USB){
			if(mUsbDriver != null){			
				try 
				{
					if(mUsbDriver.GetByte(arg1, iTempo) == 1)
						ret = 0;
					else
						ret = -1;
				} 
				catch (IOException e) 
				{
					ret = -1; 
				}
			}else
				return (0x0190);	    	
    	}else
    		if(mBTService.ReadBuffer(arg1, 1) == 1)
    			ret = 0;
    		else
    			ret = -1;
    
    	return ret;
	}
	
    // Envia uma sequencia de dados para a serial.
    private long  SER_PutSequence(byte [] arg1, int iTempo)
	{     
    	// USB succeeds only when the number of bytes written equals iTempo, and then returns that
    	// count; Bluetooth returns iTempo after writing, whatever happened.
    	long ret;
    	
    	if(boInterface == USB){
			if(mUsbDriver != null){        			
	        	try 
	        	{	        		
					// The write timeout is fixed at 1000, independent of iTempo.
					ret = mUsbDriver.write(arg1, 1000);				
					
					if(ret == iTempo)
						return ret;
	
				} catch (IOException e) {}
	        	
	        	return(-1);
			}else
				return (0x0190);
    	}else
    		mBTService.write(arg1);

		return(iTempo);
    }
    
	// Pega o dado que esta na serial.
    private long SER_GetSequence(byte [] arg1, int []iTamDado, int iTempo)     
	{
    	int x, iRet;
    	byte [] byBufDado;
    	
    	// Allocated with the requested size before the clamp below. A request of 300 with a
    	// 256-byte arg1 therefore gives a 300-byte scratch array but a Bluetooth read of at most
    	// 256.
    	byBufDado = new byte[iTamDado[0]];
		
		// Clamps the request to arg1's length, so the count handed to either transport fits in
		// arg1.
		if (iTamDado[0] > arg1.length)
			iTamDado[0] = arg1.length;
		
		if(boInterface == USB){
			if(mUsbDriver != null){
				try 
				{
					iRet = mUsbDriver.GetSequence(arg1, iTamDado[0], iTempo);

					if(iRet  > 0)
					{
						// On success iTamDado returns the number of bytes actually read and the
						// method returns 0; zero or negative counts and IOExceptions give -1.
						iTamDado[0] = iRet;
						return(0);
					}
				} 
				catch (IOException e) {}
				
				return(-1);
			}else
				return (0x0190);				
    	}else{
    		iRet = mBTService.ReadBuffer(byBufDado, iTamDado[0]);
    		
    		if(iRet  > 0)
    		{
    			iTamDado[0] = iRet;
    			
    			// Copies only the iRet bytes received from the scratch array into arg1.
    			for(x = 0; x < iRet; x++ )
    			{
    				arg1[x] = byBufDado[x];
    			}
    		
    			return(0);
    		}
    		
    		return(-1);
    	}
    }
    
	//********************
	//** Set_Bluetooth
	//********************
	public void Set_Bluetooth(BluetoothService mBTService, Handler mHandler) throws PPCGeneralException
	{
		// A null service clears only the stored handler; CheckReturnCode(1075) then throws
		// PPCIdentificationException, so the stored service keeps its earlier value.
		if(mBTService == null){
			this.mHandler = null;
			CheckReturnCode(1075);
		}
			
		// Reached only with a non-null service. A null handler clears the stored service and
		// throws with 1076, which falls in the same range as 1075.
		if(mHandler == null){
			this.mBTService = null;
			CheckReturnCode(1076);
		}
			
		this.mBTService = mBTService;
		this.mHandler = mHandler;
		
		// Code 0 does nothing, so a normal return means both references were stored.
		CheckReturnCode(0);
	}
	
	//********************
	//** Set_USB
	//********************
	public void Set_USB(UsbSerialDriver mUsbDriver, UsbManager mUsbManager) throws PPCGeneralException
	{
		// Either null argument clears both stored references before throwing: 1075 for a null
		// driver and 1076 for a null manager, both mapped to PPCIdentificationException.
		if(mUsbDriver == null){
			this.mUsbDriver = null;
			this.mUsbManager = null;
			CheckReturnCode(1075);
		}
			
		if(mUsbManager == null){
			this.mUsbDriver = null;
			this.mUsbManager = null; 
			CheckReturnCode(1076);
		}
			
		this.mUsbDriver = mUsbDriver;
		this.mUsbManager = mUsbManager;
		
		// Code 0 does nothing, so a normal return means both references were stored.
		CheckReturnCode(0);	
	}
}
