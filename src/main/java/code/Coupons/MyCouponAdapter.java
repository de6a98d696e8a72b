/*
 * Abstract list adapter that renders coupon rows from string maps and passes accept and reject
 * taps to subclasses, together with the row id stored in the tapped view's tag. Each row shows
 * customer details, description, worth value, city and state, a remote image, status-dependent
 * controls and a relative add time. The add time is built in several steps that write static
 * fields shared by all instances: seconds are turned into milliseconds, formatted as a 12-hour
 * time and a full English date, and then reshaped into a short month, day, year and 24-hour time
 * string. getTimeAgo returns phrases for recent entries and that shared string for older ones.
 */
package code.Coupons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public abstract class MyCouponAdapter extends BaseAdapter {
    /**
     * Both listeners are created once in the constructor and shared by every row; they read the
     * row id back from the clicked view's tag.
     */
    public View.OnClickListener acceptListener;
    public View.OnClickListener rejectListener;
    Context context;
    LayoutInflater inflter;
    ImageView imageProfile;
    TextView tvCustomerName, tvTeldebexNo, tvMobile, tvMerchantName;
    TextView tvAccept, tvReject, tvMoneyValue, tvAccepted,tvRejected;
    ArrayList<HashMap<String, String>> arrayList;
    Typeface typeface;
    TextView tvaddress,tvAdddate;
    LinearLayout llbtn;
    RelativeLayout rrAcceptReject;

    /**
     * Millisecond units used to turn the stored seconds into milliseconds and to bucket time
     * differences in getTimeAgo.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Static, so these hold the pieces of the last row formatted by any adapter instance;
     * getTimeAgo reads date_time from here.
     */
    public static String notify_time,timein24, notify_time1,date,date1,date_time,month;

    public MyCouponAdapter(Context applicationContext,
                               ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.rejectListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRejectClick(v, String.valueOf(v.getTag()));
            }
        };
        this.acceptListener =new View.OnClickListener() {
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
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing the passed view, so the
        // visibility set below always starts from the layout defaults.
        view = inflter.inflate(R.layout.my_coupon_list, null);
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), "Calibri.ttf");
        imageProfile = (ImageView) view.findViewById(R.id.imageProfile);
        tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvTeldebexNo = (TextView) view.findViewById(R.id.tvTeldebexNo);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        tvMerchantName = (TextView) view.findViewById(R.id.tvMerchantName);
        tvAccepted = (TextView) view.findViewById(R.id.tvAccepted);
        tvAccept = (TextView) view.findViewById(R.id.tvAccept);
        tvReject = (TextView) view.findViewById(R.id.tvReject);
        tvMoneyValue = (TextView) view.findViewById(R.id.tvMoneyValue);
        tvRejected = (TextView) view.findViewById(R.id.tvRejected);
        tvaddress= (TextView) view.findViewById(R.id.tvaddress);
        tvAdddate= (TextView) view.findViewById(R.id.tvAdddate);
        rrAcceptReject=(RelativeLayout) view.findViewById(R.id.rrAcceptReject);
        llbtn= view.findViewById(R.id.llbtn);
        tvCustomerName.setTypeface(typeface);
        tvTeldebexNo.setTypeface(typeface);
        tvMobile.setTypeface(typeface);
        tvMerchantName.setTypeface(typeface);
        tvAccepted.setTypeface(typeface);
        tvAccept.setTypeface(typeface);
        tvReject.setTypeface(typeface);
        tvMoneyValue.setTypeface(typeface);
        tvRejected.setTypeface(typeface);
        tvaddress.setTypeface(typeface);
       tvAdddate.setTypeface(typeface);
        tvCustomerName.setText(arrayList.get(i).get("customer_name"));
        tvTeldebexNo.setText(arrayList.get(i).get("customer_oxdisno"));
        tvMobile.setText(arrayList.get(i).get("mobile"));
        tvMerchantName.setText(arrayList.get(i).get("description"));
        tvMoneyValue.setText(arrayList.get(i).get("worth_value"));

     // Shows the two ids joined by a comma, city first.
     tvaddress.setText(arrayList.get(i).get("city_id")+", "+arrayList.get(i).get("state_id"));

        // Status "1" shows the accept/reject buttons, "2" shows the accepted label, and any other
        // value shows the rejected label.
        String status = arrayList.get(i).get("status");
        if(status.equals("1"))
        {
           llbtn.setVisibility(View.VISIBLE);
        }
        else if (status.equals("2"))
        {
            rrAcceptReject.setVisibility(View.VISIBLE);
            tvAccepted.setVisibility(View.VISIBLE);
        }
        else
        {
            rrAcceptReject.setVisibility(View.VISIBLE);
            tvRejected.setVisibility(View.VISIBLE);
        }
        try {
            // Image loading errors are logged and the row is still returned without an image.
            Picasso.with(context)
                    .load(arrayList.get(i).get("image"))
                    .into(imageProfile);
        } catch (Exception e) {
            Log.e("PicassoException", e.toString());
        }

        // "add_date" holds seconds; for example, 1500000000 becomes 1500000000000 milliseconds.
        long timestamp =  Long.parseLong(arrayList.get(i).get("add_date"));
        timestamp = timestamp * SECOND_MILLIS;
        notify_time = getTime(timestamp);
        try {
            // Converts the 12-hour text back to 24-hour form, for example "03:45 PM" becomes
            // "15:45"; on a parse failure timein24 keeps its previous value.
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
        // The date pattern has slashes between month, day and year, so the split gives three parts
        // and the day and year are taken from positions 1 and 2.
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();

        // Produces "<short month> <day>, <year> at <HH:mm>".
        date_time = month+" "+separated[1]+", "+separated[2]+" at "+timein24;

        // getTimeAgo falls back to date_time for older entries, so it is set only after date_time is built
            tvAdddate.setText(getTimeAgo(Long.parseLong( arrayList.get(i).get("add_date"))));

        // These locals are separate lookups of the same views held in the fields above, used here
        // to attach the row id and listeners.
        TextView tvAccept = (TextView)view.findViewById(R.id.tvAccept);
        TextView tvReject  = (TextView)view.findViewById(R.id.tvReject);
        tvAccept.setTag(arrayList.get(i).get("id"));
        tvAccept.setOnClickListener(acceptListener);
        tvReject.setTag(arrayList.get(i).get("id"));
        tvReject.setOnClickListener(rejectListener);
        return view;
    }

    protected abstract void onRejectClick(View view, String tag);

    protected abstract void onAcceptClick(View view, String tag);

    /**
     * Formats in the default locale with a 12-hour clock and AM/PM marker; returns "xx" if
     * formatting fails.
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
     * Uses the English locale, so the full month name matches the English parser in getMonth.
     */
    private String getDate(long timeStamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }

    /**
     * Parses a "hh:mm a" string and reformats it with a 24-hour clock; a string that does not
     * match throws ParseException to the caller.
     */
    private String getTime24hr(String time) throws ParseException {
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = (date24Format.format(date12Format.parse(time)));
        Log.e("t", t);
        return t;
    }

    /**
     * Parses the full English date back into a Date, formats only the month name in the default
     * locale and keeps its first three characters, for example "September" becomes "Sep".
     */
    private static String getMonth(String date)
            throws android.net.ParseException, ParseException {
        String pattern = "MMMM/dd/yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        Date d = format.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }

    /**
     * Values below 10^12 are taken as seconds and scaled to milliseconds, so a call with
     * 1500000000 works like one with 1500000000000. Future or non-positive times return null.
     * Examples: 30 minutes gives "30 minutes ago", 70 minutes gives "an hour ago", 5 hours gives
     * "5 hours ago", and 30 hours gives "yesterday".
     */
    public static String getTimeAgo(long time) {
        if (time < 1000000000000L) {
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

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
            // Between 90 minutes and 2 hours the integer division gives 1, so this range also
            // reads "an hour ago".
            return diff / HOUR_MILLIS == 1 ? "an hour ago" : diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // At 48 hours or more the shared formatted date is returned, so it reflects whichever
            // row set date_time last.
            return date_time;
        }
    }
}
