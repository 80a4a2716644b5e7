package com.solralio.ijack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;

import com.solralio.applog.AppLog;
import com.solralio.ijack.analogcomms.AnalogComms;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Main class for IJack
 */
public class IJack implements IJackMessageListener {
	public static final int DefaultMaxPayloadSize = 1024;

	private static final String LINK_CONFIG_FILE = "LinkConfig.xml";
	private static final String IJACK_FOLDER = "IJack";

	public static final int DefaultHeadBuffer = 0;
	public static final int DefaultTailBuffer = 1000;
	public static final int DefaultSledVolumeLevel = 48; // scale is 0 to 255
	public static final int DefaultThreshold = 10000;

	/**
	 * Protocol state enumeration
	 */
	public enum State {
		Stopped,			/** stopped state */
		Started,			/** started state */
		Paused 				/** paused state */
	};
	
	/**
	 * Equivalent C++ style enumeration for errors, not type-safe like typical Java enumeration.
	 */
	public class Error {
		public static final int None				=  0;/** success, no errors */
		public static final int BadParameter 		= -1;/** an invalid parameter was provided */
		public static final int AlreadyStarted 		= -2;/** protocol has already been started */
		public static final int AlreadyStopped 		= -3;/** protocol has already been stopped */
		public static final int NotPaused 	   		= -4;/** protocol has not been paused */
		public static final int NotStarted 	   		= -5;/** protocol has not been started */
		public static final int NotStopped	   		= -6;/** protocol has not been stopped */
		public static final int AudioFocusDenied 	= -7;/** an attempt to gain audio focus was denied */
		public static final int MessageLength 		= -8;/** size of message is too large for current parameters */
		public static final int NoACK		 		= -9;/** message sent but no ACK received in timeout period */
		public static final int ProtVers 			=-10;/** error in protocol version string */
		public static final int NotConnected 		=-11;/** not connected to remote system */
		public static final int ACConfig 	 		=-12;/** error in analog comms configuration */
	};
	
	/**
	 * Equivalent C++ style enumeration for standard link rates.
	 * <tt>LinkRate</tt> is not type-safe like typical Java enumeration.
	 */
	public class LinkRate
	{
		public static final int LinkRate_11_025_kHz 	=  4;		/** link rate of 11.025 kHz */
		public static final int LinkRate_5_5125_kHz 	=  8;		/** link rate of 5.5125 kHz */
	};

	/**
	 * Return a text version of the value of Error enum list
	 */
	public static String ErrorString(final int error)
	{
		switch (error) 
		{
		case Error.None:              	return "None";
		case Error.BadParameter:		return "BadParameter";
		case Error.AlreadyStarted: 		return "AlreadyStarted";
		case Error.AlreadyStopped: 		return "AlreadyStopped";
		case Error.NotPaused: 			return "NotPaused";
		case Error.NotStarted:      	return "NotStarted";
		case Error.NotStopped:      	return "NotStopped";
		case Error.AudioFocusDenied: 	return "AudioFocusDenied";
		case Error.MessageLength:		return "MessageLength";
		case Error.NoACK:				return "NoACK";
		case Error.ProtVers:			return "ProtVers";
		case Error.NotConnected:		return "NotConnected";
		case Error.ACConfig:		return "ACConfig";
		default:
		}
		return "Unknown";
	}

	/**
	 * Version of IJack API
	 */
	public static int Version(){
		return 0x00;
	}

	/**
	 * Return a text version of IJack API version
	 */
	public static String VersionString()
	{	// return a version string
		int version = Version();
		// The high byte is printed as the major part and the low byte as the minor part, so 0x0102
		// gives "01.02" and 0 gives "00.00".
		return String.format(Locale.getDefault(), "%02X.%02X", (version & 0xff00) >> 8, version & 0x00ff);
	}
	
	/**
	 * Version of AnalogComms
	 */
	public static int AnalogCommsVersion()
	{
		return AnalogComms.Version();
	}

	/**
	 * Return a text version of AnalogComms
	 */
	public static String AnalogCommsVersionString()
	{
		return AnalogComms.VersionString();
	}
	
	/**
	 * This starts true, so Start and the link search can proceed when no Context was given to Init
	 * and no plug broadcast arrives. Only an unplug broadcast clears it.
	 */
	private boolean bHasHeadset = true;
	private Context context = null;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		private AppLog appLog = new AppLog("IJackBR");

