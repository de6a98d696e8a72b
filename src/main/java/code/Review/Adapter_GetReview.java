/*
 * Turns review maps (sender number, comment, sender name, rating, add_date in epoch seconds) into
 * list rows whose time label is relative for recent reviews and a full date for older ones. For
 * each row, getView first builds the static date_time through getTime, getTime24hr, getDate and
 * getMonth, then calls getTimeAgo, which falls back to that same static value for reviews two days
 * old or more. The two steps must run in that order on every row.
 */
package code.Review;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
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

/**
 * Adapter_GetReview.java adapter for the comment get
 */
public class Adapter_GetReview extends BaseAdapter {
    TextView tvComment,tvTeldebexNo,tvtime,tvSender;
    RatingBar ratingBar;
    Typeface typeface;


    Context mcontext;
    ArrayList<HashMap<String, String>> commentDetail;
    /**
     * Static, so each construction replaces the inflater shared by all instances of the adapter.
     */
    private static LayoutInflater inflater = null;

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Scratch values written by getView for the row being bound; being static, they hold the last
     * row's values and are shared by every adapter instance.
     */
    public static String notify_time, notify_time1;
    public static String timein24;
    public static String date, date1;
    public static String month;
    public static String date_time;

    public Adapter_GetReview(Context context, ArrayList<HashMap<String, String>> comment ) {
        mcontext = context;
        commentDetail = comment;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return commentDetail.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View rowView = inflater.inflate(R.layout.list_get_review, null);

        tvComment = (TextView) rowView.findViewById(R.id.tvComment);
        tvTeldebexNo = (TextView) rowView.findViewById(R.id.tvTeldebexNo);
        tvtime = (TextView) rowView.findViewById(R.id.tvTimeago);
        tvSender = (TextView) rowView.findViewById(R.id.tvStoreName);
        typeface = Typeface.createFromAsset(rowView.getContext().getAssets(), "Calibri.ttf");
        ratingBar = (RatingBar) rowView.findViewById(R.id.Rating);


        tvComment.setTypeface(typeface);
        tvTeldebexNo.setTypeface(typeface);
        tvtime.setTypeface(typeface);
        tvSender.setTypeface(typeface);

        tvTeldebexNo.setText("("+commentDetail.get(i).get("sender_oxdisno")+")");
        tvComment.setText(commentDetail.get(i).get("coment"));
        tvSender.setText(commentDetail.get(i).get("SenderName"));

        // The parser stores a JSON null as the text "null", which maps to zero stars here; any
        // other value must parse as a float or Float.parseFloat throws.
        if (commentDetail.get(i).get("rating").equals("null")){
            ratingBar.setRating(0);
        }else {
            ratingBar.setRating(Float.parseFloat(commentDetail.get(i).get("rating")));
        }

        // add_date is in epoch seconds; scaling by 1000 gives the milliseconds that Date expects.
        long timestamp = Long.parseLong(commentDetail.get(i).get("add_date")) * SECOND_MILLIS;
        Adapter_GetReview.notify_time = getTime(timestamp);
        try {
            // Converts the 12-hour text to 24-hour, e.g. "01:05 PM" becomes "13:05"; if parsing
            // throws, timein24 keeps whatever value the previous row left.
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

        // Relies on getDate's month/day/year layout, where parts 1 and 2 are day and year, so day
        // 07 and time 13:05 give "<three-letter month> 07, <year> at 13:05".
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();
        date_time = month + " " + separated[1] + ", " + separated[2] + " at " + timein24;

        // set after date_time so older reviews show their own date
        tvtime.setText(getTimeAgo(Long.parseLong(commentDetail.get(i).get("add_date"))));

        return rowView;
    }

    private String getTime(long timeStamp) {
        // Returned unchanged if formatting throws; getDate uses the same fallback.
        String s = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        } catch (Exception e) {
        }
        return s;
    }

    private String getDate(long timeStamp) {
        String s = "xx";
        try {
            // English month names, so getMonth, which parses with the same pattern and locale, can
            // read the text back.
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);

        } catch (Exception e) {
        }
        return s;
    }

    private String getTime24hr(String time) throws ParseException {
        final String OLD_FORMAT = "hh:mm a";
        final String NEW_FORMAT = "HH:mm";
        // Both formats use the default locale, so the AM/PM marker getTime wrote is the one parsed
        // here.
        SimpleDateFormat date12Format = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat date24Format = new SimpleDateFormat(NEW_FORMAT);
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }

    //checks which month
    private static String getMonth(String date) throws android.net.ParseException, ParseException {
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Reformats the month in the default locale and keeps its first three letters as the short
        // name.
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }

    public static String getTimeAgo(long time) {
        // getView passes the raw add_date seconds, so those values take this branch.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null instead of a label.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String s;
        // Worked bands: 45 minutes gives "45 minutes ago", 70 minutes "an hour ago", 100 minutes
        // still "an hour ago" because 100/60 floors to 1, 150 minutes "2 hours ago", and anything
        // from 24 up to 48 hours "yesterday".
        if (diff < MINUTE_MILLIS) {
            s = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            s = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            s = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            s = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            if (diff / HOUR_MILLIS == 1) {
                s = "an hour ago";
            } else {
                s = diff / HOUR_MILLIS + " hours ago";
            }
        } else if (diff < 48 * HOUR_MILLIS) {
            s = "yesterday";
        } else {
            // Two days or more returns the static date_time, which holds the formatted date of
            // whichever row getView prepared last.
            s = date_time;
        }

        return s;
    }


}
