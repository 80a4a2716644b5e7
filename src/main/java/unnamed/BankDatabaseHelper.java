/*
 * Creates and migrates the SQLite file that holds payment authorizations, settings and rejection
 * records. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored
 * schema version is below the one given to the constructor. onCreate checks three tables in turn
 * and creates each one only when it is absent. Finding any of them already present ends onCreate
 * at once, which skips the later tables and the default settings. Otherwise the settings table is
 * then seeded with name/value pairs, and onUpgrade adds columns step by step for older schemas.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class BankDatabaseHelper extends SQLiteOpenHelper
{
    public BankDatabaseHelper(Context context)
    {
        // Schema version 5 is the value that onUpgrade's oldVersion is compared against; raising
        // it makes existing installs run onUpgrade the next time the database is opened.
        super(context, "banricomprasDB.db", null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        try
        {
            Cursor cur = db.rawQuery("PRAGMA TABLE_INFO('MODPAGTO_AUTORIZACOES')", null);
            if (cur.moveToFirst())
            {
                // tabela já existe no banco: encerra sem criar as demais
                cur.close();
                return;
            }
            else
            {
                // tabela não existe: criar
                cur.close();
                db.execSQL("CREATE TABLE MODPAGTO_AUTORIZACOES (ID_AUTORIZACAO INTEGER NOT NULL PRIMARY KEY, DATA TEXT NOT NULL, ORIGEM TEXT NOT NULL, CHAVE_ACESSO TEXT NOT NULL, CAMPOS TEXT NULL, COMPROVANTE TEXT NULL)");
                db.execSQL("CREATE INDEX MODPAGTO_AUTORIZACOES_CHAVE_ACESSO ON MODPAGTO_AUTORIZACOES (ORIGEM,CHAVE_ACESSO)");
            }
        }
        catch (SQLiteException e)
        {
            // A failure is only printed; the method goes on to the next table and then to the
            // inserts.
            System.out.println("Falha ao criar MODPAGTO_AUTORIZACOES: "+e.getMessage());
        }

        try
        {
            Cursor cur = db.rawQuery("PRAGMA TABLE_INFO('MODPAGTO_CONFIGURACOES')", null);
            // On a fresh cursor moveToNext lands on the first row, so this test behaves like the
            // moveToFirst check above.
            if (cur.moveToNext())
            {
                // tabela já existe no banco: encerra sem criar as demais
                cur.close();
                return;
            }
            else
            {
                // tabela não existe: criar
                cur.close();
                db.execSQL("CREATE TABLE MODPAGTO_CONFIGURACOES (NOME TEXT NOT NULL PRIMARY KEY, VALOR TEXT NULL) ");
            }
        }
        catch (SQLiteException e)
        {
            System.out.println("Falha ao criar MODPAGTO_CONFIGURACOES: "+e.getMessage());
        }

        try
        {
            Cursor cur = db.rawQuery("PRAGMA TABLE_INFO('MODPAGTO_REJEICOES')", null);
            if (cur.moveToNext())
            {
                // tabela já existe no banco: encerra sem inserir configurações
                cur.close();
                return;
            }
            else
            {
                // tabela não existe: criar
                cur.close();
                db.execSQL("CREATE TABLE MODPAGTO_REJEICOES (ID_REJEICAO INTEGER NOT NULL PRIMARY KEY, DATA TEXT NOT NULL, DT_TRANSACAO TEXT NULL, TERMINAL TEXT NULL, VER_APPL1 TEXT NULL, VER_APPL2 TEXT NULL, VER_EMVL2 TEXT NULL, PAN TEXT NULL, PANSEQ TEXT NULL,NSU_ORIGEM TEXT NULL, AUTORIZACAO TEXT NULL, TAGS TEXT NULL, CVM_LIST TEXT NULL, IAC_DENIAL TEXT NULL, IAC_DEFAULT TEXT NULL, IAC_ONLINE TEXT NULL,TVR TEXT NULL, TSI TEXT NULL, TERMINAL_TYPE TEXT NULL, DAC TEXT NULL, ICC_DYN_NUMBER TEXT NULL, ARC TEXT NULL,VALOR TEXT NULL)");
            }
        }
        catch (SQLiteException e)
        {
            System.out.println("Falha ao criar MODPAGTO_REJEICOES: "+e.getMessage());
        }

        // inicializar configurações padrão
        String defaults[] =
        {
            "BRS.PCRI", "3",
            "BRS.PIDK", "0",
            "BRS.PWK", "",
            "BRS.PSMI", "0000000000000000",
            "BRS.DCRI", "3",
            "BRS.DIDK", "1",
            "BRS.DWK", "",
            "BRS.DSMI", "0000000000000000",
            "BRS.SSL", "1",
            "BRS.CERTP", "",
            "BRS.CERTN", "",
            "BRS.EFCM", "32",
            "BRS.TIMC", "20",
            "BRS.TIMR", "25",
            "BRS.AHST", "acquirer.example",
            "BRS.APRT", "1801",
            "BRS.AHST2", "acquirer.example",
            "BRS.APRT2", "1800",
            "BRS.UPDT", "",
            "BRS.MOEDA", "986",
            "BRS.MAXTENT", "2",
            "BRS.MSGPOS", "Chegou Vero, a máquina que aceita\nos principais cartões",
            "BRS.AID_A0000001544442", "02",
            "BRS.AID_A0000001544352", "01",
            "BRS.AID_A0000000043060", "02",
            "BRS.AID_A0000000041010", "01",
            "BRS.AID_A0000000032010", "02",
            "BRS.AID_A0000000031010", "01",
        };

        // The array holds alternating name and value, so i steps by two; for example, i = 0
        // inserts (defaults[0], defaults[1]). Empty strings are stored as empty text, not NULL.
        for(int i = 0; i < defaults.length; i += 2)
        {
            db.execSQL("INSERT INTO MODPAGTO_CONFIGURACOES (NOME,VALOR) VALUES (?,?)", new String[]{defaults[i], defaults[i + 1]});
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The steps are not exclusive: a database at version 1 runs all three blocks in order, one
        // at version 3 runs only the last, and one at version 4 runs none.
        if (oldVersion <= 1)
        {
            db.execSQL("ALTER TABLE MODPAGTO_AUTORIZACOES ADD COMPROVANTE TEXT NULL ");
        }
        if (oldVersion <= 2)
        {
            db.execSQL("ALTER TABLE MODPAGTO_REJEICOES ADD ARC TEXT NULL ");
            // Each change to the rejection table's columns also deletes every stored rejection
            // row.
            db.execSQL("DELETE FROM MODPAGTO_REJEICOES ");
        }
        if (oldVersion <= 3)
        {
            db.execSQL("ALTER TABLE MODPAGTO_REJEICOES ADD VALOR TEXT NULL ");
            db.execSQL("DELETE FROM MODPAGTO_REJEICOES ");
        }
    }
}
