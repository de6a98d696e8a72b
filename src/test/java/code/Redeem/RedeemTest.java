/*
 * Tests the Redeem screen through real logins. A merchant manages bank rows, adding, editing and
 * redeeming per row. A customer uses the top form to update bank details and redeem within the
 * minimum, maximum and balance limits. After each redeem the wallet's tvPayable is checked, and
 * the newest transaction remark is read back from the backend. banks polls until Redeem is in the
 * frame with an exact row count, and row maps a list position to its visible child.
 */
package code.Redeem;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.json.JSONObject;
import org.junit.Test;

import code.Payment.WalletFragment;
import code.main.MainActivity;

public class RedeemTest extends LoginCase {

    /** Wallet, Redeem: two banks, add one, edit it, redeem to the second one; a later visit's empty row redeems nothing. */
    @Test
    public void merchantAddsEditsAndRedeemsToChosenBank() throws Exception {
        // Merchant 50000001 starts with 5000 and two bank rows.
        final MainActivity main = login(true, "50000001", "merchant1");
        main.findViewById(R.id.ivWallet).performClick();
        shown(main).findViewById(R.id.rlRedeem).performClick();
        ListView banks = banks(main, 2);
        assertEquals("PC: 5000", ((TextView) shown(main).findViewById(R.id.tvPayable)).getText().toString());

        shown(main).findViewById(R.id.ivAdd).performClick();
        View add = shown(main);
        text(add, R.id.etName, "Ravi Kumar");
        text(add, R.id.etBank, "Bank of Baroda");
        text(add, R.id.etBankAccount, "11112222");
        text(add, R.id.etIfsc, "BARB0000001");
        add.findViewById(R.id.btnSubmit).performClick();
        banks = banks(main, 3);
        // The added bank is the third row, at position 2; editing it and submitting returns to the
        // list with the new name.
        row(banks, 2).findViewById(R.id.rlEdit).performClick();
        View edit = shown(main);
        assertEquals("Bank of Baroda", ((TextView) edit.findViewById(R.id.etBank)).getText().toString());
        text(edit, R.id.etBank, "Baroda Bank");
        edit.findViewById(R.id.btnSubmit).performClick();
        banks = banks(main, 3);
        assertEquals("Bank Name: Baroda Bank", ((TextView) row(banks, 2).findViewById(R.id.tvBankName)).getText().toString());

        // Checking row 1 shows its redeem box. 100 is below the 500 minimum; 600 is accepted,
        // leaving 5000 - 600 = 4400.
        row(banks, 1).findViewById(R.id.check).performClick();
        // Lets pending main-thread work run before the row is read again.
        waitFor(() -> true);
        View row = row(banks, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llRedeem).getVisibility());
        text(row, R.id.etRedeem, "100");
        waitFor(() -> true);
        row(banks, 1).findViewById(R.id.btnSubmit).performClick();
        waitForToast("Enter minimum 500 PC for redeem ");
        text(row(banks, 1), R.id.etRedeem, "600");
        waitFor(() -> true);
        row(banks, 1).findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> frame(main) instanceof WalletFragment
                && ((TextView) frame(main).getView().findViewById(R.id.tvPayable)).getText().toString().equals("PC: 4400"));
        JSONObject history = api("GetTransactionHistory", "oxdisno", "50000001", "offset", "0");
        // The remark names row 1's own account, so the per-row submit redeems to the checked bank.
        assertEquals("Redeem to bank account 50100012345678",
                history.getJSONArray("Transaction Details").getJSONObject(0).getString("remark"));

        // On a later visit, submitting with nothing typed gives a toast and the balance stays
        // 4400.
        shown(main).findViewById(R.id.rlRedeem).performClick();
        banks = banks(main, 3);
        row(banks, 1).findViewById(R.id.check).performClick();
        waitFor(() -> true);
        row(banks, 1).findViewById(R.id.btnSubmit).performClick();
        waitForToast("Please enter your redeem value");
        assertEquals("4400", balance("50000001"));
    }

    /** The top form: Update saves the bank details, Submit redeems to the typed account within the limits. */
    @Test
    public void topFormUpdatesBankAndRedeemsWithinLimits() throws Exception {
        final MainActivity main = login(false, "70000001", "cust1");
        main.findViewById(R.id.ivWallet).performClick();
        shown(main).findViewById(R.id.rlRedeem).performClick();
        banks(main, 1);
        // the rows hold views with the ids of the form's etRedeem and btnSubmit: use the fragment's fields
        final Redeem form = (Redeem) frame(main);
        assertEquals("Axis Bank", form.etBankName.getText().toString());
        form.etBankName.setText("Axis Bank Ltd");
        form.BtnUpdate.performClick();
        // Update replaces the fragment in the frame, and the new list shows the saved name.
        waitFor(() -> frame(main) != form && bankName(main).equals("Bank Name: Axis Bank Ltd"));

        Redeem top = (Redeem) frame(main);
        assertEquals("Axis Bank Ltd", top.etBankName.getText().toString());
        // 400 is below the 500 minimum, 30001 is above the 30000 maximum, and 3000 exceeds the
        // 2500 balance; 700 passes, leaving 1800.
        top.etRedeem.setText("400");
        top.BtnSubmit.performClick();
        waitForToast("You have redeem minimum 500 PC");
        top.etRedeem.setText("30001");
        top.BtnSubmit.performClick();
        waitForToast("You have redeem maximum 30000 PC");
        top.etRedeem.setText("3000");
        top.BtnSubmit.performClick();
        waitForToast("Insufficient balance");
        // The typed account, not the saved bank, is the one named in the redeem remark.
        top.etBankAccount.setText("912010099999999");
        top.etRedeem.setText("700");
        top.BtnSubmit.performClick();
        waitFor(() -> frame(main) instanceof WalletFragment
                && ((TextView) frame(main).getView().findViewById(R.id.tvPayable)).getText().toString().equals("PC: 1800"));
        JSONObject history = api("GetTransactionHistory", "oxdisno", "70000001", "offset", "0");
        assertEquals("Redeem to bank account 912010099999999",
                history.getJSONArray("Transaction Details").getJSONObject(0).getString("remark"));
    }

    private String bankName(MainActivity main) {
        // Returns "" until Redeem is in the frame with a row laid out, so the polling above can
        // call it while the screens change.
        ListView list = frame(main) instanceof Redeem ? (ListView) frame(main).getView().findViewById(R.id.listview) : null;
        return list == null || list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.tvBankName)).getText().toString();
    }

    private ListView banks(final MainActivity main, final int count) throws Exception {
        waitFor(() -> frame(main) instanceof Redeem
                && ((ListView) frame(main).getView().findViewById(R.id.listview)).getAdapter() != null
                && ((ListView) frame(main).getView().findViewById(R.id.listview)).getAdapter().getCount() == count);
        return (ListView) frame(main).getView().findViewById(R.id.listview);
    }

    private View row(ListView list, int position) {
        // getChildAt counts only visible children, so the first visible position is subtracted;
        // for example, position 2 with row 0 at the top is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
