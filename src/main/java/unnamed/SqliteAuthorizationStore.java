/*
 * Keeps authorization records in the MODPAGTO_AUTORIZACOES table of an Android SQLite database,
 * keyed by ORIGEM and CHAVE_ACESSO with a DATA timestamp. Single lookups use a cursor that is
 * closed before returning, while findByOrigin, next and closeCursor share one cursor field to walk
 * an origin's records newest first. SQLite errors are printed to standard output and become null,
 * false or no effect instead of exceptions.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Map;

public final class SqliteAuthorizationStore implements AuthorizationStore {
	public SQLiteDatabase database;
	/**
	 * Open only between a findByOrigin that found rows and the next that passes the last row or a
	 * closeCursor; a new findByOrigin closes any previous one.
	 */
	private Cursor cursor = null;
	
	public SqliteAuthorizationStore(SQLiteDatabase sqliteDatabase) {
		this.database = sqliteDatabase;
	}

	@Override
	public final AuthorizationRecord findRecord(String origin, String authCode) {
		Cursor c = null;
		AuthorizationRecord rec = null;
		
		try {
			c = this.database.rawQuery("SELECT CAMPOS, COMPROVANTE FROM MODPAGTO_AUTORIZACOES WHERE ORIGEM=? AND CHAVE_ACESSO=?", new String[]{ origin, authCode });
			// When one origin and key have several rows, only the first row returned is used.
			if (c.getCount() > 0) {
				c.moveToFirst();
				rec = new AuthorizationRecord(origin,	authCode,
					c.getString(c.getColumnIndex("CAMPOS")),
					c.getString(c.getColumnIndex("COMPROVANTE")));
			}
			
			c.close();
		} catch (SQLiteException ex) {
			System.out.println("Exceção recuperando transação " + authCode + ":" + ex.getMessage());
			// rawQuery may have returned before the failure, so the cursor is closed here too.
			if (c != null) c.close();
		}
		
		return rec;
	}
	
	@Override
	public final void save(AuthorizationRecord rec) {
		try {
			StringBuilder campos = new StringBuilder();
			
			// Fields are joined in key order, so {a=1, b=2} becomes "a=1|b=2", the form the
			// parsing constructor reads; keys and values must not contain '|', nor keys '=', to be
			// read back the same.
			for (Map.Entry<String, String> kv : rec.fields.entrySet()) {
				if (campos.length() > 0)
					campos.append("|");
				campos.append(kv.getKey());
				campos.append("=");
				campos.append(kv.getValue());
			}
			
			// Always inserts, so saving the same origin and key twice leaves two rows.
			this.database.execSQL("INSERT INTO MODPAGTO_AUTORIZACOES (DATA,ORIGEM,CHAVE_ACESSO, COMPROVANTE, CAMPOS) VALUES (DATETIME('now'),?,?,?,?)",
				new String[]{rec.origin,rec.accessKey,rec.voucher,campos.toString()});
		} catch ( SQLiteException  ex) {
			System.out.println("Exceção salvando transação " + rec.accessKey + ":" + ex.getMessage());
		}
	}
	
	@Override
	public final boolean remover(String origin, String authCode) {
		try {
			int r = this.database.delete("MODPAGTO_AUTORIZACOES", "ORIGEM=? AND CHAVE_ACESSO=?", new String[]{ origin, authCode });
			// True when at least one row matched; every row with that origin and key is removed.
			return r > 0;
		} catch ( SQLiteException  e) {
			System.out.println("Exceção recuperando transação " + authCode + ":" + e.getMessage());
			return false;
		}
	}

	@Override
	public final void deleteOlder(String origin, int diasValidade) {
		// The day count is spliced into the SQL text, so 30 gives DATE('now','-30 day'); rows on
		// the cutoff day stay, because their DATA text with its time sorts after the bare date.
		String sql = "DELETE FROM MODPAGTO_AUTORIZACOES WHERE ORIGEM=? AND DATA<DATE('now','-"+String.valueOf(diasValidade)+" day') ";
		
		try {
			this.database.execSQL(sql, new String[]{origin});
		} catch (SQLiteException ex) {
			System.out.println("Exceção removendo transações de "+ origin + ":" + ex.getMessage());
		}
	}

	@Override
	public final AuthorizationRecord findByOrigin(String origin) {
		try {
			if (this.cursor != null) {
				this.cursor.close();
				this.cursor = null;
			}
			
			cursor = this.database.rawQuery("SELECT ORIGEM,CHAVE_ACESSO, COMPROVANTE, CAMPOS FROM MODPAGTO_AUTORIZACOES WHERE ORIGEM=? ORDER BY DATA DESC", new String[]{ origin });
			
			// The first row is returned at once and the cursor stays open for next.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				return new AuthorizationRecord(cursor.getString(cursor.getColumnIndex("ORIGEM")),
					cursor.getString(cursor.getColumnIndex("CHAVE_ACESSO")),
					cursor.getString(cursor.getColumnIndex("CAMPOS")),
					cursor.getString(cursor.getColumnIndex("COMPROVANTE")));
			}
			else {
				cursor.close();
				cursor = null;
			}
		}
		catch (SQLiteException  ex) {
			System.out.println("Exceção enumerando transações para " + origin + ":" + ex.getMessage());
		}
		
		return null;
	}

	@Override
	public final AuthorizationRecord next() {
		try {
			if (cursor == null) {
				return null;
			}

			// next moves before reading because findByOrigin already returned the first row; past
			// the end it closes the cursor, and later calls return null.
			cursor.moveToNext();
			
			if (! cursor.isAfterLast()) {
				return new AuthorizationRecord(cursor.getString(cursor.getColumnIndex("ORIGEM")),
					cursor.getString(cursor.getColumnIndex("CHAVE_ACESSO")),
					cursor.getString(cursor.getColumnIndex("CAMPOS")),
					cursor.getString(cursor.getColumnIndex("COMPROVANTE")));
			}
			else {
				cursor.close();
				cursor = null;
			}
		}
		catch (SQLiteException  ex) {
			System.out.println("Exceção enumerando transações:" + ex.getMessage());
		}

		return null;
	}

	@Override
	public final void closeCursor() {
		if (cursor == null) {
			return;
		}
		
		try {
			cursor.close();
			cursor = null;
		}
		catch (SQLiteException  ex) {
			System.out.println("Exceção enumerando transações:" + ex.getMessage());
		}
	}
}
