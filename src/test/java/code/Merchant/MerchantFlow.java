package code.Merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldebex.megainfomatix.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import code.AppTestCase;
import code.Database.DatabaseController;
import code.common.Preferences;
import code.main.MainActivity;

/** Taps shared by the merchant tests: the filter form to the list, a row to the detail, a login. */
public abstract class MerchantFlow extends AppTestCase {

    protected <T extends Fragment> T frame(MainActivity main, Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    /** Picks the row of the spinner once its list has more than the placeholder. */
    protected void pick(View root, int spinnerId, int position) throws Exception {
        Spinner s = root.findViewById(spinnerId);
        waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > position);
        s.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected int rows(ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getCount();
    }

    /** From the drawer through the filter form (Maharashtra, Mumbai: 8 merchants) to the merchant list. */
    protected MerchantDetailFragment openList(MainActivity main) throws Exception {
        waitFor(() -> DatabaseController.getCityData().size() > 0);
        main.findViewById(R.id.rrMerchantList).performClick();
        View form = frame(main, MerchantListFragment.class).getView();
        pick(form, R.id.CategorySpinner, 0);
        pick(form, R.id.StateSpinner, 1);
        pick(form, R.id.CitySpinner, 1);
        pick(form, R.id.LocationSpinner, 0);
        form.findViewById(R.id.btnNext).performClick();
        return frame(main, MerchantDetailFragment.class);
    }

    /** Taps a row of the list and opens the detail screen it starts. */
    protected MerchantListDetail openDetail(MainActivity main, MerchantDetailFragment list, int row) throws Exception {
        ListView lv = list.getView().findViewById(R.id.listview);
        rows(lv);
        shadowOf(lv).performItemClick(row);
        return next(main, MerchantListDetail.class);
    }

    /** Logs in through the customer login screen; the MainActivity it then starts is dropped. */
    protected void loginCustomer(MainActivity main, String no, String password) throws Exception {
        main.findViewById(R.id.rlCustomerLogin).performClick();
        View form = frame(main, code.Customer.CustomerLogin.class).getView();
        ((EditText) form.findViewById(R.id.etTeldebexNo)).setText(no);
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        form.findViewById(R.id.rlLogin).performClick();
        waitFor(() -> !new Preferences(main).get("customer_id").isEmpty());
        shadowOf(main).getNextStartedActivity();
    }

    /** The keys a customer login stores that the pay flow reads. */
    protected void asCustomer(String no, String balance, String pinFlag) {
        Preferences p = new Preferences(RuntimeEnvironment.getApplication());
        p.set("customer_id", "c-" + no);
        p.set("uuid", "c-" + no);
        p.set("customer_teldebex_login", no);
        p.set("payable_value", balance);
        p.set("pin", pinFlag);
        p.commit();
    }

}
