/*
 * Converts Unix timestamps in seconds into date strings and parses a date-time string back into
 * seconds. Each call builds a new SimpleDateFormat, which uses the default time zone.
 */
package g.channel.account;

import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String getYMDByLocale(long seconds, Locale locale) {
      // The i18n flavor drops the year: for 0 seconds in UTC this returns "01-01" instead of
      // "1970-01-01".
      if (FlavorUtilKt.isI18nFlavor()) {
        return new SimpleDateFormat("MM-dd", locale)
          .format(new Date(seconds * 1000));
      }
      return new SimpleDateFormat("yyyy-MM-dd", locale)
          .format(new Date(seconds * 1000));
    }

    public static String getYMDWithoutLocale(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(seconds * 1000));
    }

    public static String getHMWithoutLocale(long seconds, Locale locale) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
                .format(new Date(seconds * 1000));
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm" pattern. A parse failure is only printed and returns null;
     * otherwise the result is whole seconds, e.g. "1970-01-01 00:01" in UTC gives "60".
     */
    public static String getTimeStamp(String dateStr){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date time = null;
        try {
            time = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time == null ? null : String.valueOf(time.getTime()/1000);
    }
}
