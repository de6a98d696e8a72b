/*
 * Turns each notification map into a row showing its message and a relative time, and passes row
 * clicks to onNotificationClick with the row position as a string. getView converts add_date from
 * seconds to milliseconds and builds an absolute text into the static date_time. getTimeAgo then
 * picks a relative phrase, or falls back to that text for items older than two days. Because
 * date_time is filled before getTimeAgo runs, the fallback describes the row being drawn.
 */
package code.main;

import android.content.Context;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Abstract list adapter; subclasses decide what a row click does through onNotificationClick.
 */
public abstract class  NotificationAdapter extends BaseAdapter {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public TextView name,tvDate;
    Context mcontext;
    ArrayList<HashMap<String,String>> notificationDetail;
    ImageView image,imageStatus;
 /**
  * These fields are shared by all instances and rows. Each getView call overwrites them, and
  * getTimeAgo reads date_time.
  */
 public static String notify_time,notify_time1,date,date1,timein24,month,date_time;
    public  View.OnClickListener rowListener;
    RelativeLayout rl1;

    LinearLayout llNotification;



    private static LayoutInflater inflater = null;


    public NotificationAdapter(Context context, ArrayList<HashMap<String,String>> notificationDetail) {

        mcontext = context;
        this.notificationDetail=notificationDetail;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One listener serves every row. A row's tag holds its position, so tag 3 is passed on as
        // "3".
        rowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationClick(v,String.valueOf(v.getTag()));
            }
        };


    }

    @Override
    public int getCount() {
        return notificationDetail.size();
    }

    @Override
    public Object getItem(int i) {
        return notificationDetail.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled view passed in is ignored.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list, null);
         name=(TextView)view.findViewById(R.id.tvText);
        tvDate=(TextView)view.findViewById(R.id.tvDate);
        image=(ImageView)view.findViewById(R.id.image);
        imageStatus=(ImageView)view.findViewById(R.id.imageStatus);
        String s=notificationDetail.get(position).get("type");
        name.setText(notificationDetail.get(position).get("message"));

        llNotification=(LinearLayout)view.findViewById(R.id.llNotification);

        // add_date must parse as a long; a non-numeric value throws NumberFormatException.
        long timeStamp =Long.parseLong(notificationDetail.get(position).get("add_date"));
        timeStamp=timeStamp*SECOND_MILLIS;
        notify_time=getTime(timeStamp);

        try {
            timein24=getTime24hr(notify_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        date=getDate(timeStamp);
        try {
            month= getMonth(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // date is "MMMM/dd/yyyy": split into month, day and year
        String[] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();

        // Produces the month abbreviation, the day, a comma, the year, "at" and the HH:mm time.
        date_time=month+" "+separated[1]+", "+separated[2]+" at "+timein24;
        // The raw seconds value is passed here; getTimeAgo multiplies it by 1000 because it is
        // below 1000000000000.
        tvDate.setText(getTimeAgo(Long.parseLong(notificationDetail.get(position).get("add_date"))));
        llNotification.setTag(position);
        llNotification.setOnClickListener(rowListener);

            return view;

    }

    private String getTime(long timeStamp){

        try{
            DateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }
    private String getDate(long timeStamp){

        try{
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }

    /**
     * Converts the 12-hour text from getTime back into 24-hour form, so "03:45 PM" becomes
     * "15:45".
     */
    private  String getTime24hr(String time) throws ParseException {
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        String t = date24Format.format(date12Format.parse(time));
        Log.e("t", t);
        return t;
    }
    private  static String getMonth(String date) throws android.net.ParseException, ParseException {
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Keeps the first three letters of the full month name, so "September" gives "Sep".
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0,3);
        return month_name;
    }

    public static String getTimeAgo(long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Examples: 30 s gives "just now", 30 min gives "30 minutes ago" and 70 min gives "an hour
        // ago". At 100 min the whole-hour count is 1, so it also gives "an hour ago". 5 h gives "5
        // hours ago", 30 h gives "yesterday" and 3 days gives date_time.
        return diff < MINUTE_MILLIS ?"just now":diff < 2 * MINUTE_MILLIS ?"a minute ago" :diff < 50 * MINUTE_MILLIS ?(diff / MINUTE_MILLIS) + " minutes ago" :diff< 90 * MINUTE_MILLIS ?
                "an hour ago" :diff <24* HOUR_MILLIS ?(diff / HOUR_MILLIS==1)?"an hour ago": + (diff / HOUR_MILLIS) + " hours ago" :diff < 48 * HOUR_MILLIS ?
                "yesterday" : date_time;
    }
    /**
     * s is the clicked row's position written as a decimal string.
     */
    protected  abstract void onNotificationClick(View v,String s);
}
