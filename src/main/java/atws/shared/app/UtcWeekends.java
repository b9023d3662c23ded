/*
 * Tells whether today, by the UTC clock, is a Saturday or Sunday. A flag can invert the answer. A
 * single calendar is created lazily and reused by each call.
 */
package atws.shared.app;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class UtcWeekends {
	
	public static Calendar utcCalendar;	
	
	public static boolean invertWeekend;	
	
	public static Calendar getUtcCalendar() {
		if (utcCalendar == null ) {
			utcCalendar =  Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}
		return utcCalendar;
	}
	public static boolean isNonTradingDay() {
		Calendar c = getUtcCalendar();
		c.setTimeInMillis(System.currentTimeMillis());
		int day = c.get(Calendar.DAY_OF_WEEK);		
		// XOR with the flag: a Saturday gives true, or false when inverted; a Wednesday gives
		// false, or true when inverted.
		return invertWeekend ^ ( day == Calendar.SATURDAY || day == Calendar.SUNDAY); 
	}
	
	public static boolean toggleInvertWeekend() {
		invertWeekend = !invertWeekend;
		return invertWeekend;
	}

}
