/*
 * Drives the merchant search screens from start to end with the helpers of MerchantFlow. The
 * filter form in MainActivity's frame leads to a list fragment, the Filter activity narrows or
 * searches that list, and the city-only list leads to the detail screen. Each test moves between
 * activities by building the one the previous activity started last, so every step depends on the
 * intent that the step before it fired. Waits poll until the server's replies arrive, and the row
 * counts rely on the backend's fixed merchant data. Two tests replace the networking client or
 * stop the backend to reach slow or failed replies.
 */
package code.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import code.Database.DatabaseController;
import code.Filter.Filter;
import code.common.Preferences;
import code.main.Home;
import code.main.MainActivity;

public class FindMerchantsTest extends MerchantFlow {

    /** A phone-sized screen: the list asks for the next page only with more than 3 rows in view. */
    @Test
    @Config(qualifiers = "h800dp")
    public void formListsMerchantsThatRefreshAndTheFilterRefinesOrSearches() throws Exception {
        MainActivity main = startMain();
        MerchantDetailFragment list = openList(main);
        ListView lv = list.getView().findViewById(R.id.listview);
        // The first page fills the list with 8 rows. Selecting index 7, the last row, scrolls to
        // the end, and on this tall screen that asks the server for the next page.
        assertEquals(8, rows(lv));
        lv.setSelection(7);
        // The server has no further rows, so the paging call ends with this toast and the count
        // stays at 8.
        waitForToast("No Result Found ! ");
        assertEquals(8, lv.getAdapter().getCount());

        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.simpleSwipeRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the test reads the private
        // mListener field and calls onRefresh directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh empties the adapter at once, before the reload, and the wait below then sees
        // the same 8 rows come back.
        assertEquals(0, lv.getAdapter().getCount());
        waitFor(() -> lv.getAdapter().getCount() == 8);

        list.getView().findViewById(R.id.ivFilter).performClick();
        // Filter opens as its own activity. Picking category row 1 and tapping Apply starts a new
        // MainActivity whose list holds only that category's merchants, 2 here.
        Filter filter = next(main, Filter.class);
        pick(filter.findViewById(R.id.CategorySpinner).getRootView(), R.id.CategorySpinner, 1);
        filter.findViewById(R.id.btnApply).performClick();
        MainActivity refined = next(filter, MainActivity.class);
        MerchantDetailFragment grocery = frame(refined, MerchantDetailFragment.class);
        assertEquals(2, rows((ListView) grocery.getView().findViewById(R.id.listview)));

        grocery.getView().findViewById(R.id.ivFilter).performClick();
        Filter search = next(refined, Filter.class);
        ((SearchView) search.findViewById(R.id.search)).setQuery("fresh", true);
        MainActivity found = next(search, MainActivity.class);
        ListView one = frame(found, MerchantDetailFragment.class).getView().findViewById(R.id.listview);
        assertEquals(1, rows(one));
        assertEquals("Fresh Mart", ((Map<?, ?>) one.getAdapter().getItem(0)).get("store_name"));
    }

