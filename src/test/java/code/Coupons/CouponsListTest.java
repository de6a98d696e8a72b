/*
 * Robolectric tests of the coupon search path. It starts at the filter form in
 * Coupon_List_Fragment, with chained state, city, location and category spinners. From there it
 * moves through the GiftVoucher summary with banners and total, and the CouponsList with paging
 * and pull-to-refresh. It ends at the Coupon_Filter activity, which refines or searches.
 * Robolectric does not launch activities started by intent, so each test builds the next one from
 * the recorded intent and checks stored choices through pref().
 */
package code.Coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import code.Database.DatabaseController;
import code.Filter.Coupon_Filter;
import code.Filter.Coupon_List_Fragment;
import code.main.Home;
import code.main.MainActivity;

public class CouponsListTest extends CouponsTestCase {

    /**
     * The next spinner is filled from a reply, so its entry count is polled until it equals
     * nextCount.
     */
    private void pick(final Spinner spinner, int position, final int nextCount, final Spinner next) throws Exception {
        spinner.setSelection(position, false);
        waitFor(() -> next.getAdapter() != null && next.getAdapter().getCount() == nextCount);
    }

    @Test
    public void filterFormShowsTotalAndBannersThenListThenRefine() throws Exception {
        final MainActivity main = startMain();
        // Two cities in the database and Home in the frame show that start-up loading has finished
        // before the form is opened.
        waitFor(() -> DatabaseController.getCityData().size() == 2 && frame(main) instanceof Home);
        frame(main).getView().findViewById(R.id.llCoupons).performClick();
        waitFor(() -> frame(main) instanceof Coupon_List_Fragment);
        final View form = frame(main).getView();
        final Spinner category = form.findViewById(R.id.CategorySpinner);
        // The category spinner holds its 7 entries once its reply has arrived.
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 7);
        // State 1 yields 3 city entries, and city 1 then yields 4 location entries.
        pick((Spinner) form.findViewById(R.id.StateSpinner), 1, 3, (Spinner) form.findViewById(R.id.CitySpinner));
        pick((Spinner) form.findViewById(R.id.CitySpinner), 1, 4, (Spinner) form.findViewById(R.id.LocationSpinner));
        form.findViewById(R.id.btnNext).performClick();

        // The banners and the total come in separate replies; the layout's text is "PC: 0" until the total's.
        waitFor(() -> frame(main) instanceof GiftVoucher && ((GiftVoucher) frame(main)).mPager.getAdapter() != null
                && !((GiftVoucher) frame(main)).tvMoney.getText().toString().equals("PC: 0"));
        GiftVoucher gift = (GiftVoucher) frame(main);
        assertEquals("PC: 490", gift.tvMoney.getText().toString());
        assertEquals("1800-555-0100", gift.tvTollNumber.getText().toString());
        assertEquals(3, gift.mPager.getAdapter().getCount());
        // Tapping the total opens the list, which holds 9 coupons for this choice.
        gift.tvMoney.performClick();
        CouponsList list = loaded(main);
        assertEquals(9, list.coupons.size());

        list.ivFilter.performClick();
        // Robolectric records the started activity instead of launching it, so the filter is built
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final Coupon_Filter filter = Robolectric.buildActivity(Coupon_Filter.class, intent).setup().get();
        final Spinner state = filter.findViewById(R.id.StateSpinner);
        final Spinner city = filter.findViewById(R.id.CitySpinner);
        final Spinner cat = filter.findViewById(R.id.CategorySpinner);
        final Spinner location = filter.findViewById(R.id.LocationSpinner);
        // The filter preselects the form's state and city and then loads locations, so all three
        // adapters must be filled before checking.
        waitFor(() -> city.getAdapter() != null && city.getSelectedItemPosition() == 1 && cat.getAdapter() != null
                && location.getAdapter() != null && location.getAdapter().getCount() == 4);
        assertEquals("Maharashtra", state.getSelectedItem());
        assertEquals("Mumbai", city.getSelectedItem());
        cat.setSelection(2, false);
        // Picking a category stores its id at once, before Apply is tapped.
        waitFor(() -> pref("category_id").equals("2"));
        filter.findViewById(R.id.btnApply).performClick();

        // Apply starts MainActivity again; building it from that intent shows the refined list.
        MainActivity refined = Robolectric.buildActivity(MainActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
        list = loaded(refined);
        // Category 2 narrows the 9 coupons to ids 3 and 10.
        assertEquals(2, list.coupons.size());
        assertEquals("Festive offer", row(list, "3").get("name"));
        assertEquals("Wedding wear", row(list, "10").get("name"));
    }

