/*
 * Checks the merchant detail screen reached from the default list: store name, rating, phone
 * numbers, image pager, full-screen image and website link. It covers the first row and also the
 * second row, which has no website. Before MainActivity starts, the test rewrites one merchant's
 * mobile number in the backend's table so that the screens load a number carrying a country
 * prefix.
 */
package code.Merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.json.JSONArray;
import org.junit.Test;

import code.main.MainActivity;

public class MerchantDetailTest extends MerchantFlow {

    private String text(MerchantListDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** A single number with the country code shows too. */
    @Test
    public void detailShowsImagesPhonesWebsiteAndRating() throws Exception {
        // Only the row whose mobile is 9820000003 changes. The edit comes before startMain so that
        // the list and the detail load it.
        JSONArray merchants = backend.table("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            if (merchants.getJSONObject(i).getString("mobile").equals("9820000003")) {
                merchants.getJSONObject(i).put("mobile", "+919820000003");
            }
        }
        MainActivity main = startMain();
        MerchantDetailFragment list = openList(main);
        MerchantListDetail detail = openDetail(main, list, 0);
        assertEquals("Fresh Mart", text(detail, R.id.tvStoreName));
        waitFor(() -> "3 Comments".equals(text(detail, R.id.tvRating)));
        // The rating bar must show 4.0, compared within 0.01 to allow for float rounding.
        assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.Rating)).getRating(), 0.01f);
        assertEquals("9820000001", text(detail, R.id.tvContactNo));
        assertEquals("9820000002", text(detail, R.id.tvContactNo1));
        // When both contact numbers are shown, the comma between them is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comma1).getVisibility());

        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The pager has 3 pages, one per image. The first page's drawable loads asynchronously,
        // and tapping that page opens DialogActivity with a TouchImageView.
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        pager.getChildAt(0).performClick();
        DialogActivity full = next(detail, DialogActivity.class);
        assertTrue(full.findViewById(R.id.imgDisplay) instanceof TouchImageView);

        assertEquals("www.freshmart.example", text(detail, R.id.tvWebsite));
        detail.findViewById(R.id.rlWebsite).performClick();
        assertEquals("http://www.freshmart.example", shadowOf(detail).getNextStartedActivity().getDataString());

        MerchantListDetail noSite = openDetail(main, list, 1);
        // Row 1 is the merchant whose mobile was rewritten, and the prefixed number is shown as
        // stored.
        assertEquals("+919820000003", text(noSite, R.id.tvContactNo));
        assertEquals(View.GONE, noSite.findViewById(R.id.tvWebsite).getVisibility());
        noSite.findViewById(R.id.rlWebsite).performClick();
        waitForToast("No website is present");
        // With no comments, the text reads "0 Comment", in the singular.
        waitFor(() -> "0 Comment".equals(text(noSite, R.id.tvRating)));
    }
}
