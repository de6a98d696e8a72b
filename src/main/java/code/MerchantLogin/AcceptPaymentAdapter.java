/*
 * Renders payment request rows with the sender's name, number, amount, city and state, then shows
 * either accept/reject buttons or an accepted or rejected marker depending on status. Accept and
 * reject clicks go through two listeners built once in the constructor and shared by every row.
 * Each button carries its row position as a tag, which reaches the subclass's abstract handler as
 * a string. Each row's add_date, in seconds, becomes a relative age label. For older entries it
 * falls back to a full date string that getView stores in a static field just before.
 */
package code.MerchantLogin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Lists payment requests, and subclasses decide what accept and reject do. Each row map needs
 * name, senderTeldebex, payable_value, city_id, state_id, status and add_date.
 */
public abstract class AcceptPaymentAdapter extends BaseAdapter {

    /**
     * Millisecond units used by getTimeAgo's thresholds and to scale add_date from seconds.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    LinearLayout llbtn;
    /**
     * Static, so it is shared by every instance and rewritten on each getView call. getTimeAgo
     * returns it for ages of 48 hours or more, so it must be built for the current row before
     * getTimeAgo runs.
     */
    public static String date_time;
    TextView tvAccept, tvReject;
    RelativeLayout rrAcceptReject;
    public static String notify_time;
    public static String notify_time1;
    public static String date;
    public static String date1;
    TextView tvTeldebexNo;
    TextView tvName, tvAccepted, tvMoneyValue, tvRejected, tvAdddate, tvaddress;
    public static String month;
    public static String timein24;
    LayoutInflater inflter;
    public View.OnClickListener rejectListener;
    Context context;
    public View.OnClickListener acceptListener;
    Typeface typeface;
    ArrayList<HashMap<String, String>> arrayList;


    public AcceptPaymentAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));

        // Both listeners are created once and reused for every row; only the view's tag tells
        // which row was clicked.
        rejectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // String.valueOf turns the Integer tag into text, so position 3 arrives as "3"; a
                // handler that needs an index must parse it.
                onRejectClick(v, String.valueOf(v.getTag()));

            }
        };

        acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onAcceptClick(v, String.valueOf(v.getTag()));

            }
        };


    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflter.inflate(R.layout.acceptpayment, null);
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), "Calibri.ttf");
        tvTeldebexNo = (TextView) view.findViewById(R.id.tvTeldebexNo);
        tvAccepted = (TextView) view.findViewById(R.id.tvAccepted);
        tvAccept = (TextView) view.findViewById(R.id.tvAccept);
        tvReject = (TextView) view.findViewById(R.id.tvReject);
        tvMoneyValue = (TextView) view.findViewById(R.id.tvMoneyValue);
        tvRejected = (TextView) view.findViewById(R.id.tvRejected);
        tvAdddate = (TextView) view.findViewById(R.id.tvAdddate);
        tvaddress=(TextView)view.findViewById(R.id.tvaddress);
        tvName = (TextView) view.findViewById(R.id.tvMerchantName);
        rrAcceptReject = (RelativeLayout) view.findViewById(R.id.rrAcceptReject);
        llbtn = (LinearLayout) view.findViewById(R.id.llbtn);

        tvTeldebexNo.setTypeface(typeface);
        tvAccepted.setTypeface(typeface);
        tvAccept.setTypeface(typeface);
        tvReject.setTypeface(typeface);
        tvMoneyValue.setTypeface(typeface);
        tvRejected.setTypeface(typeface);
        tvAdddate.setTypeface(typeface);

        Log.v("567655", arrayList.get(position).get("senderTeldebex"));

        tvName.setText(arrayList.get(position).get("name"));
        tvTeldebexNo.setText(arrayList.get(position).get("senderTeldebex"));
        tvMoneyValue.setText(arrayList.get(position).get("payable_value"));

        tvaddress.setText(arrayList.get(position).get("city_id")+", "+ arrayList.get(position).get("state_id"));


        final String status = arrayList.get(position).get("status");
        // status must not be null. "1" shows the button bar, "2" shows the accepted marker, and
        // any other value shows the rejected marker.
        if (status.equals("1")) {
            llbtn.setVisibility(View.VISIBLE);
        } else if (status.equals("2")) {
            rrAcceptReject.setVisibility(View.VISIBLE);
            tvAccepted.setVisibility(View.VISIBLE);
        } else {
            rrAcceptReject.setVisibility(View.VISIBLE);
            tvRejected.setVisibility(View.VISIBLE);
        }

        // add_date is parsed as seconds and scaled to milliseconds, so 1,000 becomes 1,000,000. A
        // non-numeric value throws NumberFormatException.
        long timeInMillis = Long.parseLong(arrayList.get(position).get("add_date"));
        timeInMillis = timeInMillis * SECOND_MILLIS;
        notify_time = getTime(timeInMillis);
        try {
            // Converts the 12-hour text to 24-hour form, so "02:30 PM" becomes "14:30". If parsing
            // fails, timein24 keeps the value from the previous row.
            timein24 = getTime24hr(notify_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        date = getDate(timeInMillis);
        try {
            month = getMonth(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The date string is month name/day/year, so splitting on "/" yields three parts.
        // date_time then reads like "Mar 05, <year> at 14:30".
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();
        date_time = month + " " + separated[1] + ", " + separated[2] + " at " + timein24;

        // set after date_time is built, since older entries fall back to it
        tvAdddate.setText(getTimeAgo(Long.parseLong(arrayList.get(position).get("add_date"))));

        // Looks up the same views as the fields above into locals. The tag set here is what the
        // shared listeners forward.
        TextView tvAccept = (TextView) view.findViewById(R.id.tvAccept);
        TextView tvReject = (TextView) view.findViewById(R.id.tvReject);
        tvAccept.setTag(position);
        tvAccept.setOnClickListener(acceptListener);
        tvReject.setTag(position);
        tvReject.setOnClickListener(rejectListener);

        return view;
    }

    /**
     * Formats in the default locale and time zone, and returns "xx" on any exception.
     */
    private String getTime(long timeStamp) {

        try {
            DateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }

    /**
     * The month name is forced to English so that getMonth's English parse of this string
     * succeeds.
     */
    private String getDate(long timeStamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate).toString();
        } catch (Exception ex) {
            return "xx";
        }
    }

    private String getTime24hr(String time) throws ParseException {
        final SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        final SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }

    private static String getMonth(String date) throws android.net.ParseException, ParseException {
        // Parses the English date back and keeps the first three characters of the month name in
        // the default locale, so March gives "Mar".
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }

    protected abstract void onRejectClick(View view, String tag);

    protected abstract void onAcceptClick(View view, String tag);

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, which is how getView passes add_date. A
        // millisecond value is left unchanged.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null.
        if (time > now || time <= 0) {
            return null;
        }

        // For example, a diff of 75 minutes hits the under-90-minute branch and gives "an hour
        // ago". A diff of 100 minutes gives 100/60 = 1, so also "an hour ago". Five hours gives "5
        // hours ago", 30 hours gives "yesterday", and 3 days returns date_time.
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            if (diff / HOUR_MILLIS == 1) {
                return "an hour ago";
            } else {
                return diff / HOUR_MILLIS + " hours ago";
            }
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return date_time;
        }
    }
}
