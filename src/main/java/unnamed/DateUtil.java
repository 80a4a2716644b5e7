/*
 * Formats and compares dates as dd-MM-yyyy strings in the default locale.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
	
	public static String limitDate = "30-06-2018";
	
	public static String today() {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
	}

	/**
	 * Compares parsed dates, not strings: a date equal to limitDate does not count as before it,
	 * and an unparseable input returns false.
	 */
	public static boolean isBeforeLimit(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		try {
			Date realDate = sdf.parse(date);
			Date limit = sdf.parse(limitDate);
			return realDate.before(limit);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Calendar adds the 7 days, carrying over month and year ends.
	 */
	public static String sevenDaysFromNow() {
		Calendar c = Calendar.getInstance();   
		c.add(Calendar.DATE, 7);
		Date sevenDays = c.getTime();
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(sevenDays);
	}

}
