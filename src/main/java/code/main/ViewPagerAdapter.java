/*
 * PagerAdapter that builds each page on demand as a center-cropped ImageView, loaded by Picasso
 * from the map's "image" value. A tap on the page starts DialogActivity with that same value as an
 * extra. The adapter adds its pages to the pager's container and removes them itself. Each
 * ImageView also serves as its page's key object.
 */
package code.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import code.Merchant.DialogActivity;

/**
 * One page per row of {image, media_type, id}: the image, which a tap opens full screen.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<HashMap<String, String>> images;

    public ViewPagerAdapter(Context context, ArrayList<HashMap<String, String>> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so comparing by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This is final so the click listener can capture it; a map without an "image" key gives
        // null.
        final String image = images.get(position).get("image");
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty value skips loading and leaves a blank page, but the tap below still
        // starts DialogActivity with that value.
        if (image != null && !image.isEmpty()) {
            Picasso.with(context).load(image).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent full = new Intent(context, DialogActivity.class);
                full.putExtra("image", image);
                context.startActivity(full);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
