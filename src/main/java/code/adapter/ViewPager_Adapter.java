package code.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import code.main.ViewPagerAdapter;

/**
 * The merchant image pager: the same pages as ViewPagerAdapter.
 */
public class ViewPager_Adapter extends ViewPagerAdapter {

    public ViewPager_Adapter(Activity activity, ArrayList<HashMap<String, String>> images) {
        super(activity, images);
    }
}