    @Test
    public void nextNeedsAStateAndTheBackArrowGoesHome() throws Exception {
        final MainActivity main = startMain();
        waitFor(() -> frame(main) instanceof Home);
        frame(main).getView().findViewById(R.id.llCoupons).performClick();
        waitFor(() -> frame(main) instanceof Coupon_List_Fragment);
        View form = frame(main).getView();
        // With no state picked, Next shows a toast and the form stays.
        form.findViewById(R.id.btnNext).performClick();
        // An always-true condition idles the looper once, so the toast has been shown.
        waitFor(() -> true);
        assertEquals("Please Select Your State", ShadowToast.getTextOfLatestToast());
        assertTrue(frame(main) instanceof Coupon_List_Fragment);
        // The form's back arrow replaces it with Home.
        form.findViewById(R.id.ivSideMenu).performClick();
        waitFor(() -> frame(main) instanceof Home);
    }

    /**
     * Another state while the server is out of reach: its cities never come, so the form and the
     * filter drop the old state's city and location instead of keeping them.
     */
    @Test
    public void stateChangedWithoutAReplyDropsTheOldCityAndLocation() throws Exception {
        final MainActivity main = startMain();
        waitFor(() -> DatabaseController.getCityData().size() == 2 && frame(main) instanceof Home);
        frame(main).getView().findViewById(R.id.llCoupons).performClick();
        waitFor(() -> frame(main) instanceof Coupon_List_Fragment);
        View form = frame(main).getView();
        Spinner state = form.findViewById(R.id.StateSpinner);
        final Spinner city = form.findViewById(R.id.CitySpinner);
        pick(state, 1, 3, city);
        pick(city, 1, 4, (Spinner) form.findViewById(R.id.LocationSpinner));
        // Stored state 1 and city 11 make the filter below, built without an intent, open on them,
        // which the wait checks as city position 1.
        session("coupon_state", "1", "coupon_city", "11");
        final Coupon_Filter filter = Robolectric.buildActivity(Coupon_Filter.class).setup().get();
        final Spinner filterCity = filter.findViewById(R.id.CitySpinner);
        waitFor(() -> filterCity.getAdapter() != null && filterCity.getSelectedItemPosition() == 1
                && ((Spinner) filter.findViewById(R.id.LocationSpinner)).getAdapter().getCount() == 4);

        // From here on the server is out of reach, so the new state's cities never arrive; finally
        // closes the socket even if an assertion fails.
        ServerSocket dead = offline();
        try {
            state.setSelection(2, false);
            // One entry left in the city spinner shows the old state's cities were cleared.
            waitFor(() -> city.getAdapter().getCount() == 1);
            form.findViewById(R.id.btnNext).performClick();
            // Next stores the city and location prompts instead of the old state's values.
            assertEquals("Select City", pref("coupon_city"));
            assertEquals("Select Location", pref("coupon_location"));

            ((Spinner) filter.findViewById(R.id.StateSpinner)).setSelection(2, false);
            waitFor(() -> filterCity.getAdapter().getCount() == 1);
            filter.findViewById(R.id.btnApply).performClick();
            // The filter's Apply does the same for the city.
            assertEquals("Select City", pref("coupon_city"));
        } finally {
            dead.close();
        }
    }

    /** The list asks for the next page only with more than 3 rows on screen: a phone-sized screen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void listPagesRefreshesAndTheFilterSearchesByKeyword() throws Exception {
        session("coupon_state", "1");
        final CouponsList list = openList();
        assertEquals(10, list.coupons.size());
        // The offset is kept as a string and equals the number of rows loaded.
        assertEquals("10", list.offset);
        list.lv.setSelection(9);
        waitFor(() -> list.coupons.size() == 11 && !list.loader.isShowing());
        assertEquals("Bridal trial", list.coupons.get(10).get("name"));

        list.lv.setSelection(0);
        waitFor(() -> list.lv.getFirstVisiblePosition() == 0);
        // The listener is private in SwipeRefreshLayout, so it is read by reflection and called
        // directly in place of a swipe gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.swipeRefreshLayout)).onRefresh();
        waitFor(() -> !list.loader.isShowing());
        // Refresh reloads from the start, giving 10 rows and an offset of 10 again rather than 11.
        assertEquals(10, list.coupons.size());
        assertEquals("10", list.offset);

        list.ivFilter.performClick();
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        Coupon_Filter filter = Robolectric.buildActivity(Coupon_Filter.class, intent).setup().get();
        // Cancel finishes the filter without starting anything.
        filter.findViewById(R.id.btnCancel).performClick();
        assertTrue(filter.isFinishing());

        // This second filter, built from the same intent, is preselected to Maharashtra, as the
        // wait checks.
        final Coupon_Filter search = Robolectric.buildActivity(Coupon_Filter.class, intent).setup().get();
        waitFor(() -> "Maharashtra".equals(((Spinner) search.findViewById(R.id.StateSpinner)).getSelectedItem()));
        ((SearchView) search.findViewById(R.id.search)).setQuery("basket", true);
        MainActivity found = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        CouponsList result = loaded(found);
        assertEquals(1, result.coupons.size());
        assertEquals("Monthly basket", result.coupons.get(0).get("name"));
        // The row's tvName shows Daily Needs, not the coupon's name field.
        assertEquals("Daily Needs", ((TextView) result.lv.getAdapter().getView(0, null, result.lv).findViewById(R.id.tvName)).getText().toString());
    }
}
