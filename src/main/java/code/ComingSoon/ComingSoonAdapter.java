/*
 * Adapter that draws each entry of the list it is given as a row showing the entry's name and an
 * image that Picasso loads from the entry's "image" URL.
 */
package code.ComingSoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import code.view.CustomTextView;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ComingSoonAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<HashMap<String, String>> alComingSoon;

    CustomTextView tvName;
    ImageView image;
    View view;

    public ComingSoonAdapter(Context c,ArrayList<HashMap<String, String>>  alComingSoon) {
        mContext = c;
        // Keeps the caller's list reference, so rows appended to it appear after
        // notifyDataSetChanged without a new adapter.
        this.alComingSoon = alComingSoon;

    }

    @Override
    public int getCount() {
        return alComingSoon.size();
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
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the passed view is not reused. tvName and image
        // always hold the row drawn most recently.
        view = inflater.inflate(R.layout.coming_soon_list,null) ;
        tvName = (CustomTextView)view.findViewById(R.id.tvName);
        image = (ImageView)view.findViewById(R.id.image);
        tvName.setText(alComingSoon.get(i).get("name"));
        // Picasso loads the image asynchronously into this row's ImageView.
        Picasso.with(mContext).
                load(alComingSoon.get(i).get("image")).
                into(image);


        return view;
    }
}
