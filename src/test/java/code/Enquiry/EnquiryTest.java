/*
 * Enquiry screens shown in MainActivity's frame. A logged-in customer lists his enquiries, opens
 * one, submits a new one and sees it head the list; a guest with only customer_Login_id stored
 * fills the whole form, fails the 10-digit number check, then sends. The helpers all go through
 * current(), so every lookup follows the latest fragment swap instead of a fragment held from
 * earlier.
 */
package code.Enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

import code.AppTestCase;
import code.common.Preferences;
import code.main.MainActivity;

public class EnquiryTest extends AppTestCase {

    /**
     * Set by each test to the MainActivity being driven; current() reads its frame.
     */
    private MainActivity activity;

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Waits until the current fragment's list holds exactly rows items, then returns that list.
     */
    private ListView listWith(final int rows) throws Exception {
        final ListView list = current().getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    /**
     * Types into a field of the current fragment's view, not of the activity's own layout.
     */
    private void type(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
    }

    /** Dates in the list and the detail show the month in the device's language, here French. */
    @Test
    public void customerSendsEnquiryAndReadsHisEnquiries() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        activity = startMain();
        activity.findViewById(R.id.rlCustomerLogin).performClick();
        shadowOf(activity.getMainLooper()).idle();
        type(R.id.etTeldebexNo, "70000001");
        type(R.id.etPassword, "cust1");
        current().getView().findViewById(R.id.rlLogin).performClick();
        // The login has worked once customer_id is no longer empty in the stored preferences.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !new Preferences(activity).get("customer_id").isEmpty();
            }
        });
        // A new MainActivity is started with status 0, and its home screen is built from the
        // stored customer session.
        MainActivity.status = 0;
        activity = startMain();
        current().getView().findViewById(R.id.llEnquiry).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // The customer has two enquiries, and the first has no answer yet.
        ListView list = listWith(2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Response Awaited", ((TextView) row.findViewById(R.id.tvAnswer)).getText().toString());
        assertEquals(olderDate("1717092000"), ((TextView) row.findViewById(R.id.tvAdddate)).getText().toString());
        // The view is null; the click at position 1 opens the second enquiry in EnquiryDetail.
        list.performItemClick(null, 1, 0);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(current() instanceof EnquiryDetail);
        assertEquals("How do I redeem my PC to my bank account?",
                ((TextView) current().getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(olderDate("1716804000"), ((TextView) current().getView().findViewById(R.id.tv_time)).getText().toString());

        // The form opened from rlEnquiry takes the name from the session and locks the field.
        activity.findViewById(R.id.rlEnquiry).performClick();
        shadowOf(activity.getMainLooper()).idle();
        EditText name = current().getView().findViewById(R.id.etFullName);
        assertEquals("Amit Sharma", name.getText().toString());
        assertFalse(name.isEnabled());
        // An empty message is refused at once, before any call.
        current().getView().findViewById(R.id.rlSubmit).performClick();
        assertEquals("Message box is empty", ShadowToast.getTextOfLatestToast());

        type(R.id.etMessage, "Where do I see my level?");
        current().getView().findViewById(R.id.rlSubmit).performClick();
        // A successful send swaps the form for EnquiryList, which then has three rows with the new
        // enquiry first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof EnquiryList;
            }
        });
        list = listWith(3);
        assertEquals("Where do I see my level?", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvQuestions)).getText().toString());
    }

    /** After a logout only customer_Login_id is left: the enquiry goes out as a guest's. */
    @Test
    public void guestAfterLogoutChecksNumberAndSendsAsGuest() throws Exception {
        // Only customer_Login_id is stored, with no customer_id, so the form opens with the name
        // field editable.
        Preferences pref = new Preferences(org.robolectric.RuntimeEnvironment.getApplication());
        pref.set("customer_Login_id", "7");
        pref.commit();
        activity = startMain();
        activity.findViewById(R.id.rlEnquiry).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(current().getView().findViewById(R.id.etFullName).isEnabled());
        type(R.id.etFullName, "Guest");
        // "98765" has five digits and fails the 10-digit check.
        type(R.id.etContactNo, "98765");
        type(R.id.etAddress, "Pune");
        type(R.id.etMessage, "Do you deliver?");
        current().getView().findViewById(R.id.rlSubmit).performClick();
        assertEquals("Please Enter 10 digit Number ", ShadowToast.getTextOfLatestToast());

        type(R.id.etContactNo, "9876543210");
        current().getView().findViewById(R.id.rlSubmit).performClick();
        // After a guest's send a new MainActivity is started while the frame still holds the
        // Enquiry form.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(current() instanceof Enquiry);
    }
}
