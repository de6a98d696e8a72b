/*
 * Follows a customer review from start to end, using MerchantFlow's helpers. The first merchant's
 * detail opens Get_Review, whose list holds three reviews dated in the olderDate format.
 * Write_Review shows the merchant's name and address, refuses an empty review with a toast, and
 * asks a guest to log in through a dialog. After asCustomer, a four-star review is accepted, the
 * reopened list has four rows, and a fresh detail screen shows "4 Comments".
 */
package code.Review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import code.Merchant.MerchantDetailFragment;
import code.Merchant.MerchantFlow;
import code.Merchant.MerchantListDetail;
import code.main.MainActivity;

public class ReviewTest extends MerchantFlow {

    /** Review dates show the month in the device's language, here French. */
    @Test
    public void writtenReviewShowsInTheListAndTheMerchantsCount() throws Exception {
        // The French default is set before startMain, so the screens format their dates with it.
        Locale.setDefault(Locale.FRENCH);
        MainActivity main = startMain();
        MerchantDetailFragment list = openList(main);
        MerchantListDetail detail = openDetail(main, list, 0);
        detail.findViewById(R.id.tvRating).performClick();
        Get_Review reviews = next(detail, Get_Review.class);
        assertEquals(3, rows((ListView) reviews.findViewById(R.id.listview)));
        ListView shown = reviews.findViewById(R.id.listview);
        // The expected text is computed by olderDate from the row's own add_date, so the check
        // holds whatever dates come back.
        assertEquals(olderDate(reviews.comment.get(0).get("add_date")), ((TextView) shown.getAdapter()
                .getView(0, null, shown).findViewById(R.id.tvTimeago)).getText().toString());
        assertEquals("Customer Reviews", ((TextView) reviews.findViewById(R.id.tvReview)).getText().toString());

        reviews.findViewById(R.id.rlWrite).performClick();
        Write_Review write = next(reviews, Write_Review.class);
        assertEquals("Fresh Mart", ((TextView) write.findViewById(R.id.tvStoreName)).getText().toString());
        assertTrue(((TextView) write.findViewById(R.id.tvAddress)).getText().toString().startsWith("Shop 3, Main Road"));
        write.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please enter your review");
        ((EditText) write.findViewById(R.id.etReview)).setText("Friendly staff");
        write.findViewById(R.id.btnSubmit).performClick();
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMsg);
        assertEquals("Please Login first in order to send this merchant.", prompt.getText().toString());

        // From here on the session is customer 70000002, so the same Write_Review screen now
        // submits instead of asking to log in.
        asCustomer("70000002", "300", "0");
        RatingBar stars = write.findViewById(R.id.Rating);
        // A lone ACTION_UP at 70% of the bar's width is taken as a touch there; the assertion
        // expects this to give four stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        assertEquals(4f, stars.getRating(), 0.01f);
        write.findViewById(R.id.btnSubmit).performClick();
        waitForToast("Review added successfully");
        Get_Review after = next(write, Get_Review.class);
        assertEquals(4, rows((ListView) after.findViewById(R.id.listview)));

        MerchantListDetail again = openDetail(main, list, 0);
        // The count text is polled because it may not be set yet when openDetail returns.
        waitFor(() -> "4 Comments".equals(((TextView) again.findViewById(R.id.tvRating)).getText().toString()));
    }
}