    @Test
    public void backArrowOpensTheCityOnlyListWhoseRowsShowCategoryAndPictureAndOpenTheDetail() throws Exception {
        MainActivity main = startMain();
        openList(main).getView().findViewById(R.id.ivSideMenu).performClick();
        // The side-menu arrow on the list starts MerchantListActivity, which offers only a city
        // spinner.
        MerchantListActivity cities = next(main, MerchantListActivity.class);
        pick(cities.findViewById(R.id.CitySpinner).getRootView(), R.id.CitySpinner, 1);
        MerchantDetail older = null;
        // Next is tapped twice from the same city screen, and each tap builds a fresh
        // MerchantDetail. The test checks that both visits load the same 9 rows.
        for (int visit = 0; visit < 2; visit++) {
            cities.findViewById(R.id.btnNext).performClick();
            older = next(cities, MerchantDetail.class);
            assertEquals(9, rows((ListView) older.findViewById(R.id.listview)));
        }
        // getChildAt(0) is the first row that has been laid out; rows() idled the main looper so
        // that it exists. The row's picture loads asynchronously, hence the wait on its drawable.
        View first = ((ListView) older.findViewById(R.id.listview)).getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.tvCategory)).getText().toString());
        waitFor(() -> ((ImageView) first.findViewById(R.id.image)).getDrawable() != null);
        shadowOf((ListView) older.findViewById(R.id.listview)).performItemClick(0);
        MerchantListDetail detail = next(older, MerchantListDetail.class);
        TextView rating = detail.findViewById(R.id.tvRating);
        // The rating text fills in only once the comment count arrives, so it is polled rather
        // than read at once.
        waitFor(() -> "3 Comments".equals(rating.getText().toString()));
        assertEquals("www.freshmart.example", ((TextView) detail.findViewById(R.id.tvWebsite)).getText().toString());
    }

    /**
     * Replies that take 400 ms, as a phone's do, come after the filter's first layout: the filter
     * opened from the list still selects and keeps the stored city and location.
     */
    @Test
    public void filterFromTheListKeepsTheStoredCityAndLocationWhenRepliesComeLate() throws Exception {
        MainActivity main = startMain();
        // The same wait as in openList. This test builds the form itself because it also picks a
        // location.
        waitFor(() -> DatabaseController.getCityData().size() > 0);
        main.findViewById(R.id.rrMerchantList).performClick();
        View form = frame(main, MerchantListFragment.class).getView();
        pick(form, R.id.StateSpinner, 1);
        pick(form, R.id.CitySpinner, 1);
        // State 1, city 1 and location 1 narrow the list to 3 merchants. These are the picks the
        // filter later has to restore.
        pick(form, R.id.LocationSpinner, 1);
        form.findViewById(R.id.btnNext).performClick();
        MerchantDetailFragment list = frame(main, MerchantDetailFragment.class);
        assertEquals(3, rows((ListView) list.getView().findViewById(R.id.listview)));

        Field client = AndroidNetworking.class.getDeclaredField("client");
        client.setAccessible(true);
        // AndroidNetworking keeps its client in a private static field. It is replaced by a copy
        // whose interceptor parks every request for 400 ms, so the replies reach the filter after
        // its first layout.
        client.set(null, AndroidNetworking.client().newBuilder().addInterceptor(chain -> {
            LockSupport.parkNanos(400_000_000L);
            return chain.proceed(chain.request());
        }).build());
        list.getView().findViewById(R.id.ivFilter).performClick();
        Filter filter = next(main, Filter.class);
        Spinner city = filter.findViewById(R.id.CitySpinner);
        Spinner location = filter.findViewById(R.id.LocationSpinner);
        // Each spinner is checked only once its list holds more than the placeholder row.
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() > 1);
        assertEquals("Mumbai", city.getSelectedItem());
        waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() > 1);
        // Idling the main looper lets the location selection, which is set after its list arrives,
        // take effect before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Andheri", location.getSelectedItem());
        Preferences pref = new Preferences(main);
        // The stored ids are still those of the picks made earlier on the form.
        assertEquals("11", pref.get("city_id"));
        assertEquals("111", pref.get("location_id"));
    }

    /**
     * Another state while the server is out of reach: its cities never come, so the form and the
     * filter drop the old state's city and location instead of keeping them.
     */
    @Test
    public void stateChangedWithoutAReplyDropsTheOldCityAndLocation() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> DatabaseController.getCityData().size() > 0);
        main.findViewById(R.id.rrMerchantList).performClick();
        View form = frame(main, MerchantListFragment.class).getView();
        pick(form, R.id.StateSpinner, 1);
        pick(form, R.id.CitySpinner, 1);
        pick(form, R.id.LocationSpinner, 1);
        // Filter is built directly rather than from the list, and it gets the same three picks as
        // the form.
        Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        View filterForm = filter.findViewById(R.id.btnApply).getRootView();
        pick(filterForm, R.id.StateSpinner, 1);
        pick(filterForm, R.id.CitySpinner, 1);
        pick(filterForm, R.id.LocationSpinner, 1);
        Preferences pref = new Preferences(main);

        // Once the backend stops, choosing state 2 never brings that state's cities, so the city
        // spinner falls back to its single placeholder row.
        backend.stop();
        Spinner city = form.findViewById(R.id.CitySpinner);
        ((Spinner) form.findViewById(R.id.StateSpinner)).setSelection(2, false);
        waitFor(() -> city.getAdapter().getCount() == 1);
        form.findViewById(R.id.btnNext).performClick();
        // Tapping Next then stores the placeholder texts as the city and location ids, not the old
        // state's ids.
        assertEquals("Select City", pref.get("city_id"));
        assertEquals("Select Location", pref.get("location_id"));

        Spinner filterCity = filter.findViewById(R.id.CitySpinner);
        ((Spinner) filter.findViewById(R.id.StateSpinner)).setSelection(2, false);
        waitFor(() -> filterCity.getAdapter().getCount() == 1);
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals("Select City", pref.get("city_id"));
        assertEquals("Select Location", pref.get("location_id"));
    }

    @Test
    public void formWantsAStateAndBackArrowAndCancelLeave() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.rrMerchantList).performClick();
        View form = frame(main, MerchantListFragment.class).getView();
        // Next with no state chosen only shows a toast, and the side-menu arrow then swaps the
        // frame back to Home.
        form.findViewById(R.id.btnNext).performClick();
        waitForToast("Please Select Your State");
        form.findViewById(R.id.ivSideMenu).performClick();
        frame(main, Home.class);

        Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        // Cancel finishes the Filter activity without starting another.
        filter.findViewById(R.id.btnCancel).performClick();
        assertTrue(filter.isFinishing());
    }
}
