/*
 * Holds one magazine issue in string fields that default to empty. It turns published_at into a
 * short date and name into an issue number.
 */
package redshift.closer.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import redshift.closer.Constant;

public class Magazine {

    public static final String LOG_TAG = Magazine.class.getSimpleName();

    /**
     * The Z in the pattern parses a numeric offset such as +0000, which is why stringToLong
     * rewrites a trailing literal Z.
     */
    public static final DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
    public static final DateFormat FORMAT_DATE_MAG = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

    public String id = "";
    public String name = "";
    public String cover_image = "";
    public String spe_id = "";
    public String published_at = "";
    public String created_at = "";
    public String updated_at = "";

    /**
     * Returns the same Constant.URL_MAG for every instance.
     */
    public String getUrlImage() {
        return Constant.URL_MAG;
    }

    /**
     * pubDate must be non-null. "2019-03-01T08:00:00.000Z" loses any control characters and
     * becomes "2019-03-01T08:00:00.000+0000" before parsing. Empty or unparsable input gives the
     * current time.
     */
    public static long stringToLong(String pubDate) {
        if (pubDate.equals("")) {
            return System.currentTimeMillis();
        }

        long res = System.currentTimeMillis();
        try {
            String s = pubDate.replaceAll("\\p{Cntrl}", "").replaceAll("Z$", "+0000");
            res = FORMAT_DATE_FROM.parse(s).getTime();
        } catch (ParseException e) {
        } 
        return res;
    }

    public String getPublishedDate() {
        if (published_at.equals("")) {
            return "";
        }
        long time = stringToLong(published_at);
        return FORMAT_DATE_MAG.format(new Date(time));		
    }

    /**
     * The checked prefix is nine characters long, so substring(9) keeps what follows: the prefix
     * followed by 712 gives "712". Any other name gives an empty string.
     */
    public String getNumero() {
        if (!name.startsWith("Closer N°"))
            return "";
        return name.substring(9);
    }

}
