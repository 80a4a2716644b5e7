/*
 * Implements RejectionStore over the MODPAGTO_REJEICOES table of an open SQLiteDatabase supplied
 * by the caller. insertRejection adds one row stamped with SQLite's current time, then prunes rows
 * older than about two months. listRejections reads rows back, newest transaction first, up to a
 * limit. SQLite errors in either method are logged and swallowed, so callers never see that
 * exception type.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public final class SqliteRejectionStore implements RejectionStore
{
    public SQLiteDatabase database;

    public SqliteRejectionStore(SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public final void insertRejection(RejectionRecord reg)
    {
        try
        {
            // DATA gets DATETIME('now') directly. The 21 placeholders are bound in order from the
            // array below, so its positions must match the column list.
            String sql = "(DATETIME('now'),?,?,?,?,?,?,?, ?,?,?,?,?,?,?, ?,?,?,?,?,?,?)";
            this.database.execSQL("INSERT INTO MODPAGTO_REJEICOES (DATA,DT_TRANSACAO,TERMINAL,VER_APPL1,VER_APPL2,VER_EMVL2,PAN,PANSEQ, NSU_ORIGEM,AUTORIZACAO,TAGS,CVM_LIST,IAC_DENIAL,IAC_DEFAULT,IAC_ONLINE, TVR,TSI,TERMINAL_TYPE,DAC,ICC_DYN_NUMBER,ARC,VALOR) VALUES " + sql + " ", new String[]
            {
                reg.transactionDate, reg.terminal, reg.applicationVersion1, reg.applicationVersion2, reg.emvL2Version,
                reg.pan, reg.panSequence, reg.originNsu, reg.authorization, reg.tags,
                reg.cvmList, reg.iacDenial, reg.iacDefault, reg.iacOnline, reg.tvr,
                reg.tsi, reg.terminalType, reg.dac, reg.iccDynamicNumber, reg.arc,
                reg.amount
            });
            // remove rejeições com mais de dois meses
            Calendar exp = Calendar.getInstance();
            exp.add(Calendar.MONTH, -2);
            String date = (new SimpleDateFormat("yyyy-MM-dd")).format(exp.getTime());
            // DATA holds text in the form 'YYYY-MM-DD HH:MM:SS' from DATETIME and is compared as
            // text with the bare day string. A row on the cutoff day has the same prefix but is
            // longer, so it compares greater and is kept; rows from earlier days are deleted.
            this.database.execSQL("DELETE FROM MODPAGTO_REJEICOES WHERE DATA<=? ", new String[] { date });
        }
        catch (SQLiteException e)
        {
            Log.d("VERO", "Falha ao salvar rejeição EMV: "+e.getMessage());
        }
    }

    @Override
    public final Vector<RejectionRecord> listRejections(int limit)
    {
        Vector<RejectionRecord> list = new Vector<>();
        try
        {
            // Rows are sorted by DT_TRANSACAO as text; with the yyyy-MM-dd HH:mm:ss form written
            // by PaymentTerminal.saveRejection, text order is chronological.
            Cursor cur = this.database.rawQuery("SELECT DT_TRANSACAO,TERMINAL,VER_APPL1,VER_APPL2,VER_EMVL2,PAN,PANSEQ, NSU_ORIGEM,AUTORIZACAO,TAGS,CVM_LIST,IAC_DENIAL,IAC_DEFAULT,IAC_ONLINE, TVR,TSI,TERMINAL_TYPE,DAC,ICC_DYN_NUMBER,ARC,VALOR FROM MODPAGTO_REJEICOES ORDER BY DT_TRANSACAO DESC ", null);
            try
            {
            if (cur.getCount() > 0)
            {
                cur.moveToFirst();
                // The loop ends at the last row or once limit rows have been added; a limit of
                // zero or less returns an empty list.
                while (!cur.isAfterLast() && (limit > 0))
                {
                    RejectionRecord row = new RejectionRecord();
                    // Columns are looked up by name, so their order in the SELECT does not matter.
                    row.transactionDate = cur.getString(cur.getColumnIndex("DT_TRANSACAO"));
                    row.terminal = cur.getString(cur.getColumnIndex("TERMINAL"));
                    row.applicationVersion1 = cur.getString(cur.getColumnIndex("VER_APPL1"));
                    row.applicationVersion2 = cur.getString(cur.getColumnIndex("VER_APPL2"));
                    row.emvL2Version = cur.getString(cur.getColumnIndex("VER_EMVL2"));
                    row.pan = cur.getString(cur.getColumnIndex("PAN"));
                    row.panSequence = cur.getString(cur.getColumnIndex("PANSEQ"));
                    row.originNsu = cur.getString(cur.getColumnIndex("NSU_ORIGEM"));
                    row.authorization = cur.getString(cur.getColumnIndex("AUTORIZACAO"));
                    row.tags = cur.getString(cur.getColumnIndex("TAGS"));
                    row.cvmList = cur.getString(cur.getColumnIndex("CVM_LIST"));
                    row.iacDenial = cur.getString(cur.getColumnIndex("IAC_DENIAL"));
                    row.iacDefault = cur.getString(cur.getColumnIndex("IAC_DEFAULT"));
                    row.iacOnline = cur.getString(cur.getColumnIndex("IAC_ONLINE"));
                    row.tvr = cur.getString(cur.getColumnIndex("TVR"));
                    row.tsi = cur.getString(cur.getColumnIndex("TSI"));
                    row.terminalType = cur.getString(cur.getColumnIndex("TERMINAL_TYPE"));
                    row.dac = cur.getString(cur.getColumnIndex("DAC"));
                    row.iccDynamicNumber = cur.getString(cur.getColumnIndex("ICC_DYN_NUMBER"));
                    row.arc = cur.getString(cur.getColumnIndex("ARC"));
                    row.amount = cur.getString(cur.getColumnIndex("VALOR"));
                    list.add(row);
                    limit--;
                    cur.moveToNext();
                }
            }
            }
            finally
            {
                // Closing in finally releases the cursor even if reading a row throws.
                cur.close();
            }
        }
        catch (SQLiteException e)
        {
            System.out.println("Falha ao listar rejeição EMV: "+e.getMessage());
        }
        // On an SQLite error, the rows read so far, possibly none, are returned.
        return list;
    }
}
