/*
 * Builds each row of a customer list from a list of string maps, showing the name, a number field,
 * the mobile number, a relative "added" time and a Picasso-loaded photo that opens full screen
 * when tapped. getView formats the row's add_date (in seconds) into shared static strings: long
 * date, 12-hour time, 24-hour time, month abbreviation, date_time and day. Only after that does it
 * call getTimeAgo, which returns date_time for entries older than 48 hours, so those statics
 * describe the row being drawn. getTimeAgo also writes through the static pref that getView
 * creates, so getView must have run at least once before getTimeAgo reaches that branch.
 */
package code.Customer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.Preferences;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CustomerListAdapter extends BaseAdapter {
    Context mcontext;
    /**
     * Each map is one customer; the keys read are name, mobile, add_date, image and the customer
     * number key.
     */
    ArrayList<HashMap<String, String>> customerList;
    ImageView img;
    private static LayoutInflater inflater = null;
    TextView tvCustomerName,tvEmail,tvDob,tvDate;
    Typeface typeface;
    RelativeLayout rlFilter;
    static Preferences pref;

    public CustomerListAdapter(Context context, ArrayList<HashMap<String,String>> customerList) {
        mcontext=context;
        this.customerList = customerList;
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    ProgressBar progressBar;
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final View rowView;

        // Each call inflates a new row and looks up its views again, so the view fields above
        // always point at the last row built.
        rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_list_detail, null);

        typeface = Typeface.createFromAsset(rowView.getContext().getAssets(), "Calibri.ttf");

        tvCustomerName = (TextView)rowView.findViewById(R.id.tvCustomerName);
        tvEmail= (TextView)rowView.findViewById(R.id.tvEmail);
        tvDob= (TextView)rowView.findViewById(R.id.tvDate);
        tvDate= (TextView)rowView.findViewById(R.id.tvAdddate);
        img =(ImageView)rowView.findViewById(R.id.image);
        pref=new Preferences(mcontext);
        tvCustomerName.setTypeface(typeface);
        tvEmail.setTypeface(typeface);
        tvDate.setTypeface(typeface);
        tvDob.setTypeface(typeface);


        tvCustomerName.setText(customerList.get(position).get("name"));
        tvEmail.setText(customerList.get(position).get("customer_teldebex_no"));
        tvDob.setText(customerList.get(position).get("mobile"));
        // add_date is Unix seconds; multiplying by 1000 gives milliseconds, e.g. 1,000,000,000 s
        // becomes 1,000,000,000,000 ms.
        long num= Long.parseLong(customerList.get(position).get("add_date"));
        long val=num*SECOND_MILLIS;
        notify_time = getTime(val);
        date=getDate(val);
        // day joins the long date and the 12-hour time, e.g. "September/05/yyyy 02:30 PM";
        // getTimeAgo saves it under "date" in preferences.
        day=date+" "+notify_time;
        Log.v("oxdisnative#",day);

        try {

            // On a ParseException, timein24 keeps whatever value an earlier row left in it.
            timein24=getTime24hr(notify_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            month=getMonth(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // date has the form month-name/day/year, so the three parts are month, day and year;
        // date_time then becomes e.g. "Sep 05, yyyy at 14:30".
        String [] separated = date.split("/");
        separated[0] = separated[0].trim();
        separated[1] = separated[1].trim();
        separated[2] = separated[2].trim();
        final String image =  customerList.get(position).get("image");
        date_time =month+" "+separated[1]+", "+separated[2]+" at "+timein24;
        // An empty image string is passed as null rather than as an empty path, and the callback
        // hides progressBar only when it is non-null.
        Picasso.with(mcontext).load(image.isEmpty() ? null : image).into(img,
                new ImageLoadedCallback(progressBar) {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        // Passes the raw seconds value; getTimeAgo converts it to milliseconds itself.
        tvDate.setText(getTimeAgo(Long.parseLong(customerList.get(position).get("add_date"))));

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens a translucent, title-less dialog that fills the window and is
                // anchored top-centre with blur cleared, showing the same image; tapping outside
                // dismisses it, and any Picasso exception is ignored.
                dialog1 = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.customer_image_layout);
                Window window = dialog1.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                dialog1.show();
                ImageView img = (ImageView) dialog1.findViewById(R.id.imgDisplay);
                try {
                    Picasso.with(mcontext).load(image.isEmpty() ? null : image).into(img);
                } catch (Exception e) {
                }
                dialog1.show();
                dialog1.setCanceledOnTouchOutside(true);

            }
        });

        return rowView;
    }

    private String getTime(long timeStamp){

        try{
            // The pattern uses the default locale, matching the parser in getTime24hr; any
            // exception yields "xx".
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
            // English month names keep this string parsable by getMonth, which uses the same
            // pattern and locale.
            DateFormat sdf = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH);
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }

    private String getTime24hr(String time) throws ParseException {
        final SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        final SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");
        // Reparses the 12-hour text into 24-hour form, e.g. "02:30 PM" becomes "14:30".
        String t=date24Format.format(date12Format.parse(time));
        Log.e("t",t);
        return t;
    }
    private static String getMonth(String date) throws android.net.ParseException, ParseException {
        Date d = new SimpleDateFormat("MMMM/dd/yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Keeps the first three letters of the full month name, e.g. "September" becomes "Sep".
        String month_name = new SimpleDateFormat("MMMM").format(cal.getTime()).substring(0, 3);
        return month_name;
    }
    /**
     * These are shared by all rows, and each getView call overwrites them.
     */
    public static String notify_time,notify_time1,month,date,date1,date_time,timein24;
    static String day;

    /**
     * Both callbacks do nothing here; the anonymous subclass in getView overrides onSuccess.
     */
    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    }
    Dialog dialog1;
    private static final int SECOND_MILLIS = 1000;
    /**
     * That gives 60,000 ms per minute, 3,600,000 per hour and 86,400,000 per day, all of which fit
     * in an int.
     */
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values below 10^12 are treated as seconds, e.g. 1,700,000,000 becomes 1,700,000,000,000
        // ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null, which leaves the TextView empty.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Worked cases: 30 s gives "just now", 90 s "a minute ago", 12 min "12 minutes ago", 75
        // min "an hour ago", 130 min "2 hours ago" by integer division, and 30 h "yesterday".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Between 90 and 119 minutes, integer division gives 1, so this branch also returns
            // "an hour ago".
            return (diff / HOUR_MILLIS)==1 ? "an hour ago":(diff / HOUR_MILLIS) + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {

            // For anything older than 48 hours, saves day under "date" and returns date_time, both
            // set by the getView call in progress; pref stays null until getView has run.
            pref.set("date",day);
            pref.commit();
            Log.v("12345689",pref.get("date"));
            return date_time;

        }
    }

}
