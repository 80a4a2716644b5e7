/*
 * Keeps settings in MODPAGTO_CONFIGURACOES, with NOME made of section and key joined by a dot, so
 * section "A" and key "B" become "A.B". get returns "" for a missing key by way of getOrDefault,
 * and put deletes on a null value and otherwise updates or inserts. SQLite errors are printed and
 * swallowed, leaving the default or no change.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class SqliteConfigStore implements ConfigStore {
	public SQLiteDatabase database;

	public SqliteConfigStore(SQLiteDatabase sqliteDatabase) {
		this.database = sqliteDatabase;
	}

	@Override
	public final String getOrDefault(String secao, String key, String valorDefault) {
		// A missing row or an SQLite error returns the default.
		String r = valorDefault;
		
		try {
			Cursor c = this.database.rawQuery("SELECT VALOR FROM MODPAGTO_CONFIGURACOES WHERE NOME=?", new String[]{ secao + "." + key });
			if (c.getCount() > 0) {
				c.moveToFirst();
				r = c.getString(c.getColumnIndex("VALOR"));
			}
			c.close();
		} catch (SQLiteException ex) {
			System.out.println("Exceção obtendo configuração " + key + ":" + ex.getMessage());
		}
		
		return r;
	}
	
	@Override
	public final void put(String secao, String key, String valor) {
		try {
			if (valor == null) {
				this.database.execSQL("DELETE FROM MODPAGTO_CONFIGURACOES WHERE NOME=?", new String[]{ secao + "." + key });
			}
			else {
				ContentValues values = new ContentValues();
				values.put("VALOR", valor);
				
				// The update runs first, and the insert only when no row changed, so each name
				// keeps a single row as long as writes go through put.
				int count = this.database.update("MODPAGTO_CONFIGURACOES", values, "NOME=?", new String[]{ secao + "." + key });
				
				if (count == 0) {
					this.database.execSQL("INSERT INTO MODPAGTO_CONFIGURACOES (NOME,VALOR) VALUES (?,?)", new String[]{ secao + "." + key,valor});
				}
			}
		}
		catch ( SQLiteException  ex) {
			System.out.println("Exceção salvando configuração " + key + ":" + ex.getMessage());
		}
	}

	@Override
	public final String get(String secao, String chave) {
		return getOrDefault(secao, chave, "");
	}
}
