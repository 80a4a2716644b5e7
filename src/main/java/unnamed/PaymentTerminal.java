/*
 * Receives card-reader callbacks and turns them into numbered events for a single EventListener.
 * It also keeps two lookup tables: tag values keyed by integer, and configuration values keyed by
 * hex tag string, which are loaded from TLV text. When a transaction is refused, saveRejection
 * gathers those values, device details from the reader and fields of the ISO request and response
 * into a RejectionRecord, then hands it to rejectionStore.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public final class PaymentTerminal implements CardReader.CardReadCallback, CardReader.CardReadListener
{
    @SuppressWarnings("unused")
    public volatile boolean running;
    /**
     * Keys are the tag strings produced by TlvParser.parseTlv and values are their hex contents;
     * loadConfig may add to this map repeatedly.
     */
    private TreeMap<String, String> configValues = new TreeMap<>();
    @SuppressWarnings({ "FieldCanBeLocal", "unused" })
    public int status;
    /**
     * A missing key reads as an empty string through getTagValue.
     */
    private TreeMap<Integer, String> tagValues = new TreeMap<>();
    public Vector<CardReader.DataItem> tags;
    public RejectionStore rejectionStore;
    public CardReader reader;
    public PrintReceipt receipt;
    public EventListener eventListener;

    public final String getTagValue(int tag)
    {
        String value = tagValues.get(tag);
        if (value != null)
        {
            return value;
        }
        else
        {
            return "";
        }
    }

    public final String getConfig(String name)
    {
        String value = configValues.get(name);
        return (value == null ? "" : value);
    }

    public final void putTagValue(int tag, String value)
    {
        // Passing null removes the entry, so a later getTagValue returns an empty string rather
        // than a stale value.
        if (value != null)
        {
            tagValues.put(tag, value);
        }
        else
        {
            tagValues.remove(tag);
        }
    }

    @Override
    public final byte selectApplication(Vector<CardReader.DataItem> tagList)
    {
        tags = tagList;
        if (eventListener != null)
        {
            // The listener's int result is narrowed to a byte and returned to the reader; with no
            // listener the answer is 0.
            return (byte)eventListener.onEvent(EventListener.EVENT_SEND_TAGS);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public final void onCardRead(CardReader.CardInfo info)
    {
        putTagValue(0x004C, info.aidCode);
        putTagValue(0x002B, info.message);

        if (eventListener != null)
        {
            eventListener.onEvent(EventListener.EVENT_ENDED);
        }
    }

    @Override
    public final void onPinDone()
    {
        if (eventListener != null)
        {
            eventListener.onEvent(EventListener.EVENT_FINISH);
        }
    }

    @Override
    public final void onPinBlocked()
    {
        if (eventListener != null)
        {
            eventListener.onEvent(EventListener.EVENT_CANCEL);
        }
    }


    @Override
    public final void onNotice()
    {
        if (eventListener != null)
        {
            eventListener.onEvent(EventListener.EVENT_START);
        }
    }

    public final void loadConfig(String tlvData)
    {
        // Entries whose tag is already present are overwritten and the others are kept; null input
        // leaves the map unchanged.
        if (tlvData != null) configValues.putAll(TlvParser.parseTlv(tlvData));
    }

    @Override
    public final void onPinError(boolean enabled)
    {
        if (eventListener != null)
        {
            // true maps to EVENT_START_CALLBACK (10) and false maps to EVENT_ERR_CALLBACK (3).
            eventListener.onEvent(enabled ? EventListener.EVENT_START_CALLBACK : EventListener.EVENT_ERR_CALLBACK);
        }
    }

    public final void saveRejection(IsoMessage req, IsoMessage rsp)
    {
        RejectionRecord rec = new RejectionRecord();
        Calendar now = Calendar.getInstance();
        rec.transactionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now.getTime());
        CardReader.AccountInfo info = new CardReader.AccountInfo();
        // Device details are filled in only when a reader is attached.
        if (reader != null) reader.getHolderInfo("00", info);
        rec.terminal = info.manufacturer + " " + info.modelName;
        rec.applicationVersion1 = info.firmwareVersion;
        rec.applicationVersion2 = info.applicationVersion2;
        rec.emvL2Version = info.emvL2Version;
        String pan = getTagValue(3);
        // Values shorter than four characters are replaced by four spaces so the substring below
        // always yields four characters; for example, a 16-digit tag 3 keeps only its last four
        // digits.
        if (pan == null || pan.length() < 4) pan = "    ";
        rec.pan = pan.substring(pan.length()-4, pan.length());
        rec.panSequence = getTagValue(42);
        rec.cvmList = getConfig("8E");
        rec.iacDenial = getConfig("9F0E");
        rec.iacDefault = getConfig("9F0D");
        rec.iacOnline = getConfig("9F0F");
        rec.tvr = getConfig("95");
        rec.tsi =  getConfig("9B");
        rec.terminalType = getConfig("9F35");
        rec.dac = getConfig("9F45");
        rec.iccDynamicNumber = getConfig("9F4C");
        rec.amount = getTagValue(5);
        if (req != null)
        {
            rec.originNsu = req.getField(11);
            rec.tags = req.getField(55);
        }
        if (rsp != null)
        {
            String authData = rsp.getField(127);
            // The authorization is characters 8 to 15 of field 127, taken only when that field has
            // at least 16 characters; for example, a 20-character value yields indexes 8 through
            // 15.
            rec.authorization = (authData.length() >= 8+8 ? authData.substring(8, 8+8) : "");
            rec.arc = rsp.getField(39);
        }
        // rejectionStore must be set before this call.
        rejectionStore.insertRejection(rec);
    }

    public interface EventListener
    {
        int EVENT_SEND_TAGS = 4;
        int EVENT_CANCEL = 5;
        int EVENT_START = 2;
        int EVENT_ENDED = 9;
        int EVENT_START_CALLBACK = 10;
        int EVENT_ERR_CALLBACK = 3;
        int EVENT_FINISH = 11;

        int onEvent(int event);
    }
}
