/*
 * Drives a pin pad over Bluetooth through the PPC library and turns each device call into a small
 * integer result code. handleResponse starts the link, and the static messageHandler later marks
 * the controller connected and tells the listener. open then opens the device. startTransaction,
 * sendAuthorization and requestCardRead only store parameters in fields. readCard reloads the EMV
 * table from the REGEMV config entry, reads the card and caches its track 2, PAN and expiry.
 * verifyPin and getPanData use that cache, and finalizeTransaction completes the EMV flow. Every
 * device call waits 100 ms first, and PPC errors pass through mapErrorCode. The connection flags,
 * MAC address and listener are static, so all instances and the handler share them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.alvonia.pinpad.PPC;
import br.com.alvonia.pinpad.PPCGeneralException;

import com.lib.android.bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

// Result codes: 0 means success, 16 an undefined failure.
public final class PinPadController extends AbstractResponseHandler {

    /**
     * Gives day, month, year and seconds. getTableStatus uses it to make a local table timestamp;
     * readCard asks the device for its stored timestamp instead.
     */
    private static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("ddMMyyyyss", Locale.getDefault());

    /**
     * The date and time formats are applied to one Date in readCard, so the two values passed
     * always agree.
     */
    private static final SimpleDateFormat keyIncrementFormat = new SimpleDateFormat("yyMMdd",
            Locale.getDefault());

    /**
     * Time-of-day partner of keyIncrementFormat; readCard passes both to PPC_GetEMVCard.
     */
    private static final SimpleDateFormat keyDecrementFormat = new SimpleDateFormat("HHmmss",
            Locale.getDefault());

    /**
     * Passed to PPC_CapturePINBlock once as an int and once cast to a byte. startTransaction sets
     * it to 60.
     */
    private int pinTimeout;

    private Context context;
    /**
     * Stays null if the PPC constructor throws. Every later device call then throws a
     * NullPointerException, which the generic catch blocks report as 16.
     */
    private PPC pinPad;
    /**
     * Created once in the constructor. handleResponse stops it and reconnects it; stopBluetooth
     * stops it.
     */
    private BluetoothService bluetoothService;

    // region Global Attributes
    private static String macAddress;

    /**
     * The PIN capture settings from here to pinPrompt are written by startTransaction and read by
     * getPanData.
     */
    private byte keyIndex;
    private byte pinBlockFormat;
    private byte pinMaxDigits;
    private byte pinMinDigits;
    private String pinPrompt;

    /**
     * Set to 60 by requestCardRead and 0 before that. readCard and verifyPin pass it to the device
     * as a byte.
     */
    private int emvTimeout;
    /**
     * The fields from here to emvTxnType are filled by sendAuthorization and passed unchanged to
     * PPC_CheckEMVCard in verifyPin.
     */
    private String amount;
    private String currencyCode;
    private byte emvAmountFlag;
    private String otherAmount;
    private byte emvCashbackFlag;
    private byte emvKernelFlag;
    private byte emvCvmFlag;
    private byte emvTransMode;
    private String terminalCapabilities;
    private byte emvMiscFlag;
    private String emvExtraData;
    private byte emvMiscFlag2;
    private byte emvTxnType;

    /**
     * Filled near the end of a successful readCard and cleared at its start. getPanData and
     * verifyPin read them, so they need a prior readCard.
     */
    private String pan;
    private String track2;
    private String cardSequence;

    /**
     * Raw table records taken in by loadAid and read by loadEmvTable. initTables swaps in a new
     * empty list.
     */
    private ArrayList<String> emvRecords;

    /**
     * Set only in messageHandler, and only when a listener is registered. resetState clears it.
     * Being static, it is shared with the static handler and across instances.
     */
    private static boolean connected;
    /**
     * Set by a successful open and cleared by a successful close or by resetState. isReady needs
     * both this flag and connected.
     */
    private static boolean opened;
    /**
     * True only while getPanData is inside PPC_CapturePINBlock; cancel reads it to choose which
     * device task to stop.
     */
    private boolean pinInProgress;

    /**
     * Stored by handleResponse; messageHandler reports every connection result through it.
     */
    private static ConnectionListener listener;
    // endregion

    public PinPadController(Context context) {
        // Created before anything else so loadAid can add records even before initTables runs.
        emvRecords = new ArrayList<>();

        this.context = context;
        try {
            pinPad = new PPC(this.context);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bluetoothService == null) {
            // The service posts its link state to the shared static messageHandler. The PPC object
            // is then given the same service and handler, so device traffic goes over this link.
            bluetoothService = new BluetoothService(this.context, messageHandler);
            try {
                Thread.sleep(100);
                pinPad.Set_Bluetooth(bluetoothService, messageHandler);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The int cast drops the high bits of the long before matching. Codes 0 and 2000 mean success.
     * Most 20xx codes keep their last two digits, for example 2005 → 5 and 2042 → 42. Some codes
     * share a result: 2, 1023, 1024, 2013, 2080, 11052 and 11053 → 13; 2012 and 11054 → 12; 2062
     * and 2069 → 62; 2070 and 2071 → 75. Any code not listed, including 2016, gives 16.
     */
    private static int mapErrorCode(long errorCode) {
        switch ((int) errorCode) {
            case 0:
            case 2000:
                return 0;
            case 2:
            case 1023:
            case 1024:
            case 2013:
            case 2080:
            case 11052:
            case 11053:
                return 13;
            case 2001:
                return 1;
            case 2002:
                return 2;
            case 2004:
                return 4;
            case 2005:
                return 5;
            case 2006:
                return 6;
            case 2007:
                return 7;
            case 2010:
                return 10;
            case 2011:
                return 11;
            case 2012:
            case 11054:
                return 12;
            case 2015:
                return 15;
            case 2016:
                return 16;
            case 2018:
                return 18;
            case 2031:
                return 31;
            case 2040:
                return 40;
            case 2042:
                return 42;
            case 2043:
                return 43;
            case 2060:
                return 60;
            case 2061:
                return 61;
            case 2062:
            case 2069:
                return 62;
            case 2067:
                return 67;
            case 2070:
            case 2071:
                return 75;
        }

        return 16;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    /**
     * A null message is sent as an empty string. The timeout is cast to a byte, so values above
     * 127 wrap negative. Returns 0 when the device call succeeds; otherwise it returns the mapped
     * PPC code, or 16 for any other exception.
     */
    private int removeCard(int timeout, String message) {
        try
        {
            Thread.sleep(100);
            pinPad.PPC_RemoveCard((byte) timeout, message == null ? "" : message);
            return 0;
        }
        catch (PPCGeneralException ex)
        {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return 16;
        }
    }

    /**
     * Safe to call more than once; it does nothing until the service exists.
     */
    private void stopBluetooth() {
        if (bluetoothService != null) {
            bluetoothService.stop();
        }
    }

    // region MessageHandler
    private static Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Only message kinds 1 and 5 are handled; the rest are ignored.
            switch (msg.what)
            {
                case 1:
                    // State change of the Bluetooth link, carried in arg1
                    switch (msg.arg1)
                    {
                        // States 0 and 2 clear both flags but do not notify the listener.
                        case 0:
                        case 2:
                            resetState();
                            break;
                        // State 3: the MAC is saved under MACPINPAD, then connected is set and 0
                        // is reported, both only if a listener exists. If the save throws, the
                        // flags are reset and the listener receives 1.
                        case 3:
                            try {
                                Thread.sleep(100);
                                BaseTransaction.configStore.put("BRS", "MACPINPAD", macAddress);

                                if (listener != null) {
                                    connected = true;
                                    listener.onConnectionResult(0);
                                }
                            }
                            catch (Exception ex) {
                                if (listener != null) {
                                    listener.onConnectionResult(resetState());
                                }
                            }
                            break;
                    }
                    break;
                // Kind 5 clears the flags and reports resetState's 1 to the listener.
                case 5:
                    if (listener != null) {
                        listener.onConnectionResult(resetState());
                    }
                    break;
            }
        }
    };

    /**
     * Also called from outside the handler. Returns 1 on every call, and the handler passes that 1
     * to the listener as a failed connection result.
     */
    public static int resetState() {
        connected = false;
        opened = false;
        return 1;
    }
    // endregion

    private int loadEmvTable(String timestamp) {
        // Records are sorted by the character at index 3: '1' marks an AID record and any other
        // value a key record. Both kinds go into the device lists as "Rec" + characters 4–7 + "="
        // + everything from index 8. Records reach this list through loadAid, which only accepts
        // strings over 16 characters, so charAt(3) is always in range.
        try {
            StringBuilder stringBuilder = new StringBuilder();

            ArrayList aids = new ArrayList();
            ArrayList emvKeys = new ArrayList();
            ArrayList<String> registers = new ArrayList<>();

            for (String recordString : emvRecords) {
                Log.d("Registro = ", recordString);
                if (recordString.charAt(3) == '1') {
                    // Characters 8–9 are a decimal length, and twice that many characters from
                    // index 10 are saved under MOBIPINAID_ plus characters 6–7. Example: "07" at
                    // 8–9 saves substring(10, 24), 14 characters. readCard looks this entry up by
                    // the card's application index.
                    int keyLength = Integer.parseInt(recordString.substring(8, 10));
                    BaseTransaction.configStore.put("BRS", "MOBIPINAID_" + recordString.substring(6, 8),
                            recordString.substring(10, 10 + keyLength * 2));

                    // An AID record shorter than 44 characters throws here. The whole load then
                    // returns 16 and REGEMV is not updated.
                    BaseTransaction.configStore.put("BRS", "AID_" + recordString.substring(10, 24),
                            recordString.substring(42, 44));

                    aids.add("Rec" + recordString.substring(4, 8) + "=" + recordString.substring(8,
                            recordString.length()));

                    // One "00" is added per AID record, so registers has exactly as many entries
                    // as aids.
                    registers.add("00");
                }
                else {
                    emvKeys.add("Rec" + recordString.substring(4, 8) + "=" + recordString.substring(8,
                            recordString.length()));
                }

                // The whole record list is joined with '|' and saved as REGEMV only after
                // PPC_EMVTableLoad_Buffer succeeds. readCard splits it again on '|'.
                stringBuilder.append(recordString + "|");
            }

            Thread.sleep(100);

            StringBuffer timestampBuffer= new StringBuffer(timestamp);

            // Mode 1 writes the timestamp to the device. getTerminalStatus reads it back with mode
            // 0.
            pinPad.PPC_EMVTimeStampConfig((byte) 1, timestampBuffer);

            Thread.sleep(100);

            // The timestamp sent here matches the one just written to the device.
            pinPad.PPC_EMVTableLoad_Buffer(timestamp, aids, emvKeys, registers);

            BaseTransaction.configStore.put("BRS", "REGEMV", stringBuilder.toString());

            return 0;
        } catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 16;
        }
    }

    // region Overrides of CardReader
    @Override
    public final int open() {
        // The device is only opened when connected and not already opened. Otherwise this returns
        // 0 with no device call, and isReady stays false if the link is down.
        if (connected && !opened) {
            try {
                Thread.sleep(100);

                pinPad.PPC_Open((byte) 2);

                opened = true;
            } catch (PPCGeneralException ex) {
                return mapErrorCode(ex.getErrorCode());
            } catch (Exception ex) {
                ex.printStackTrace();
                return 16;
            }
        }

        return 0;
    }

    @Override
    public final int startTransaction(int keyIndex, String prompt) {
        // Only stores settings for getPanData; it makes no device call and always returns 0.
        this.keyIndex = (byte) keyIndex;
        pinMinDigits = 14;
        pinBlockFormat = 4;
        pinMaxDigits = 12;
        pinPrompt = prompt;
        pinTimeout = 60;

        return 0;
    }

    @Override
    public final int encryptData(int keyIndex, String data, Vector<String> results) {
        try
        {
            // Pads the data with 'F' to a multiple of 8 characters. Example: 13 characters gives
            // mod 5, so it is padded to 13 + 8 − 5 = 16. Null data throws and gives 16.
            int mod = data.length() % 8;
            if (mod != 0) {
                data = StringUtil.padRight(data, 'F', data.length() + 8 - mod);
            }

            // The bytes use the platform default charset, and hex encoding then doubles the
            // length, for example 16 characters become 32. The device receives that hex length.
            byte[] bytes = data.getBytes();
            data = StringUtil.toHex(bytes);

            StringBuffer kcv = new StringBuffer();
            StringBuffer encryption = new StringBuffer();

            Thread.sleep(100);

            pinPad.PPC_EncryptData((byte) keyIndex, (byte) 14, "", (byte) 0, data.length(), data,
                    kcv, encryption);

            // Callers read the KCV at index 0 and the ciphertext at index 1, appended after
            // anything already in the vector.
            results.add(kcv.toString());
            results.add(encryption.toString());

            return 0;
        } catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 16;
        }
    }

    @Override
    public final int verifyPin(CardReader.CardInfo card,
                                      CardReader.CardReadListener callback)
    {
        try
        {
            // The callback fires before the device check, so it runs even when the check then
            // fails.
            callback.onPinDone();

            Thread.sleep(100);

            AtomicInteger transactionResult = new AtomicInteger();
            AtomicInteger cardType = new AtomicInteger();
            AtomicInteger finishTransaction = new AtomicInteger();
            AtomicInteger clientRemovedCard = new AtomicInteger();
            AtomicInteger fallback = new AtomicInteger();
            AtomicInteger transactionMessageSize = new AtomicInteger();

            StringBuffer cardEmvData = new StringBuffer();
            StringBuffer creditCardData = new StringBuffer();
            StringBuffer apdu = new StringBuffer();

            // Uses the parameters stored by sendAuthorization and requestCardRead. All results
            // come back through the atomic and buffer out-parameters.
            pinPad.PPC_CheckEMVCard(
                    (byte) emvTimeout,
                    amount,
                    currencyCode,
                    emvTxnType,
                    emvAmountFlag,
                    emvCashbackFlag,
                    emvKernelFlag,
                    emvCvmFlag,
                    otherAmount,
                    emvTransMode,
                    terminalCapabilities,
                    emvMiscFlag,
                    emvExtraData,
                    emvMiscFlag2,
                    "",
                    "848295579C9F109F1A9F269F279F369F379A9F025F2A5F249F349F159F335F289F359F459B9F125F349F4C9F0D9F0E9F0F8E",
                    "",
                    transactionResult,
                    cardType,
                    finishTransaction,
                    clientRemovedCard,
                    fallback,
                    transactionMessageSize,
                    cardEmvData,
                    creditCardData,
                    apdu
            );

            // Device result 0 becomes decision 0 and 2 stays 2; every other value becomes 1.
            if (transactionResult.intValue() == 0) {
                card.emvDecision = 0;
            }
            else if (transactionResult.intValue() == 2) {
                card.emvDecision = 2;
            }
            else {
                card.emvDecision = 1;
            }

            card.pinRequired = cardType.intValue() != 0;
            // Only when this flag is 1 are the PIN block (16 characters) and key serial number (20
            // characters) copied. Shorter buffers throw and give 16.
            if (transactionMessageSize.intValue() == 1)
            {
                card.hasPinData = true;
                card.pinBlock = cardEmvData.substring(0, 16);
                card.keySerialNumber = creditCardData.substring(0, 20);
            }
            card.emvData = apdu.toString();

            // These values come from the last readCard and are null if it has not run or was
            // cleared.
            card.track2 = this.track2;
            card.maskedPan = this.pan;
            card.pan = this.pan;
            card.track1 = "";
            card.expiry = this.cardSequence;
            // Keeps the first 6 and last 4 characters and fills the middle with X. Example:
            // "1234567890123456" becomes "123456XXXXXX3456", with 16 − 10 = 6 X characters.
            if ((card.maskedPan != null) && (card.maskedPan.length() > 6)) {
                card.maskedPan = (card.maskedPan.substring(0, 6) + StringUtil.padRight("", 'X', card.maskedPan.length() - 10) + card.maskedPan.substring(card.maskedPan.length() - 4, card.maskedPan.length()));
            }

            return 0;
        } catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 16;
        }
    }

    @Override
    public final int readCard(CardReader.CardInfo cardInfo,
                                     CardReader.CardReadCallback callback)
    {
        try
        {
            // Cleared first so a failed read cannot leave the previous card's track 2, PAN or
            // expiry for verifyPin and getPanData.
            this.track2 = null;
            this.pan = null;
            this.cardSequence = null;

            CardReader.ConfigInfo currentEmvTimestamp= new CardReader.ConfigInfo();

            // The device's current EMV timestamp is read first. It is used both to reload the
            // table and for the card read, and any failure here is returned unchanged.
            int currentTimestampResult = getTerminalStatus("00",
                    currentEmvTimestamp);
            if (currentTimestampResult != 0) {
                return currentTimestampResult;
            }

            Thread.sleep(100);

            // If REGEMV was never saved, the split below throws and the method returns 16 without
            // asking the card to be removed.
            String savedEmvRecords = BaseTransaction.configStore.get("BRS", "REGEMV");
            // The saved table is rebuilt from REGEMV. loadAid drops any piece of 16
            // characters or fewer.
            initTables("00");
            String[] flags = savedEmvRecords.split("\\|");
            for (String flag : flags) {
                loadAid(flag);
            }

            // Reloads the saved records into the device before every card read. A load failure
            // stops the read with that result.
            int tableLoadResult = loadEmvTable(currentEmvTimestamp.timestamp);

            if (tableLoadResult != 0) {
                return tableLoadResult;
            }

            Thread.sleep(100);

            Date date = new Date();

            AtomicInteger transactionResult = new AtomicInteger();
            AtomicInteger emvData = new AtomicInteger();
            AtomicInteger cvmResult = new AtomicInteger();
            AtomicInteger hasPin = new AtomicInteger();
            AtomicInteger appIndex = new AtomicInteger();
            StringBuffer track1 = new StringBuffer();
            StringBuffer track2 = new StringBuffer();
            StringBuffer cardData = new StringBuffer();
            StringBuffer fullPan = new StringBuffer();
            AtomicInteger panSequence = new AtomicInteger();
            StringBuffer applicationLabel = new StringBuffer();
            AtomicInteger serviceCode = new AtomicInteger();
            StringBuffer cardholderName = new StringBuffer();
            StringBuffer expirationDate = new StringBuffer();
            AtomicInteger emvStatus = new AtomicInteger();
            StringBuffer responseCode = new StringBuffer();
            AtomicLong transactionCounter = new AtomicLong();
            StringBuffer cryptogram = new StringBuffer();

            // The date and time strings come from the single Date above. The timestamp is the one
            // just read from the device.
            pinPad.PPC_GetEMVCard(
                    (byte) emvTimeout,
                    (byte) 0,
                    (byte) 99,
                    "000000000000",
                    keyIncrementFormat.format(date),
                    keyDecrementFormat.format(date),
                    currentEmvTimestamp.timestamp,
                    transactionResult,
                    emvData,
                    cvmResult,
                    hasPin,
                    appIndex,
                    track1,
                    track2,
                    cardData,
                    fullPan,
                    panSequence,
                    applicationLabel,
                    serviceCode,
                    cardholderName,
                    expirationDate,
                    emvStatus,
                    responseCode,
                    transactionCounter,
                    cryptogram
            );

            // Only a result of exactly 0 gives card type 0; any other value gives 3.
            if ("0".equals(transactionResult.toString())) {
                cardInfo.cardType = 0;
            }
            else {
                cardInfo.cardType = 3;
            }

            cardInfo.cardStatus = 0;
            // An application type of 0 becomes "99". Any other value is padded to two characters.
            cardInfo.appType = "0".equals(cvmResult.toString()) ? "99" : StringUtil.padLeft(cvmResult.toString(), 2);
            // A padded index of "00" leaves aidCode untouched. Any other value reads the
            // MOBIPINAID_ entry that loadEmvTable saved under the same two-character key.
            String appIndexString = StringUtil.padLeft(appIndex.toString(), 2);

            if (!appIndexString.equals("00")) {
                cardInfo.aidCode = BaseTransaction.configStore.get("BRS", "MOBIPINAID_" + appIndexString);
            }

            // The cardholder name sits between the '^' separators of track 1
            int index = track1.indexOf("^");
            if (index != -1) {
                // If the second '^' is missing, index2 is −1 and substring throws. The read then
                // ends with 16 and no remove-card prompt.
                int index2 = track1.indexOf("^", index + 1);
                cardInfo.cardHolderName = track1.substring(index + 1, index2).trim();
            }
            else if (!cardholderName.toString().equals("")) {
                cardInfo.cardHolderName = cardholderName.toString().trim();
            }

            cardInfo.expiry = expirationDate.toString();
            cardInfo.track2 = track2.toString();
            this.track2 = cardInfo.track2;

            // In track 2 the PAN ends at '='. The 4 characters after it are the expiry, and the
            // next 3, from index+5 to index+7, are the service code.
            index = track2.indexOf("=");
            if (index != -1) {
                cardInfo.maskedPan = track2.substring(0, index);
                this.pan = cardInfo.maskedPan;

                cardInfo.serviceCode = track2.substring(index + 5, index + 8);

                // For this prefix, pan is rebuilt as "0", then track 2 from index 2 up to '=',
                // then track 2 character 36, and the service code is forced to "000". A track
                // shorter than 37 characters throws and gives 16.
                if (this.pan.startsWith("53041")) {
                    this.pan = "0" + this.track2.substring(2, index) + this.track2.charAt(36);
                    cardInfo.serviceCode = "000";
                }

                // An expiry that is empty or all zeros is replaced by the 4 characters after '='
                // in track 2.
                if (cardInfo.expiry.replaceAll("0", "").equals("")) {
                    cardInfo.expiry = track2.substring(index + 1, index + 5);
                }

            }
            else {
                // Without '=', the PAN and service code come straight from the device's own output
                // buffers.
                cardInfo.maskedPan = fullPan.toString();
                this.pan = cardInfo.maskedPan;
                cardInfo.serviceCode = serviceCode.toString();
            }

            cardInfo.pan = this.pan;

            // cardSequence holds the expiry date. verifyPin later copies it into
            // card.expiry.
            this.cardSequence = cardInfo.expiry;

            // Only a PAN longer than 6 characters counts as a successful read. Either way, card
            // type 0 triggers a remove-card prompt with a timeout of 1, and its result is not
            // checked. A short PAN returns 31.
            if (cardInfo.maskedPan.length() > 6) {
                cardInfo.maskedPan = (cardInfo.maskedPan.substring(0, 6) + StringUtil.padRight("", 'X', cardInfo.maskedPan.length() - 10) + cardInfo.maskedPan.substring(cardInfo.maskedPan.length() - 4, cardInfo.maskedPan.length()));
                cardInfo.sequenceNumber = StringUtil.padLeft(panSequence.toString(), 2);
                cardInfo.message = applicationLabel.toString().trim();
                if (cardInfo.cardType == 0) {
                    removeCard(1, "");
                }
                return 0;
            } else if (cardInfo.cardType == 0) {
                removeCard(1, "");
            }

            return 31;
        } catch (PPCGeneralException ex) {
            // A device error first triggers the 60-unit remove-card prompt. Codes 2060 and 2043
            // also set card type 3 before the usual mapping, which gives 60 and 43.
            removeCard("");
            if ((ex.getErrorCode() == 2060L) || (ex.getErrorCode() == 2043L)) {
                cardInfo.cardType = 3;
            }
            return mapErrorCode(ex.getErrorCode());
        }
        catch (Exception ex) {
            // Any other exception ends with 16 and no remove-card prompt.
            ex.printStackTrace();
        }

        return 16;
    }

    @Override
    public final int getPanData(CardReader.CardNumberInfo cardNumberInfo) {
        try
        {
            // Needs the pan cached by readCard. If it is null or shorter than 13 characters, the
            // exception is thrown before pinInProgress is set and the result is 16.
            AtomicInteger pinBlockResult = new AtomicInteger();
            AtomicInteger cardNumberLength = new AtomicInteger();

            StringBuffer pinBlock = new StringBuffer();
            StringBuffer pinKCV = new StringBuffer();

            try
            {
                Thread.sleep(100);

                String pan;
                // Takes the 12 characters before the last one. Example: "1234567890123456" gives
                // substring(3, 15), which is "456789012345".
                pan = this.pan.substring(this.pan.length() - 13, this.pan.length() - 1);

                // Set before the blocking call so that cancel sends PPC_StopPINBlock
                // instead of PPC_CancelEMVTask. Both finally blocks clear it again on every exit
                // path.
                this.pinInProgress = true;

                pinPad.PPC_CapturePINBlock(
                        pinBlockFormat, pinMaxDigits, (byte) 1, (byte) 0, pinTimeout, (byte) 4,
                        (byte) 3, (byte) 1, "", (byte) 2,
                        pinPrompt, (byte) 3, "", (byte) 4, "",
                        keyIndex, pinMinDigits, (byte) 3, "0000000000000000", (byte) 16,
                        (byte) 70, (byte) 0, pan, (byte) pinTimeout,
                        (byte) 4, (byte) 1, "", (byte) 2,
                        "", pinBlockResult, cardNumberLength, pinBlock, pinKCV
                );

                // A non-zero result still returns 0 but leaves pinBlock and keySerialNumber unset,
                // so callers must check those fields.
                if (pinBlockResult.intValue() == 0) {
                    cardNumberInfo.pinBlock = pinBlock.substring(0, 16);
                    cardNumberInfo.keySerialNumber = pinKCV.substring(0, 20);
                }
                return 0;
            }
            catch (PPCGeneralException ex)
            {
                return mapErrorCode(ex.getErrorCode());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            } finally {
                pinInProgress = false;
            }
            return 16;
        }
        finally {
            pinInProgress = false;
        }
    }

    /**
     * The 60-unit remove-card prompt runs first and its result is ignored. opened is cleared only
     * when PPC_Close succeeds. On any failure the Bluetooth link is stopped instead.
     */
    @Override
    public final int close(String message) {
        try {
            removeCard("");
            Thread.sleep(100);
            pinPad.PPC_Close();
            opened = false;
            return 0;
        } catch (PPCGeneralException ex) {
            stopBluetooth();
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            stopBluetooth();
            ex.printStackTrace();
        }
        return 16;
    }

    /**
     * Seven buffers receive the two firmware queries, and only indexes 0, 2, 4 and 5 are copied
     * out. The manufacturer and the battery level of 100 are constants, not values read from the
     * device.
     */
    @Override
    public final int getHolderInfo(String message,
                                         CardReader.AccountInfo accountInfo)
    {
        try
        {
            StringBuffer[] buffers = new StringBuffer[7];
            for (int i = 0; i < 7; i++) {
                buffers[i] = new StringBuffer();
            }

            Thread.sleep(100);

            pinPad.PPC_GetFWInfo(buffers[0], buffers[1], buffers[2], buffers[3]);

            Thread.sleep(100);

            pinPad.PPC_GetFWInfoEx(buffers[4], buffers[5], buffers[6]);

            accountInfo.firmwareVersion = buffers[0].toString();
            accountInfo.modelName = buffers[2].toString();
            accountInfo.emvL2Version = buffers[4].toString();
            accountInfo.applicationVersion2 = buffers[5].toString();
            accountInfo.manufacturer = "Alvonia";
            accountInfo.batteryLevel = 100;

            return 0;
        } catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 16;
        }
    }

    /**
     * Mode 0 reads the device's stored EMV timestamp, which readCard depends on. The message
     * argument has no effect.
     */
    @Override
    public final int getTerminalStatus(String message,
                                         CardReader.ConfigInfo configInfo)
    {
        try
        {
            Thread.sleep(100);

            StringBuffer timestamp = new StringBuffer();
            pinPad.PPC_EMVTimeStampConfig((byte) 0, timestamp);
            configInfo.timestamp = timestamp.toString();

            return 0;
        }
        catch (PPCGeneralException ex)
        {
            return mapErrorCode(ex.getErrorCode());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 16;
    }

    /**
     * Stores the amounts and fixed EMV flags for verifyPin's PPC_CheckEMVCard; it makes no device
     * call and always returns 0.
     */
    @Override
    public final int sendAuthorization(String amount, String currencyCode, byte emvKernelFlag,
                                      String otherAmount, String terminalCapabilities, String emvExtraData) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.emvTxnType = 0;
        this.emvAmountFlag = 0;
        this.emvCashbackFlag = 0;
        this.emvKernelFlag = emvKernelFlag;
        this.emvCvmFlag = 14;
        this.otherAmount = otherAmount;
        this.emvTransMode = 1;
        this.terminalCapabilities = terminalCapabilities;
        this.emvMiscFlag = 0;
        this.emvExtraData = emvExtraData;
        this.emvMiscFlag2 = 0;

        return 0;
    }

    @Override
    public final int finalizeTransaction(String responseCode, String emvData,
                                       CardReader.CardInfo cardInfo)
    {
        try
        {
            Thread.sleep(100);

            // "00" sends 0 and any other response code sends 1. A null one throws, which leads to 16.
            byte notApproved = (byte) (!responseCode.equals("00") ? 1 : 0);

            AtomicInteger iMsg = new AtomicInteger();
            StringBuffer iD9F39 = new StringBuffer();
            StringBuffer iD5A = new StringBuffer();

            // The device decision and the returned tag data overwrite the card's emvDecision and
            // emvData.
            pinPad.PPC_FinishEMVCard((byte) 0, (byte) 0, notApproved, emvData, "959F379F279F269F10", iMsg,
                    iD9F39, iD5A);

            cardInfo.emvDecision = iMsg.intValue();
            cardInfo.emvData = iD9F39.toString();

            return 0;
        }
        catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 16;
    }

    /**
     * Only sets the EMV timeout used by readCard and verifyPin; always returns 0.
     */
    @Override
    public final int requestCardRead(String displayMessage, String emvTags, String transactionValue) {
        this.emvTimeout = 60;
        return 0;
    }

    /**
     * Closes the device only when it is both connected and opened, then always stops the Bluetooth
     * link.
     */
    @Override
    public final void disconnect() {
        if (isReady()) {
            close("");
        }

        stopBluetooth();
    }

    /**
     * The MAC and listener are stored statically so the static handler can use them. Any existing
     * link is stopped before reconnecting. The result arrives later through messageHandler, not as
     * a return value.
     */
    @Override
    public final void handleResponse(String macAddress, ConnectionListener callback) {
        PinPadController.macAddress = macAddress;
        PinPadController.listener = callback;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        BluetoothDevice device = adapter.getRemoteDevice(PinPadController.macAddress);

        stopBluetooth();

        this.bluetoothService.connect(device, true);
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    /**
     * True only after the link reported state 3 with a listener present and open succeeded, and
     * before resetState or a successful close.
     */
    @Override
    public final boolean isReady() {
        return (connected) && (opened);
    }

    /**
     * Loads the records currently in emvRecords; it does not read REGEMV first as readCard does.
     */
    @Override
    public final int getTableStatus() {
        // This uses the local clock, not the device timestamp that readCard uses.
        String timestamp = timestampFormat.format(new Date());
        return loadEmvTable(timestamp);
    }

    /**
     * Records added before this call are left out of the next table load; always returns 0.
     */
    @Override
    public final int initTables(String clearId) {
        this.emvRecords = new ArrayList<>();
        return 0;
    }

    /**
     * Records of 16 characters or fewer are skipped silently, and the result is 0 in both cases.
     */
    @Override
    public final int loadAid(String newEmvRecord) {
        if (newEmvRecord.length() > 16) {
            this.emvRecords.add(newEmvRecord);
        }
        return 0;
    }

    /**
     * Without a PIN capture in progress, this cancels the running EMV task, such as readCard's or
     * verifyPin's.
     */
    @Override
    public final int cancel() {
        try {
            Thread.sleep(100);
            // The pinInProgress flag set by getPanData decides which device task is stopped.
            if (this.pinInProgress) {
                pinPad.PPC_StopPINBlock();
            }
            else {
                pinPad.PPC_CancelEMVTask();
            }
            return 0;
        }
        catch (PPCGeneralException ex) {
            return mapErrorCode(ex.getErrorCode());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return 16;
    }

    /**
     * Uses a 60-unit device timeout; readCard uses the private overload directly with a timeout of
     * 1 after a successful read.
     */
    @Override
    public final int removeCard(String removeCardPromptMessage) {
        return removeCard(
                60,
                removeCardPromptMessage);
    }
    // endregion
}
