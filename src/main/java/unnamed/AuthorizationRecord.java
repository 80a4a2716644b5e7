/*
 * Holds one stored authorization: origin, access key, voucher text and a sorted map of named
 * fields. One constructor copies a given map, and the other parses the "k=v|k=v" text that
 * SqliteAuthorizationStore.save writes, so a record can be stored and read back.
 */
package unnamed;

import java.util.TreeMap;

public final class AuthorizationRecord {
	public String origin;
	public String accessKey;
	public String voucher;
	public TreeMap<String, String> fields;
	
	public AuthorizationRecord(String origin, String accessKey, TreeMap<String, String>map, String voucher) {
		this.origin = origin;
		this.accessKey = accessKey;
		// A fresh TreeMap keeps later changes to the caller's map out of this record and orders
		// the keys.
		this.fields = new TreeMap<String, String>();
		this.fields.putAll(map);
		this.voucher = voucher;
	}

	public AuthorizationRecord(String origin, String accessKey, String fieldsCode, String voucher) {
		this.origin = origin;
		this.accessKey = accessKey;
		this.fields = new TreeMap<String, String>();
		this.voucher = voucher;

		String lstCampos = fieldsCode;
		
		// parses "key=value|key=value|..."
		while (lstCampos.length() > 0) {
			String parm;
			int pos = lstCampos.indexOf('|');

			if (pos < 0) {
				parm = lstCampos;
				lstCampos = "";
			}
			else {
				parm = lstCampos.substring(0, pos);
				if (pos == lstCampos.length() - 1)
					lstCampos = "";
				else
					lstCampos = lstCampos.substring(pos + 1, lstCampos.length());
			}

			// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; pieces without
			// '=', such as the empty one in "a=1||b=2", are dropped.
			int pos2 = parm.indexOf('=');

			if (pos2 >= 0) {
				fields.put(parm.substring(0, pos2), parm.substring(pos2 + 1, parm.length()));
			}
		}
	}
}
