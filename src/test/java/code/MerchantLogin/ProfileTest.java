/*
 * Goes through the profile screens for a logged-in merchant and a logged-in customer: my profile,
 * password change and bank details. Each screen is reached by tapping a drawer row and then a row
 * of the Profile menu that shown() returns. Results are checked on screen and on the backend,
 * through api calls, the merchants table and a fresh login with the new password. Saving bank
 * details returns the frame to Profile, so reopening the bank row shows what was saved.
 */
package code.MerchantLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import code.Customer.CustomerProfile;
import code.Redeem.LoginCase;
import code.common.Preferences;
import code.main.MainActivity;

public class ProfileTest extends LoginCase {

    /**
     * Profile for a merchant: my profile, a new password (the server checks the old one), bank details,
     * which leave the birth date alone; then the new password logs in.
     */
    @Test
    public void merchantProfilePasswordAndBankThenLogsInWithNewPassword() throws Exception {
        // Passing true logs in as a merchant and false as a customer, as the profile checks below
        // bear out.
        final MainActivity main = login(true, "50000002", "merchant2");
        main.findViewById(R.id.rlMerchantProfile).performClick();
        shown(main).findViewById(R.id.rlProfile).performClick();
        View profile = shown(main);
        assertTrue(frame(main) instanceof MerchantProfile);
        assertEquals("Neha Shah", value(profile, R.id.tvName));
        assertEquals("Style Hub", value(profile, R.id.tvStore));

        main.findViewById(R.id.rlMerchantProfile).performClick();
        shown(main).findViewById(R.id.rlPassword).performClick();
        View password = shown(main);
        // The server refuses a wrong old password and the form stays, so only the old-password
        // field is typed again.
        text(password, R.id.etOldPassword, "merchant9");
        text(password, R.id.etNewPassword, "secret22");
        text(password, R.id.etConfirmPassword, "secret22");
        password.findViewById(R.id.rlSubmit).performClick();
        // The toast text has two spaces before "password" and must match exactly.
        waitForToast("Please enter your correct  password");
        text(password, R.id.etOldPassword, "merchant2");
        password.findViewById(R.id.rlSubmit).performClick();
        waitForToast("Password changed successfully");

        shown(main).findViewById(R.id.rlBank).performClick();
        View bank = shown(main);
        text(bank, R.id.etName, "Neha Shah");
        text(bank, R.id.etBank, "Canara Bank");
        text(bank, R.id.etBankAccount, "22223333");
        text(bank, R.id.etIfsc, "CNRB0000001");
        bank.findViewById(R.id.btnSubmit).performClick();
        // Submitting with the account type empty is refused by a toast that names that field.
        waitForToast("Please enter your Bank Account Type");
        text(bank, R.id.etAccountType, "Current Account");
        bank.findViewById(R.id.btnSubmit).performClick();
        // A successful save swaps the frame back to the Profile menu.
        waitFor(() -> frame(main) instanceof Profile);
        shown(main).findViewById(R.id.rlBank).performClick();
        assertEquals("Canara Bank", value(shown(main), R.id.etBank));
        assertEquals("Canara Bank", firstBank("50000002"));
        JSONArray merchants = backend.table("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            if (merchants.getJSONObject(i).getString("teldebex_no").equals("50000002")) {
                // optString returns "" for a missing key as well, so this passes when dob is
                // absent or empty.
                assertEquals("", merchants.getJSONObject(i).optString("dob"));
            }
        }

        main.findViewById(R.id.rlLogout).performClick();
        // Logout asks for confirmation, and Yes starts a new MainActivity in which next(main) lets
        // the merchant log in with the new password.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        MainActivity again = login(next(main), true, "50000002", "secret22");
        assertEquals("50000002", new Preferences(again).get("merchant_teldebex"));
    }

    /** Profile for a customer: my profile, and bank details saved for this customer, whose birth date stays. */
    @Test
    public void customerProfileAndBankDetails() throws Exception {
        final MainActivity main = login(false, "70000001", "cust1");
        main.findViewById(R.id.rlCustomerProfile).performClick();
        shown(main).findViewById(R.id.rlProfile).performClick();
        View profile = shown(main);
        assertTrue(frame(main) instanceof CustomerProfile);
        assertEquals("Amit Sharma", value(profile, R.id.tvName));
        // The customer profile shows the referral number.
        assertEquals("50000001", value(profile, R.id.tvReferal));

        main.findViewById(R.id.rlCustomerProfile).performClick();
        shown(main).findViewById(R.id.rlBank).performClick();
        View bank = shown(main);
        assertEquals("Axis Bank", value(bank, R.id.etBank));
        // Only the bank name is edited; the other fields keep the values that were loaded.
        text(bank, R.id.etBank, "Axis Bank Ltd");
        bank.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> frame(main) instanceof Profile);
        shown(main).findViewById(R.id.rlBank).performClick();
        assertEquals("Axis Bank Ltd", value(shown(main), R.id.etBank));
        assertEquals("Axis Bank Ltd", firstBank("70000001"));
        // Logging in again through the API shows that the customer's birth date survived the bank
        // update.
        assertEquals("02-02-1981", api("CustomerLogin", "teldebex_no", "70000001", "password", "cust1").getString("dob"));
    }

    private String value(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String firstBank(String no) throws Exception {
        // Reads the bank name of the first bank record the server returns for the number.
        return api("GetBankDetail", "oxdisno", no).getJSONArray("BankDetail").getJSONObject(0).getString("bank_name");
    }
}
