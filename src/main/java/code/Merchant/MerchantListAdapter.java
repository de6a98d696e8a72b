/*
 * Fills a list view with one row per merchant map, showing its store_name, category_id and
 * discount_percent in a Calibri typeface loaded from assets. Each row also loads the map's image
 * URL through Picasso. getCount and getItem both read the merchant list passed to the constructor.
 * A progress bar in each row is hidden once Picasso reports a successful load.
 */
package code.Merchant;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    Context mcontext;
    ArrayList<HashMap<String, String>> merchantDetail;
    ArrayList<String> imageDetail;
    Typeface typeface;
    ImageView img;
    TextView tvPartner, tvCategory, tvDiscount;
    ProgressBar progressBar;
    RelativeLayout rlFilter;

    public MerchantListAdapter(Context context, ArrayList<HashMap<String, String>> merchants,
                               ArrayList<String> images) {

        mcontext = context;
        merchantDetail = merchants;
        imageDetail = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return merchantDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return merchantDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, and points the adapter's
     * view fields at that row's children. Those fields therefore always refer to the row built
     * most recently.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_list, null);
        tvPartner = (TextView) vi.findViewById(R.id.tvName);
        tvCategory = (TextView) vi.findViewById(R.id.tvCategory);
        tvDiscount = (TextView) vi.findViewById(R.id.tvDiscount);
        progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);
        img = (ImageView) vi.findViewById(android.support.design.R.id.image);
        rlFilter = (RelativeLayout) vi.findViewById(R.id.rlFilter);

        // The typeface is loaded from the asset file again for each row.
        typeface = Typeface.createFromAsset(vi.getContext().getAssets(), "Calibri.ttf");
        tvPartner.setTypeface(typeface);
        tvCategory.setTypeface(typeface);
        tvDiscount.setTypeface(typeface);

        tvPartner.setText(merchantDetail.get(position).get("store_name"));
        tvCategory.setText(merchantDetail.get(position).get("category_id"));
        tvDiscount.setText(merchantDetail.get(position).get("discount_percent"));

        // The callback keeps this row's progress bar in its own field. The anonymous onSuccess
        // reads that inherited field, not the adapter's progressBar, which later getView calls
        // overwrite. So the bar it hides belongs to the row the image was loaded into.
        Picasso.with(mcontext)
                .load(merchantDetail.get(position).get("image"))
                .into(img, new ImageLoadedCallback(progressBar) {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        return vi;
    }

    /**
     * Holds one row's progress bar. Its own onSuccess and onError do nothing, so behaviour comes
     * only from subclasses such as the one in getView.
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
}