		@Override
		public void onReceive(final Context context, final Intent intent) {
		    final String action = intent.getAction();
		    appLog.Info("onReceive()+ " + action);
		    if (Intent.ACTION_HEADSET_PLUG.equals(action))
		    {
		        // A missing state extra reads as -1 and counts as plugged in below.
		        final int state = intent.getIntExtra("state", -1);
		    	// we're only looking for disconnect
				if (bHasHeadset && (state == 0)) {
					appLog.Info("headset unplugged");
					if (iState != State.Stopped) {
						appLog.Info("stopping IJack");
						Stop();
						appLog.Info("calling listener disconnect");
						callerListener.onIJackDisconnect();
					}
				}
		        // This is updated after the check above, so that check sees the previous plug
		        // state.
		        bHasHeadset = (state != 0);
		        final String name = intent.getStringExtra("name");
				final int microphone = intent.getIntExtra("microphone", -1 /*default*/);
				final String info = "st=" + Integer.toString(state) + " nm=" + name + " mic=" + Integer.toString(microphone);
				appLog.Info(info);
		    }
		    appLog.Info("onReceive()-");
		}
	};
	
	private AppLog appLog = new AppLog("IJack");
	
	// AnalogComms thread
	private Thread analogCommThread = null;
	private volatile boolean analogCommThreadShouldRun = false;

	private Thread linkConfigThread;

	private IJackMessageListener messageListener = null;
	private IJackMessageListener callerListener = null;
	private IJackAudioFocusChangeListener audioFocusChangeListener = null;
	
	private AudioManager audioManager = null;
	Timer volumeTimer;
	
	/**
	 * The level is cast to a byte, so only its low 8 bits are sent as type 1. Like any send, this
	 * returns NotStarted unless the state is Started.
	 */
	private int SetVolume(final int level){
		final byte message[] = new byte[1];
		
		message[0] = (byte) level;
		return (SendMessage(AnalogComms.MessageID.Volume, message));
	}
	
	private int SendUplinkRateCommand(final int uplinkRate){
		final byte message[] = new byte[1];
		
		// The rate is sent divided by 4, so LinkRate 4 sends 1 and LinkRate 8 sends 2.
		message[0] = (byte) (uplinkRate/4);
		return (SendMessage(AnalogComms.MessageID.UplinkRate, message));
	}
	
	private int SendWakeup(){
		// The wakeup is 16 zero bytes sent as type 255.
		final byte message[] = new byte[16];
		
		return (SendMessage(255, message));
	}

	/**
	 * @return decoder inverted state
	 */
	public static boolean DeocderIsInverted() {
		return AnalogComms.Transceiver.Default.DecoderIsInverted();
	}

	/**
	 * The analog comms are run only briefly while audio focus is held, and focus is released
	 * before returning. iState is never changed here. The transceiver config is saved only when
	 * FindMOBS returns nonzero.
	 */
	synchronized private int ACConfig() {
		final String LabelString = "ACConfig()";
		appLog.Info(LabelString + "+ " + iState);

		int protocolError = Error.None;
		if ((iState == State.Stopped)||(iState == State.Paused)) {
			appLog.Info("state OK to start - checking for headset");
			if (bHasHeadset) {
				// attempt to gain audio focus
				final int focusResult = audioManager.requestAudioFocus(audioFocusChangeListener,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request permanent focus.
						AudioManager.AUDIOFOCUS_GAIN);

				if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					appLog.Info("audio focus gained");

					// start analog comms
					AnalogComms.Transceiver.Default.Start();
					final int mobs = AnalogComms.Transceiver.Default.FindMOBS();
					appLog.Info(String.format("find mobs %d", mobs));
					audioManager.abandonAudioFocus(audioFocusChangeListener);
					AnalogComms.Transceiver.Default.Stop();
					if (mobs != 0)
						AnalogComms.Transceiver.Default.SaveConfig();
					else
						protocolError = Error.ACConfig;
					
				}
				else {
					appLog.Warn("audio focus denied!");
					protocolError = Error.AudioFocusDenied;
				}
			}
			else {
				appLog.Warn("can't config without headset");
				protocolError = Error.NotConnected;
			}
		}
		else {
			appLog.Info("already started, can't start again");
			protocolError = Error.AlreadyStarted;
		}

		appLog.Info(LabelString + "- " + iState + " " + protocolError);
		return protocolError;
	}
	
	private boolean TestLink(final TestLinkParams tp, final String recordFileName){
		final Random rnd = new Random();
		boolean returnResult = true;
		
	    // Recording can only change while Stopped, so it is enabled before Start and disabled
	    // after Stop.
	    SetRecord(true, recordFileName);
	    Start();
	    final IJackMessageListener previousListener = messageListener;
		
	    rxOOBMsgQ.clear();
	    // The listener is swapped to this object so the type 3 echoes are queued in rxOOBMsgQ.
	    // Progress still goes to the saved caller listener.
	    messageListener = this;
		for (int length = 0; length < tp.msgLengths.length; length++){
			previousListener.onIJackLinkConfigMessage(String.format("Msg len %d", tp.msgLengths[length]));
			tp.msgRxNum[length] = 0;
			for (int messages = 0; messages < tp.msgTxNum[length]; messages++){
				final byte msg[] = new byte[tp.msgLengths[length]];
				rnd.nextBytes(msg);
				SendMessage(AnalogComms.MessageID.IncrementAndEcho, msg);
	        	final AnalogComms.TypeData tD;
	        	try {
	        		// building wait in to be just above the total time it should take to transmit + 25% padding
	        		final double rxTime =  (NominalTxTime(msg.length) + NominalRxTime(msg.length))*1000.0*1.25;	
	        		tD = rxOOBMsgQ.poll((int)rxTime, TimeUnit.MILLISECONDS);
				} catch (final InterruptedException e) {
					appLog.ErrorEx("", e);
		       		// An interrupted wait counts neither as received nor as missed, and the next
		       		// message is sent.
		       		continue; 
				}

	        	if (tD != null){
	        		if (tD.type == AnalogComms.MessageID.IncrementAndEcho){
	        			// the echoed message has each byte incremented by one
	        			for (int i = 0; i < msg.length; i++)
	        				msg[i]++;
	        			if (Arrays.equals(tD.data, msg))
	        				tp.msgRxNum[length]++;
	        		}
	        	}
	        	else {
	        		// This is the best percentage still reachable: messages received so far plus
	        		// all remaining ones, over the total. With 10 to send, 3 received and a miss
	        		// at index 5, that is (3+4)/10 = 70%, which is below 80%, so the test stops
	        		// early.
	        		double minPct = (double)(tp.msgRxNum[length] + ((tp.msgTxNum[length]-(messages+1)) + 0))/(double)tp.msgTxNum[length];
	        		minPct *= 100.0;
	        		previousListener.onIJackLinkConfigMessage(String.format("Missed msg %d, poss pct now %2.3f", messages, minPct));
	        		if (minPct < tp.msgRxPctThresh[length]){
	        			previousListener.onIJackLinkConfigMessage(String.format("Can't succeed, exiting test"));
	        			break;
	        		}
	        	}
			}
			tp.msgRxPct[length] = tp.msgRxNum[length];
			tp.msgRxPct[length] /= tp.msgTxNum[length];
			tp.msgRxPct[length] *= 100.0F;
			previousListener.onIJackLinkConfigMessage(String.format("Pct %2.3f", tp.msgRxPct[length]));
			// The first length below its threshold ends the whole test. Later lengths keep
			// msgRxNum and msgRxPct at 0, and that lowers OverallPct.
			if (tp.msgRxPct[length] < tp.msgRxPctThresh[length]) {
				returnResult = false;
				break;
			}
		}

	    messageListener = previousListener;
	    Stop();
	    SetRecord(false, "");
		return returnResult;
	}
	
	/**
	 * The arrays run in parallel, and one index describes one message length. The default is 4
	 * lengths of 10 messages each, all needing 80%.
	 */
	class TestLinkParams{
		public int threshold;
		public int msgLengths[] = new int[]{8, 32, 256, 512};
		public int msgTxNum[] = new int[]{10, 10,  10,  10};
		public float msgRxPctThresh[] = new float[]{80, 80, 80, 80};
		public int msgRxNum[] = new int[msgTxNum.length];
		public float msgRxPct[] = new float[msgTxNum.length];
		
		public TestLinkParams(){}
		
		/**
		 * Arrays are copied element by element, so a saved best result is not changed by later
		 * tests.
		 */
		public TestLinkParams(final TestLinkParams params){
			this.threshold = params.threshold;
			this.msgLengths = new int[params.msgLengths.length];
			System.arraycopy(params.msgLengths, 0, this.msgLengths, 0, this.msgLengths.length);
			this.msgTxNum = new int[params.msgTxNum.length];
			System.arraycopy(params.msgTxNum, 0, this.msgTxNum, 0, this.msgTxNum.length);
			this.msgRxPctThresh = new float[params.msgRxPctThresh.length];
			System.arraycopy(params.msgRxPctThresh, 0, this.msgRxPctThresh, 0, this.msgRxPctThresh.length);
			this.msgRxNum = new int[params.msgRxNum.length];
			System.arraycopy(params.msgRxNum, 0, this.msgRxNum, 0, this.msgRxNum.length);
			this.msgRxPct = new float[params.msgRxPct.length];
			System.arraycopy(params.msgRxPct, 0, this.msgRxPct, 0, this.msgRxPct.length);
		}
		
		// This will calculate the overall pct of messages received
		public float OverallPct()
		{
			float txTotal = 0;
			float rxTotal = 0;
			
			for (int i = 0; i < msgTxNum.length; i++){
				txTotal += msgTxNum[i];
				rxTotal += msgRxNum[i];
			}
			return (float) (100.0 * (rxTotal / txTotal));
		}
	};
	public short peak = 0;
	/**
	 * This scales startVolume so the measured peak would reach 0.8 of 16-bit full scale (26214.4).
	 * A start of 16 with a peak of 8192 gives 26214.4/8192*16 = 51.2, which becomes 51.
	 */
	private int CalcVolume(final int startVolume)
	{
		final double maxLevel = 254.0;
		final double minLevel = 1.0;
		final double nominal = 0.8 * 32768.0;
		double resultD;
		int volume;
		final IJackMessageListener previousListener = messageListener;
		
		AnalogComms.Transceiver.Default.ClearPeakDetect();
		SetVolume(startVolume);
	    // The listener is swapped to this object so the type 2 reply is only logged. The peak is
	    // read after a fixed 1000 ms wait.
	    messageListener = this;
	    SendMessage(AnalogComms.MessageID.Echo, new byte[16]);
	    Delay(1000);
	    
	    peak = AnalogComms.Transceiver.Default.GetPeakValue();
		resultD = nominal;
		resultD /= peak;
		resultD *= startVolume;
		// The result is kept in 1..254. A zero peak divides to infinity and becomes 254. A
		// negative peak gives a negative result and becomes 1.
		if (resultD > maxLevel)
			resultD = maxLevel;
		else if (resultD < minLevel)
			resultD = minLevel;
		volume = (int) resultD;
		messageListener = previousListener;
		return volume;
	}

	protected State iState = State.Stopped;

	public State State(){ return iState; }

	/**
	 * This queue is filled only by onIJackOOBMessage, that is, only while this object is the
	 * listener.
	 */
	private BlockingQueue<AnalogComms.TypeData> rxOOBMsgQ = new LinkedBlockingQueue<AnalogComms.TypeData>();
	private BlockingQueue<byte[]> rxAckNakQ = new LinkedBlockingQueue<byte[]>();

	int maxPayloadSize = DefaultMaxPayloadSize;
	private IJackLinkConfig linkConfig;
	private boolean bHasLinkConfig;

	/**
	 * Creates the IJack folder if needed and loads the saved link config, if any
	 */
	public IJack()
	{
		final String extDir = Environment.getExternalStorageDirectory().getPath();
		final File ijDir = new File(extDir, IJACK_FOLDER);
		if (!ijDir.exists())
			ijDir.mkdirs();
		final File file = GetLinkConfigFile();
		final Serializer serializer = new Persister();
		try {
			linkConfig = serializer.read(IJackLinkConfig.class, file);
			bHasLinkConfig = true;
		} catch (final Exception e) {
			linkConfig = new IJackLinkConfig();
			file.delete();
			bHasLinkConfig = false;
		}
	}
	
	private File GetLinkConfigFile()
	{
		final String extDir = Environment.getExternalStorageDirectory().getPath();
		final File ijDir = new File(extDir, IJACK_FOLDER);
		final File prFile = new File(ijDir, LINK_CONFIG_FILE);
		return prFile;
	}
	
	/**
	 * @return link config object
	 */
	public IJackLinkConfig GetLinkConfig()
	{
		// A copy is returned, so callers cannot change the config used by Start.
		return new IJackLinkConfig(linkConfig);
	}
	
	/**
	 * @return whether link config has been set or not
	 */
	public boolean HasLinkConfig()
	{
		return bHasLinkConfig;
	}
	
	/**
	 * Call this when the object is created, before any other calls
	 * @param audioManager Android AudioManager object
	 * @param listener object implementing IJackMessageListener interface
	 * @param audioFocusListener object implementing IJackAudioFocusChangeListener interface
	 * @return 0 on success or a negative error code
	 */
	public int Init(final AudioManager audioManager, 
			final IJackMessageListener listener, 
			final IJackAudioFocusChangeListener audioFocusListener)
	{
		return Init(audioManager, listener, audioFocusListener, null);
	}

	/**
	 * Call this when the object is created, before any other calls
	 * @param audioManager Android AudioManager object
	 * @param listener object implementing IJackMessageListener interface
	 * @param audioFocusListener object implementing IJackAudioFocusChangeListener interface
	 * @param ctxt context of caller, typically an Activity
	 * @return 0 on success or a negative error code
	 */
	public int Init(final AudioManager audioManager, 
						  final IJackMessageListener listener, 
						  final IJackAudioFocusChangeListener audioFocusListener, 
						  final Context ctxt)
	{
		final String LabelString = "Init()";
		appLog.Info(LabelString + "+");
		
        int protocolError = Error.None;
        this.audioManager = audioManager;
        // A null AudioManager returns BadParameter and leaves the listeners and receiver as they
        // were.
        if (this.audioManager != null){
        	messageListener = listener;
        	if (messageListener == null)
        		messageListener = this;		// if no listener, use the default logging versions of the callbacks
        	callerListener = messageListener;
        	audioFocusChangeListener =  audioFocusListener;
        	if (audioFocusChangeListener == null)
        		audioFocusChangeListener = new IJackAudioFocusChangeListener();
    		audioFocusChangeListener.setIJackRef(this);
        	audioFocusChangeListener.setAudioManagerRef(this.audioManager);
        	// Init may be called again. The receiver is unregistered from the old Context before
        	// it is registered on the new one, so it is never registered twice.
        	if (context != null)
        		context.unregisterReceiver(mReceiver);
        	context = ctxt;
        	if (context != null)
        		context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
        else {
        	appLog.Warn("audio manager parameter error!");
        	protocolError = Error.BadParameter;
        }
		appLog.Info(LabelString + "- " + protocolError);
        return protocolError;
	}

	public int Deinit() {
		final String LabelString = "Deinit()";
		appLog.Info(LabelString + "+");
		
        int protocolError = Error.None;
        if (iState == State.Started)
        	Stop();
        if (context != null){
    		context.unregisterReceiver(mReceiver);
    	}
    	context = null;
    	audioFocusChangeListener =  null;
        this.audioManager = null;
        appLog.Info(LabelString + "- " + protocolError);
		return protocolError;
	}

	/**
	 * Start the link
	 * @return Error code--- 0 for success, a negative code for an error
	 */
	public int Start()
	{
		synchronized (this)
		{
			final String LabelString = "Start()";
			appLog.Info(LabelString + "+ " + VersionString() + "-" + AnalogCommsVersionString());
			appLog.Info("branch = HeadTailAutoNoACK");
			appLog.Info("current state = " + iState);

			int protocolError = Error.None;
			// if we're stopped or paused, we can start
			if ((iState == State.Stopped)||(iState == State.Paused)) {
				appLog.Info("state OK to start - checking for headset");

				if (bHasHeadset) {
					// attempt to gain audio focus
					final int focusResult = audioManager.requestAudioFocus(audioFocusChangeListener,
							// Use the music stream.
							AudioManager.STREAM_MUSIC,
							// Request permanent focus.
							AudioManager.AUDIOFOCUS_GAIN);

					if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						appLog.Info("audio focus gained");

						audioFocusChangeListener.saveOriginalVolume();
						// keep the music stream at maximum volume while the link runs
						volumeTimer = new Timer();
						// Every 1000 ms the music stream is pushed back to its maximum volume,
						// without sound or vibration, for as long as the link runs. Stop cancels
						// this timer.
						volumeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								appLog.Verbose("TimerTask::run()");
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}, 0, 1000);

						// The link parameters and buffers must be set before the transceiver
						// starts, so that Start uses the current linkConfig.
						AnalogComms.Transceiver.Default.SetLinkParams(linkConfig.downlinkRate, linkConfig.uplinkRate, linkConfig.threshold);
						AnalogComms.Transceiver.Default.headBuffer = linkConfig.headBuffer;
						AnalogComms.Transceiver.Default.tailBuffer = linkConfig.tailBuffer;

						// start analog comms
						AnalogComms.Transceiver.Default.Start();

						analogCommThreadShouldRun = true;
						analogCommThread = new Thread(new Runnable() {
							@Override
							public void run() {
								while (analogCommThreadShouldRun) {
									final AnalogComms.TypeData tD = AnalogComms.Transceiver.Default.GetData();
									if (tD != null){
										if (tD.data.length != 0)
											appLog.Info(String.format("received message %d %d [%02X ... %02X]", tD.type, tD.data.length, tD.data[0], tD.data[tD.data.length - 1]));
										else
											appLog.Info(String.format("received message %d 0", tD.type));
										if (tD.type == AnalogComms.MessageID.Data){
											// check for ACK (0x06) or NAK (0x15)
											if ((tD.data.length == 1) && ((tD.data[0] == 6) || (tD.data[0] == 21)))
											{
												appLog.Info(String.format("found an ACK"));
												rxAckNakQ.add(tD.data);
											}
											else 
											{
												// Seven bytes is the smallest frame the checks below
												// can handle: STX, at least one more byte, ETB/ETX
												// and a two-byte CRC.
												if (tD.data.length >= 7)
												{
													// frame starts with STX (0x02), byte before the CRC is ETB (0x17) or ETX (0x03)
													if ((tD.data[0] == 2) && ((tD.data[tD.data.length - 3] == 23) || (tD.data[tD.data.length - 3] == 3)))
													{
														// check crc, polynomial 0x1021
														int crc = 0;
														// The CRC starts at 0 and runs MSB-first over every
														// byte except the last two, so the STX and the
														// ETB/ETX byte are included. For a 7-byte frame it
														// covers bytes 0 to 4.
														for (int i = 0; i < (tD.data.length - 2); i++)
														{
															// Bytes are signed in Java, so negatives are shifted
															// into 0..255 before use. For example, (byte)0xF0
															// reads as -16 and becomes 240.
															int uByte = tD.data[i];
															if (uByte < 0)
																uByte += 256;
															crc ^= uByte << 8;
															for (int j = 0; j < 8; j++) {
																crc <<= 1;
																if ((crc & 0x10000) != 0)
																	crc ^= 0x1021;
																crc &= 0xffff;
															}
														}
														// The received CRC is big-endian in the last two
														// bytes. Trailing bytes 0x12, 0x34 give 0x1234.
														int crcRead = tD.data[tD.data.length - 2];
														if (crcRead < 0)
															crcRead += 256;
														crcRead *= 256;
														int uByte = tD.data[tD.data.length - 1];
														if (uByte < 0)
															uByte += 256;
														crcRead += uByte;

														appLog.Info(String.format("read %04X  calc %04X", crcRead, crc));
														// Only frames with a matching CRC are ACKed and
														// passed to the listener. A bad frame gets no reply
														// at all, so the sender's ACK wait times out and it
														// resends.
														if (crc == crcRead) {
															appLog.Info(String.format("good crc, sending ACK and passing to callback"));
															AnalogComms.Transceiver.Default.SendBytes(AnalogComms.MessageID.Data, new byte[] { 6 }, 0);
															messageListener.onIJackMessage(tD.data);
														}
														else {
															appLog.Info(String.format("bad crc, skipping message"));
														}
													}
													else
													{
														appLog.Info(String.format("invalid format, skipping message"));
													}
												}
												else 
												{
													appLog.Info(String.format("invalid frame length < 7, skipping message"));
												}
											}
										}
										else {
											// Every non-zero type goes to whichever listener is
											// current at that moment. Handshakes in this class
											// swap in this object so the reply lands in rxOOBMsgQ.
											messageListener.onIJackOOBMessage(tD.type, tD.data);
										}
									}
									else {
										// GetData returns null when nothing is waiting, so the
										// loop polls at about 1 ms intervals until Stop clears the
										// run flag.
										Delay(1);	// don't hog the cpu, wait for data again
									}
								}
							}
						}, "AnalogCommThread");
						analogCommThread.start();

						// The state must be Started before SendWakeup and the commands below,
						// because SendMessage returns NotStarted in any other state.
						iState = State.Started;

						// The wakeup is followed by a 500 ms pause before the volume and rate
						// commands, and each command is followed by 10 ms.
						SendWakeup();
						
						Delay(500);
						
						SetVolume(linkConfig.sledVolume);
						
						Delay(10);
						
						SendUplinkRateCommand(linkConfig.uplinkRate);

						Delay(10);

						// get max payload size and protocol version
				        final IJackMessageListener previousListener = messageListener;		// save the previous callback
					    rxOOBMsgQ.clear();
				        messageListener = this;
			            SendMessage(AnalogComms.MessageID.ProtocolRequest, null);
			        	AnalogComms.TypeData tD;
						try {
							tD = rxOOBMsgQ.poll(1000, TimeUnit.MILLISECONDS);
						} catch (final InterruptedException e) {
							appLog.ErrorEx("", e);
							tD = null;
						}
						messageListener = previousListener;
						if (tD != null){
							// The reply must be protocol version 2. The max payload is big-endian
							// in data[2..3]; for example 0x04, 0x00 gives 1024.
							if(tD.data.length >= 4){		// data[1] is the protocol version, data[2..3] the max payload size
								if (tD.data[1] == 2){ 
									appLog.Info("protocol version 2");
									int uByte = tD.data[2];
									if (uByte < 0)
										uByte += 256;
									maxPayloadSize = uByte;
									maxPayloadSize *= 256;
									uByte = tD.data[3];
									if (uByte < 0)
										uByte += 256;
									maxPayloadSize += uByte;
									appLog.Info(String.format("max paylaod size %d", maxPayloadSize));
								}
								else {
									appLog.Info(String.format("protocol version %d error", tD.data[1]));
									protocolError = Error.ProtVers;
								}
							}
							else {
								appLog.Info(String.format("protocol version message error"));
								protocolError = Error.ProtVers;
							}
						}
						else {
							appLog.Info(String.format("protocol version no response"));
							// On ProtVers or NotConnected here the state stays Started with focus
							// held and threads running, so the caller has to Stop.
							protocolError = Error.NotConnected;
						}
					}
					else {
						appLog.Warn("audio focus denied!");
						protocolError = Error.AudioFocusDenied;
					}
				}
				else {
					appLog.Warn("can't start without headset");
					protocolError = Error.NotConnected;
				}
			}
			else {
				appLog.Info("already started, can't start again");
				protocolError = Error.AlreadyStarted;
			}
			appLog.Info(LabelString + "- " + iState + " " + protocolError);
			return protocolError;
		}
	}

	synchronized public int Stop()
	{
		synchronized (this)
		{
			final String LabelString = "Stop()";
			appLog.Info(LabelString + "+ " + iState);

			int protocolError = Error.None;
			// if started or paused, we can stop
			if ((iState == State.Started)||(iState == State.Paused)) {
				appLog.Info("state OK to stop threads");
				
				// The timer is cancelled before the original volume is restored. Otherwise a
				// pending tick could set the volume back to maximum afterwards.
				volumeTimer.cancel();

				audioFocusChangeListener.restoreOriginalVolume();

				// give up audio focus
				audioManager.abandonAudioFocus(audioFocusChangeListener);

				// stop analog comms
				AnalogComms.Transceiver.Default.Stop();
				// The transceiver is stopped before the loop flag is cleared. The join waits at
				// most 5 s, and the reference is dropped even if the thread is still running.
				analogCommThreadShouldRun = false;
				try {
					if (analogCommThread != null)
						analogCommThread.join(5000);
				} catch (final InterruptedException e) {
					appLog.DebugEx("", e);
				}
				analogCommThread = null;

				iState = State.Stopped;

			}
			else {
				appLog.Info("already stopped, can't stop again");
				protocolError = Error.AlreadyStopped;
			}
			appLog.Info(LabelString + "- " + iState + " " + protocolError);

			return protocolError;
		}
	}

	synchronized public int Pause()
	{
		final String LabelString = "Pause()";
		appLog.Info(LabelString + "+ " + iState);
		
		int protocolError = Error.None;
		// only if started
		if (iState == State.Started) {
			appLog.Info("state OK to pause");
			
			// Pause releases the same resources as Stop and then marks the state Paused. Resume
			// therefore runs a full Start again, including focus, wakeup and the version query.
			protocolError = Stop();
			iState = State.Paused;
		}
		else {
			appLog.Info("not started, can't pause");
			protocolError = Error.NotStarted;
		}
		appLog.Info(LabelString + "- " + iState + " " + protocolError);
		return protocolError;
	}

	synchronized public int Resume()
	{
		final String LabelString = "Resume()";
		appLog.Info(LabelString + "+ " + iState);
		
		int protocolError = Error.None;
		// only if paused
		if (iState == State.Paused) {
			appLog.Info("state OK to resume");
			// restart threads
			protocolError = Start();
		}
		else {
			appLog.Info("not paused, can't resume");

            protocolError = Error.NotPaused;
		}
		appLog.Info(LabelString + "- " + iState + " " + protocolError);
		return protocolError;
	}

    /**
     * Enable or disable recording
     * @param onOff Enable recording if this is true, stop recording if false
     * @param recordFileName When onOff is true, a prefix string for the recording to start. When
     * onOff is false this parameter is ignored and should simply be an empty string.
     * @return Error code--- 0 for success, a negative code for an error
     */
	public int SetRecord(final boolean onOff, final String recordFileName) {
		final String LabelString = "SetRecord()";
		appLog.Info(LabelString + "+");

		int protocolError = Error.None;
		// Only Stopped is accepted; Paused returns NotStopped.
		if (iState == State.Stopped) {
			AnalogComms.Transceiver.Default.SetRecord(onOff, recordFileName);
		} else {
			protocolError = Error.NotStopped;
		}
		appLog.Info(LabelString + "- " + protocolError);
		return protocolError;
	}

	public boolean IsRecording(){
		return AnalogComms.Transceiver.Default.IsRecording();
	}

	public int LastSendMessageRetries() {
		return iLastSendMessageRetries;
	}

	private int iLastSendMessageRetries = 0;
	public int SendMessage(final byte message[]) {
		return SendMessage(AnalogComms.MessageID.Data, message);
	}

    /**
     * Send a message.
     * @param messageType message type
     * @param message byte array containing bytes to send
     * @return int with Error code--- 0 for success, a negative code for an error
     */
	public int SendMessage(final int messageType, byte message[]) {

		int retryNum = 0;

		// A null message is sent as an empty payload, which is what the type 7 query uses.
		if (message == null)
			message = new byte[0];

		if (message.length != 0)
			appLog.Info(String.format("SendMessage()+ %d %d [%02X ... %02X]", messageType, message.length, message[0], message[message.length - 1]));
		else
			appLog.Info(String.format("SendMessage()+ %d 0", messageType));

		// if we're started and message length is correct, we can try to send
		int protocolError = Error.None;
		if (iState == State.Started) {
			// maxPayloadSize starts at DefaultMaxPayloadSize and is replaced by the size the
			// remote reports during Start.
			if (message.length <= maxPayloadSize) {
				// data messages (type 0) wait for an ACK or NAK, added to the queue by the receive thread
				if (messageType == 0) {
					// data message, start listening for 500ms for ACK
					appLog.Debug(String.format("data message, setting wait for ack"));
					protocolError = Error.NoACK;

					// A stale ACK or NAK from an earlier exchange must not satisfy this send, so
					// the queue is emptied before the first attempt.
					rxAckNakQ.clear();
				}
				// A type 0 message is sent at most 3 times, waiting 500 ms each time, so a call
				// can block for about 1.5 s. A NAK, a timeout or an interrupt all lead to a
				// resend. Other types are sent once with no wait, because protocolError is already
				// None.
				do {
					// send
					AnalogComms.Transceiver.Default.SendBytes(messageType, message, retryNum);
					if (protocolError != Error.None){
						appLog.Debug(String.format("waiting for ACK"));
						final int timeoutMS = 500;
						byte rxData[] = null;
						try {
							rxData = rxAckNakQ.poll(timeoutMS, TimeUnit.MILLISECONDS);
						} catch (final InterruptedException e) {
							appLog.ErrorEx("", e);
						}
		        		if (rxData != null) {
							appLog.Debug(String.format("received %02X", rxData[0]));
							if (rxData[0] == 6) {
								appLog.Debug(String.format("found ACK, exiting"));
								protocolError = Error.None;
							}
							else {
								appLog.Debug(String.format("found non-ACK, retrying"));
							}
						}
					}
				} while ((protocolError != Error.None) && (++retryNum < 3));
			}
			else {
				protocolError = Error.MessageLength;
			}
		}
		else
		{
			protocolError = Error.NotStarted;
		}
		// This is 0 when the first ACK arrives or for non-zero types, and 3 after three failed
		// attempts.
		iLastSendMessageRetries = retryNum;
		appLog.Info(String.format("SendMessage()- %d (%d)", protocolError, iLastSendMessageRetries));
		return protocolError;
	}

	public double NominalTxTime(final int numBytesInclOverhead){
		return AnalogComms.Transceiver.Default.NominalTxTime(numBytesInclOverhead);
	}

	public double NominalRxTime(final int numBytesInclOverhead){
		return AnalogComms.Transceiver.Default.NominalRxTime(numBytesInclOverhead);
	}
	
	private void Delay(final int delayTime){
		try {
			Thread.sleep(delayTime);
		} catch (final InterruptedException e) {
			appLog.ErrorEx("", e);
		}
	}
	
	/**
	 * Set link config and save to file if required
	 * @param linkConfigParam Link config parameters
	 * @param bSave true to save to config file, false to not
	 * @return Error code for state change
	 */
	public int SetLinkConfig(final IJackLinkConfig linkConfigParam, final boolean bSave){
		
		int retVal;
		if (iState == State.Stopped)
		{	
			// a null parameter keeps using the previous config
			if (linkConfigParam != null)
			{
				linkConfig = new IJackLinkConfig(linkConfigParam);
			}
			if (bSave)
		    {
		        final File file = GetLinkConfigFile();
	        	final Serializer serializer = new Persister();
				try {
					
					serializer.write(linkConfig, file);
					bHasLinkConfig = true;
				} catch (final Exception e) {
					// A failed write deletes the file, and the method still returns None.
					file.delete();
					bHasLinkConfig = false;
				}
		    }
			retVal = Error.None;
		}
		else 
		{
			retVal = Error.NotStopped;
		}
		return retVal;
	}
	
	/**
	 * Search for link config on a separate thread- may take several seconds to complete
	 * @param outputFolderPath Root path for saving debug info
	 * @param phoneString Name of phone used in the recording file names, just for debugging, so name can contain info specific to phone 
	 * @return Error code to show if process began--- 0 for success, a negative code for an error
	 */
	public int SearchLinkConfig(final String outputFolderPath, final String phoneString){
		int retVal;
		if (iState == State.Stopped)
		{
			
			// The headset state is read once, when the search is requested.
			final boolean bHS = bHasHeadset;
			
			linkConfigThread = new Thread(new Runnable(){
	        	@Override
	        	public void run(){
	        		boolean semiOK = false;
	        		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss", Locale.US);
    	    		messageListener.onIJackLinkConfigStart();
    	    		messageListener.onIJackLinkConfigMessage("IJack " + IJack.VersionString() + "-" + IJack.AnalogCommsVersionString());
	    	    	if (bHS){
	    	    		// do analog comms config
	    	    		messageListener.onIJackLinkConfigMessage(String.format("Trying AC config..."));
	    	    		final int acce = ACConfig();
	    	    		messageListener.onIJackLinkConfigMessage(String.format("ACConf err %d, MOBS %d (%d)", acce, AnalogComms.Transceiver.Default.GetMOBS(), AnalogComms.Transceiver.Default.GetMOBSNominal()));
	    	    		if (acce == 0)
	    	    		{
						    final int uplinkRateArray[] = new int[]{IJack.LinkRate.LinkRate_11_025_kHz,IJack.LinkRate.LinkRate_5_5125_kHz};
    	    				TestLinkParams bestParams = null;
						    // 11.025 kHz is tried first, and the loop stops at the first rate that
						    // gives a usable threshold.
						    for (int uri = 0; (semiOK == false) && (uri < uplinkRateArray.length); uri++){
						    	linkConfig = new IJackLinkConfig();
						    	linkConfig.uplinkRate = uplinkRateArray[uri];	// 4 = 11.025, 8 = 5.5125, larger value implies slower rate
								messageListener.onIJackLinkConfigMessage(String.format("Def link, rate %d", linkConfig.uplinkRate));
								// calculate buffers
								if (linkConfig.uplinkRate == LinkRate.LinkRate_5_5125_kHz){ 
									// increase head buffer
									linkConfig.headBuffer = 11025;
									messageListener.onIJackLinkConfigMessage(String.format("Buffers %d and %d", linkConfig.headBuffer, linkConfig.tailBuffer));
								}
								// SetLinkConfig stores a copy, so from here on linkConfig is that
								// copy. Nothing in this thread writes the config file.
								SetLinkConfig(linkConfig, false);
								String timeStamp = sdf.format(new Date());
								// The name is <folder>/<phone>-<time>-<uplinkRate>-vol, with the
								// time from sdf where kk is the hour 1 to 24.
								String recordFile = outputFolderPath + "/" + phoneString + "-" + timeStamp + "-" + linkConfig.uplinkRate + "-vol";
								SetRecord(true, recordFile);
                        		
                        		Start();
        	    	    		messageListener.onIJackLinkConfigMessage("Woke/started sled");	
                
                        		// do calc volume three times
                        		messageListener.onIJackLinkConfigMessage("Searching for sled volume");
	                         	// Each pass feeds its result into the next, starting from 16. The
	                         	// third result is stored as sledVolume and sent to the sled while
	                         	// it is still Started.
	                         	int volGuess = 16;
	                        	int volCalc = 0;
	                        	for (int i = 0; i < 3; i++){
	                        		volCalc = CalcVolume(volGuess);
	                        		messageListener.onIJackLinkConfigMessage(String.format("Volume %02X %02X", volGuess, volCalc));	
	                        		volGuess = volCalc;
	                        	}
	                        	// set it
	                        	SetVolume(volCalc);
	                        	linkConfig.sledVolume = volCalc;
	                        	// stop everything
	                        	Stop();
	                        	SetRecord(false, "");
	                    	    
	                    		// Thresholds are tried from highest to lowest. At the slower
	                    		// 5.5125 kHz rate they are halved, giving 5000 down to 500.
	                    		int thresholdArray[] = new int[]{10000,8000,6000,4000,2000,1000};
	                    		if (linkConfig.uplinkRate == LinkRate.LinkRate_5_5125_kHz)		// if we're at a slower link rate, reduce the threshold values
	                    			for (int i = 0; i < thresholdArray.length; i++)
	                    				thresholdArray[i] /= 2;

	        	            	for (int i = 0; (semiOK == false) && (i < thresholdArray.length); i++){
	        	            		
	        	            		TestLinkParams tp = new TestLinkParams();
		        	            	tp.threshold = linkConfig.threshold = thresholdArray[i];	// assign threshold for this run, it isn't saved since we didn't call SetLinkConfig() with our param
		    	            		messageListener.onIJackLinkConfigMessage(String.format("Testing threshold %d", linkConfig.threshold));
		        	            	timeStamp = sdf.format(new Date());
		        	            	recordFile = outputFolderPath + "/" + phoneString + "-" + timeStamp + "-" + linkConfig.uplinkRate + "-" + tp.threshold;

		        	            	if (TestLink(tp, recordFile)) {
		        	            		// if success, do more tests to determine best threshold
		        	            		messageListener.onIJackLinkConfigMessage(String.format("Success %2.3f pct", tp.OverallPct()));
		        	            		// we use the first pass as the highest potential threshold that achieved what we needed and
		        	            		// + and - from that, we'll split the difference as a first pass
		        	            		// if one is 100 and the other not, we'll always take the 100
		        	            		// if both aren't 100, then we'll take what was overall better
		        	            		if (bestParams == null){
		        	            			messageListener.onIJackLinkConfigMessage(String.format("First success, saving params"));
		        	            			bestParams = new TestLinkParams(tp);
		        	            			if (i == thresholdArray.length - 1){
		    	        	            		messageListener.onIJackLinkConfigMessage(String.format("Last threshold, we'll use it"));
			        	            			linkConfig.threshold = bestParams.threshold;
			        	            			semiOK = true;
		        	            			}
		        	            			else {
		        	            				if (bestParams.OverallPct() == 100.0){
			        	        	            	messageListener.onIJackLinkConfigMessage(String.format("Found 100 pct, we'll use it"));
		        	            					linkConfig.threshold = bestParams.threshold;
		        	            					semiOK = true;
		        	            				}
		        	            			}
		        	            		}
		        	            		else {
		        	            			final float oldPct = bestParams.OverallPct();
		        	            			final float newPct = tp.OverallPct();
		        	        	            messageListener.onIJackLinkConfigMessage(String.format("Repeated success, comparing %2.3f to %2.3f", oldPct, newPct));
	        	            				if (newPct == 100.0){
		        	        	            	messageListener.onIJackLinkConfigMessage(String.format("Test good, using it"));
	        	            					linkConfig.threshold = tp.threshold;
		        	            				messageListener.onIJackLinkConfigMessage(String.format("Threshold %d", linkConfig.threshold));
	            								semiOK = true;
	        	            				}
	        	            				else {
	        	            					// When both runs reach 95% or more, the midpoint is
	        	            					// used. For example, 8000 at 97% and 6000 at 96%
	        	            					// give 7000.
	        	            					if ((oldPct >= 95.0) && (newPct >= 95.0)){
			        	            				messageListener.onIJackLinkConfigMessage(String.format("Both good, splitting difference"));
	        	            						linkConfig.threshold = (bestParams.threshold + tp.threshold)/2;
			        	            				messageListener.onIJackLinkConfigMessage(String.format("Threshold %d", linkConfig.threshold));
			        	            				semiOK = true;
	    	            						}
	        	            					else if (newPct > oldPct){
				        	        	            messageListener.onIJackLinkConfigMessage(String.format("Test > good, saving test"));
			        	            				bestParams = new TestLinkParams(tp);
			        	            				if (i == thresholdArray.length - 1){
				        	        	            	messageListener.onIJackLinkConfigMessage(String.format("Last test, using it"));
			        	            					linkConfig.threshold = tp.threshold;
			        	            					semiOK = true;
			        	            				}
	    	            						}
	    	            						else if (oldPct > newPct){
				        	        	            messageListener.onIJackLinkConfigMessage(String.format("Good > test, using good"));
			        	            				linkConfig.threshold = bestParams.threshold;
			        	            				semiOK = true;
	    	            						}
	        	            				}
		        	            		}
		        	            	}
		        	            	else {
		        	            		messageListener.onIJackLinkConfigMessage(String.format("Test failed"));
		        	            		// A failure after an earlier success falls back to that
		        	            		// earlier threshold.
		        	            		if (bestParams != null){
			        	        	        messageListener.onIJackLinkConfigMessage(String.format("Prev params good, using them"));
		        	            			linkConfig.threshold = bestParams.threshold;
		        	            			semiOK = true;
		        	            		}
		        	            	}
	        	            	}	
		        			}
	    	    			if (semiOK == false){
	    	    				// force guess into place
	    	    		        messageListener.onIJackLinkConfigMessage(String.format("Trying custom param sets"));
	    	    				int downlinkRate[] = new int[1];
	    	    				int uplinkRate[] = new int[1];
	    	    				int headBuffer[] = new int[1];
	    	    				int tailBuffer[] = new int[1];
	    	    				int threshold[] = new int[1];
	    	    				int sledVol[] = new int[1];
	    	    				downlinkRate[0] = LinkRate.LinkRate_11_025_kHz; uplinkRate[0] = LinkRate.LinkRate_5_5125_kHz; headBuffer[0] = 11025; tailBuffer[0] = IJack.DefaultTailBuffer; threshold[0] = 5000; sledVol[0] = 0x40;
	    	    				// Each parameter array holds one set, and the bound pl <= 0 must
	    	    				// grow if more sets are added.
	    	    				for (int pl = 0; (!semiOK) & (pl <= 0); pl++){
	 	    	            		linkConfig.downlinkRate = downlinkRate[pl];
	 	    	            		linkConfig.uplinkRate = uplinkRate[pl];
	 	    	            		linkConfig.headBuffer = headBuffer[pl];
	 	    	            		linkConfig.tailBuffer = tailBuffer[pl];
	 	    	            		linkConfig.threshold = threshold[pl];
	 	    	            		linkConfig.sledVolume = sledVol[pl];
		    	    	        	messageListener.onIJackLinkConfigMessage(String.format("Set %d: dR %d, uR %d, hB %d, tB %d T %d sV %02X", pl, linkConfig.downlinkRate, linkConfig.uplinkRate, linkConfig.headBuffer, linkConfig.tailBuffer, linkConfig.threshold, linkConfig.sledVolume));
		    	    	            	final TestLinkParams tp = new TestLinkParams();
		    	    	            	tp.threshold = linkConfig.threshold;
		    	    	            	final String timeStamp = sdf.format(new Date());
		    	    	            	final String recordFile = outputFolderPath + "/" + phoneString + "-" + timeStamp + "-" + linkConfig.uplinkRate + "-" + tp.threshold;
		    	    	            	if (TestLink(tp, recordFile)) {
		    	    	            		// if success, no need to iterate any more
		    	    	            		messageListener.onIJackLinkConfigMessage(String.format("Success %2.3f pct", tp.OverallPct()));
		    	    	        			semiOK = true;
		    	    	            	}
	    	    				}
	    	    			}
	    	    		}
	    	    		else {
	    	    			messageListener.onIJackLinkConfigMessage("Analog comm config error");
	    	    		}
	    	    	}
	    	    	else {
	    	    		messageListener.onIJackLinkConfigMessage("No hardware found - check connection?");
	    	    	}

	    	    	messageListener.onIJackLinkConfigMessage("Link config complete" + " (" + semiOK + ")");
	    	    	// The listener gets a copy, and the search result is not written to the file.
	    	    	messageListener.onIJackLinkConfigDone(semiOK, new IJackLinkConfig(linkConfig));	// intentionally not returning a reference to linkConfig since it's locally managed

        		}
			}, "LinkConfigThread");
			linkConfigThread.start();
			retVal = Error.None;
		}
		else 
		{
			retVal = Error.NotStopped;
		}
		return retVal;		
	}

	@Override
	public void onIJackDisconnect() {
		appLog.Debug("IJD");
	}

	@Override
	public void onIJackLinkConfigStart(){
		appLog.Debug("IJLCS");
	}
	
	@Override
	public void onIJackLinkConfigMessage(final String message){
		appLog.Debug("IJLCM " + message);
	}
	
	@Override
	public void onIJackLinkConfigDone(final boolean bSuccess, final IJackLinkConfig iJackLinkConfig){
		appLog.Debug("IJLCD " + bSuccess + " " + iJackLinkConfig.toString());
	}
	
	@Override
	public void onIJackMessage(final byte[] message) {
		appLog.Debug("onIJackMessage() " + String.format(" %2d [%02X ... %02X]", message.length, message[0], message[message.length - 1]));
	}

	@Override
	public void onIJackOOBMessage(final int type, final byte[] message) {
		if (message.length != 0)
			appLog.Debug("onIJackOOBMessage() " + String.format(" (%d) %2d [%02X ... %02X]", type, message.length, message[0], message[message.length - 1]));
		// This queue is what lets the handshakes in Start, TestLink and CalcVolume read replies.
		rxOOBMsgQ.add(new AnalogComms.TypeData(type, message));
	}
}
