/*
 * Shows one enquiry's query, answer and time, taken from the fragment arguments. add_date is
 * formatted the same way as in the list rows: first into a static absolute date_time, then into a
 * relative time from getTimeAgo, which returns date_time for entries two or more days old. The
 * back key always returns to EnquiryList.
 */
package code.Enquiry;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EnquiryDetail extends Fragment {

    View rootView;
    TextView tv_answer, tv_title, tv_time;
    /**
     * These are static, so all instances share them and each onCreateView overwrites them.
     * getTimeAgo reads date_time from here.
     */
    public static String date_time, notify_time, date, timein24, notify_time1, date1, month;
    Typeface typeface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.enquiry_detail, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        loadFragment(new EnquiryList());
                        return true;
                    }
                }
                return false;
            }
        });
        // The arguments must be set and must hold query, add_date and answers. add_date must be
        // epoch seconds as text, or parseLong throws.
        String query = getArguments().getString("query");
        String add_date = getArguments().getString("add_date");
        String answers = getArguments().getString("answers");
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_answer = (TextView) rootView.findViewById(R.id.tv_answer);

        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");
        tv_title.setTypeface(typeface);
        tv_time.setTypeface(typeface);
        tv_answer.setTypeface(typeface);


        tv_title.setText(query);

        // The answer is shown exactly as given, so an empty one leaves the view blank.
        tv_answer.setText(answers);

        long timestamp = Long.parseLong(add_date) * SECOND_MILLIS;
        notify_time = getTime(timestamp);
        try {
            // For example, "02:30 PM" becomes "14:30". On a parse failure, timein24 keeps its
            // previous static value.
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
        // date is monthName/dd/yyyy, so parts 1 and 2 are the day and the year. date_time becomes
        // short month, day, comma, year, "at", then the 24-hour time.
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();
        date_time = month + " " + separated[1] + ", " + separated[2] + " at " + timein24;

        // getTimeAgo falls back to date_time for older entries, so it is set after date_time is built
        tv_time.setText(getTimeAgo(Long.parseLong(add_date)));

        return rootView;
    }

    /**
     * Replaces the contents of the R.id.frame container; the commit is queued for the host to run.
     */
    private void loadFragment(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }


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
     * Writes the full English month name, day and year separated by slashes, the shape that
     * getMonth parses and onCreateView splits.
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
     * Converts the getTime text to HH:mm. It throws ParseException when the text does not match
     * hh:mm a.
     */
    private String getTime24hr(String time) throws ParseException {
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }

    /**
     * Gives the first three characters of the month name in the default locale, e.g. September
     * becomes Sep.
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
     * Under a minute gives "just now", under 2 minutes "a minute ago", under 50 "N minutes ago",
     * under 90 "an hour ago", under a day whole hours, under two days "yesterday", otherwise
     * date_time. A future or non-positive time gives null.
     */
    public static String getTimeAgo(long time) {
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
            // Diffs from 90 minutes to a day land here, so the whole hours are at least 1. For
            // example, 100 minutes reads "an hour ago" and 150 minutes reads "2 hours ago".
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
