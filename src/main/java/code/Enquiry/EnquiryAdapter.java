/*
 * Binds a list of enquiry maps to rows that show the query, the answer, and a relative time. An
 * empty answer is shown as "Response Awaited". Each row's add_date, in seconds, is first formatted
 * into the static date_time, which getTimeAgo returns for entries two or more days old. The static
 * fields belong to the class, so every adapter instance shares them and each bound row overwrites
 * them.
 */
package code.Enquiry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EnquiryAdapter extends BaseAdapter {

    /**
     * Each map must hold query, answers and add_date. answers must not be null, since equals is
     * called on it, and add_date must parse as a long.
     */
    ArrayList<HashMap<String, String>> arrayList;
    Context mcontext;
    LayoutInflater inflter;
    TextView tvQuestions, tvAnswer, tvAdddate;
    Typeface typeface;

    public EnquiryAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayList) {
        this.mcontext = applicationContext;
        this.arrayList = arrayList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.enquiry_list_items, null);
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), "Calibri.ttf");
        tvQuestions = (TextView) view.findViewById(R.id.tvQuestions);
        tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
        tvAdddate = (TextView) view.findViewById(R.id.tvAdddate);

        tvAnswer.setTypeface(typeface);
        tvAdddate.setTypeface(typeface);
        tvQuestions.setTypeface(typeface);

        tvQuestions.setText(arrayList.get(i).get("query"));

        if (arrayList.get(i).get("answers").equals("")) {
            tvAnswer.setText("Response Awaited");
        } else {
            tvAnswer.setText(arrayList.get(i).get("answers"));
        }

        // add_date is in seconds; multiplying by SECOND_MILLIS gives the epoch milliseconds the
        // formatters take.
        long timestamp = Long.parseLong(arrayList.get(i).get("add_date")) * SECOND_MILLIS;
        notify_time = getTime(timestamp);
        try {
            // Turns the 12-hour text into 24-hour time, e.g. "02:30 PM" becomes "14:30".
            timein24 = getTime24hr(notify_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date = getDate(timestamp);
        try {
            month = getMonth(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // date has the form monthName/dd/yyyy, so the split yields three parts. date_time becomes
        // short month, day, comma, year, "at", then the 24-hour time.
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();
        date_time = month + " " + separated[1] + ", " + separated[2] + " at " + timein24;

        // getTimeAgo falls back to date_time for older entries, so it is set after date_time is built
        tvAdddate.setText(getTimeAgo(Long.parseLong(arrayList.get(i).get("add_date"))));
        return view;
    }

    public static String date_time, notify_time, date, timein24, notify_time1, date1, month;

    /**
     * Formats epoch milliseconds as hh:mm a and returns "xx" if formatting throws.
     */
    private String getTime(long timeStamp) {
        String s="xx";
        try {
            DateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Writes the full English month name, day and year separated by slashes. getMonth and the
     * split in getView both rely on this shape.
     */
    private String getDate(long timeStamp) {
        String s="xx";
        try {
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Reparses the getTime text and reformats it as HH:mm. It throws ParseException if the text
     * does not match hh:mm a.
     */
    private String getTime24hr(String time) throws ParseException {
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }

    /**
     * Returns the first three characters of the month name in the default locale, e.g. September
     * gives Sep.
     */
    private static String getMonth(String date) throws android.net.ParseException, ParseException {
        // getDate writes English month names, as this parse expects.
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Picks the text by age: under 1 minute "just now", under 2 "a minute ago", under 50 "N
     * minutes ago", under 90 "an hour ago", under a day whole hours, under two days "yesterday",
     * otherwise date_time. A future or non-positive time returns null.
     */
    public static String getTimeAgo(long time) {
        // Any value below 1000000000000 is taken as seconds, e.g. 1,500,000,000 becomes
        // 1,500,000,000,000 milliseconds.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String s;
        if (diff < MINUTE_MILLIS) {
            s = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            s = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            s = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            s = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Only diffs from 90 minutes up reach here, so the whole hours are at least 1. For
            // example, 100 minutes truncates to 1 and reads "an hour ago", while 150 minutes gives
            // "2 hours ago".
            if (diff / HOUR_MILLIS == 1) {
                s = "an hour ago";
            } else {
                s = diff / HOUR_MILLIS + " hours ago";
            }
        } else if (diff < 48 * HOUR_MILLIS) {
            s = "yesterday";
        } else {
            s = date_time;
        }
        return s;
    }
}
