/*
 * Builds one row per transaction map from the activity's history list, showing remark, receiver,
 * address, a signed amount and a relative time. getView inflates a new row on every call and fills
 * it from the map at that position. It formats add_date, in seconds, through getTime, getTime24hr,
 * getDate and getMonth into the static date_time, which getTimeAgo returns for entries two days
 * old or more. Because those formatting fields are static and shared, date_time for a row must be
 * computed before getTimeAgo is called for that row.
 */
package code.Payment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import code.common.Preferences;

import com.teldebex.megainfomatix.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PaymentHistoryAdapter extends BaseAdapter {

    /**
     * int is wide enough here: DAY_MILLIS is 86,400,000.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    ArrayList<HashMap<String, String>> arrayList;
    String points[];
    Context mcontext;
    /**
     * Static, so these values are shared by every adapter instance and overwritten on each getView
     * call.
     */
    public static String notify_time, notify_time1, date, timein24, month, date1,date_time;
    private static LayoutInflater inflater = null;

    public PaymentHistoryAdapter(Context context, ArrayList<HashMap<String, String>> setAll) {
        mcontext = context;
        arrayList = setAll;
        inflater = (LayoutInflater) mcontext.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so a fresh row and a fresh Holder are built on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reference to the views are declared
        Holder holder = new Holder();
        View rowView;

        // Reference fro View are assigned according to their ID
        rowView = inflater.inflate(R.layout.payment_history_list, null);
        holder.tvPointsList = (TextView) rowView.findViewById(R.id.tvPoints);
        holder.tvtime = (TextView) rowView.findViewById(R.id.tvTimeago);
        holder.tvAmount = (TextView) rowView.findViewById(R.id.tvAmount);
        holder.tvTeldebexNo = (TextView) rowView.findViewById(R.id.tvTeldebexNo);
        holder.tvReceiver = (TextView) rowView.findViewById(R.id.tvReceiver);
        holder.tvAddress = (TextView) rowView.findViewById(R.id.tvAddress);

        // Objects are created here
        holder.pref = new Preferences(mcontext);

        // Fonts are set here
        holder.typeface = Typeface.createFromAsset(rowView.getContext().getAssets(), "Calibri.ttf");

        holder.tvPointsList.setTypeface(holder.typeface);
        holder.tvtime.setTypeface(holder.typeface);
        holder.tvAmount.setTypeface(holder.typeface);
        holder.tvTeldebexNo.setTypeface(holder.typeface);
        holder.tvReceiver.setTypeface(holder.typeface);
        holder.tvAddress.setTypeface(holder.typeface);

        // The remark is trimmed, so a remark made only of spaces also hides the view.
        if (arrayList.get(position).get("remark").trim().equals("")) {
            holder.tvPointsList.setVisibility(View.GONE);
        } else {
            holder.tvPointsList.setText(arrayList.get(position).get("remark"));
        }

        holder.tvTeldebexNo.setText(arrayList.get(position).get("receiver_no"));
        holder.tvAddress.setText(arrayList.get(position).get("area") + "," + arrayList.get(position).get("city") + "," + arrayList.get(position).get("state"));

        // A receiver named "Admin" is shown as "PlusCard" with its address and number hidden.
        // Otherwise a non-blank StoreName is shown in preference to receiver_name.
        if (arrayList.get(position).get("receiver_name").equals("Admin")) {
            holder.tvAddress.setVisibility(View.GONE);
            holder.tvTeldebexNo.setVisibility(View.GONE);
            holder.tvReceiver.setText("PlusCard");
        } else {
            if (arrayList.get(position).get("StoreName").trim().equals("")) {
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvReceiver.setText(arrayList.get(position).get("receiver_name"));
            } else {
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvReceiver.setText(arrayList.get(position).get("StoreName"));
            }
        }

        // Type "1" gets a minus sign and type "2" a plus sign. Any other type leaves tvAmount with
        // the text from the layout.
        if (arrayList.get(position).get("type").equals("1")) {
            holder.tvAmount.setText("PC: -" + arrayList.get(position).get("payable_value"));
        } else if (arrayList.get(position).get("type").equals("2")) {
            holder.tvAmount.setText("PC:  +" + arrayList.get(position).get("payable_value"));
        }

        // add_date is in seconds. For example, 1700000000 becomes 1,700,000,000,000 ms. A
        // non-numeric value throws NumberFormatException out of getView.
        long timestamp = Long.parseLong(arrayList.get(position).get("add_date")) * SECOND_MILLIS;

        notify_time = getTime(timestamp);

        try {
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

        // getDate returns "MMMM/dd/yyyy", so the split gives the month name, day and year.
        // date_time combines the first three letters of the month, the day, the year and the HH:mm
        // time.
        String date_run[] = date.split("/");
        date_run[0] = date_run[0].trim();
        date_run[1] = date_run[1].trim();
        date_run[2] = date_run[2].trim();
        date_time = month + " " + date_run[1] + ", " + date_run[2] + " at " + timein24;

        // date_time of this row is used by getTimeAgo for older entries
        holder.tvtime.setText(getTimeAgo(Long.parseLong(arrayList.get(position).get("add_date"))));

        return rowView;
    }
    // Get Time in 12hrs
    private String getTime(long timeStamp) {

        try {
            DateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }
    // Get Date
    private String getDate(long timeStamp) {

        try {
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }
    // Convert 12hrs to 24hrs
    private String getTime24hr(String time) throws ParseException {

        // Parses the 12-hour text back with the default locale and formats it as HH:mm. A text
        // that does not parse, such as "xx", throws ParseException, which getView catches.
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }
    // Get Month Name
    private static String getMonth(String date) throws android.net.ParseException, ParseException {

        // Parses the English date back and keeps the first three letters of the month name
        // formatted in the default locale.
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }

    // Get Time Ago
    public static String getTimeAgo(long time) {
        // Values below 10^12 are treated as seconds. getView passes the raw seconds, for example
        // 1700000000, which is below that limit and so is multiplied by 1000.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // A future or non-positive time returns null, and setText(null) shows empty text.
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
            long value = diff / HOUR_MILLIS;
            if (value == 1) {
                return "an hour ago";
            } else {
                return diff / HOUR_MILLIS + " hours ago";
            }
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // Returns the date_time that getView just computed for this row, since the static
            // field holds the most recent row's value.
            return date_time;
        }
    }
    /**
     * A plain field bundle. It is created on every getView call and is never stored on the row
     * with setTag.
     */
    public class Holder {
        TextView tvPointsList, tvReceiver, tvAddress, tvTeldebexNo, tvtime, tvAmount;
        Preferences pref;
        Typeface typeface;
    }
}
