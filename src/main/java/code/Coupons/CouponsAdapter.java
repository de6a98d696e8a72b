/*
 * Adapter that turns each coupon map in the list it is given into a row with store name, coupon
 * name, worth value and logo, plus a used marker for some statuses. It reads the caller's list
 * directly, so rows the fragment appends appear after notifyDataSetChanged. Each call to getView
 * inflates a new row and sets the typeface on that row's text views.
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
import android.widget.TextView;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponsAdapter extends BaseAdapter {

    TextView tvDescription,tvName,tvDiscount;
    Context context;
    ImageView icon,ivUsed;
    Typeface typeface;
    ArrayList<HashMap<String, String>> arrayList;
    LayoutInflater inflter;

    public CouponsAdapter(Context applicationContext,ArrayList<HashMap<String, String>> arrayList) {
        this.context = applicationContext;
        this.arrayList=arrayList;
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.coupons_list_row, null);
        // The Calibri typeface is loaded from assets for every row and applied to the three text
        // views below.
        typeface= Typeface.createFromAsset(view.getContext().getAssets(),
                "Calibri.ttf");
        icon = (ImageView) view.findViewById(R.id.image);
        ivUsed = (ImageView) view.findViewById(R.id.ivUsed);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvDiscount= (TextView) view.findViewById(R.id.tvDiscount);
        tvName.setTypeface(typeface);
        tvDescription.setTypeface(typeface);
        tvDiscount.setTypeface(typeface);
        tvName.setText(arrayList.get(i).get("store_name"));
        tvDescription.setText(arrayList.get(i).get("name"));
        tvDiscount.setText(arrayList.get(i).get("worth_value"));

        // The marker shows when coupon_status is "1" or "2" and is hidden for any other value.
        // Each map must contain coupon_status, because a missing entry makes the equals call fail.
        if(arrayList.get(i).get("coupon_status").equals("1")||arrayList.get(i).get("coupon_status").equals("2")){
            ivUsed.setVisibility(View.VISIBLE);

        }else{
            ivUsed.setVisibility(View.GONE);
        }

        // If Picasso throws while starting the load, for example on an empty path, the exception
        // is logged and the row is returned without a logo.
        try{
            Picasso.with(context).load(arrayList.get(i).get("logo")).into(icon);
        }catch (Exception e){
            Log.e("PicassoException", e.toString());
        }


        return view;
    }

}
