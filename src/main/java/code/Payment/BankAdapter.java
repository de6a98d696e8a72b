/*
 * Feeds a list of bank accounts, each a map of string fields, into rows built from the banklist
 * layout, and lets at most one row be checked at a time. The checked row's index lives in
 * selectedPosition. A checkbox click sets or clears it, empties the shared "redeem" preference and
 * calls notifyDataSetChanged, so every row is rebuilt and only the selected one shows its redeem
 * area. Text typed in a redeem field is saved to that preference on every change. Submit and edit
 * clicks carry the row index as the view tag and pass it, as text, to the abstract onAcceptClick
 * and onEditClick that a subclass supplies.
 */
package code.Payment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.common.Preferences;

import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BankAdapter extends BaseAdapter {
    Context mcontext;

    /**
     * One map per row. getView reads the keys account_holdername, ifsc_code, bank_name, account_no
     * and account_type, and a missing key prints as "null" after its label because of string
     * concatenation.
     */
    ArrayList<HashMap<String, String>> bankDetail;
    private static LayoutInflater inflater = null;
    public View.OnClickListener acceptListener;
    public View.OnClickListener editListener;
    /**
     * These view fields are reassigned on every getView call, so after a list pass they refer to
     * the views of the most recently built row, not of any particular position.
     */
    TextView tvUserName, tvBankIFSC, tvBankAccount, tvBankName, tvBankType;
    private CheckBox checkBox;
    EditText etRedeem;
    Button btnSubmit;
    private int selectedPosition = -1; // no selection by default
    Preferences pref;
    Typeface typeface;
    LinearLayout llRedeem;
    RadioButton radio;
    ProgressBar progressBar;
    RelativeLayout rlEdit;

    /**
     * Both listeners read the tag with String.valueOf, so the Integer position set in getView
     * arrives as its decimal text; for example, the third row's button yields "2".
     */
    public BankAdapter(Context context, ArrayList<HashMap<String, String>> bankDetail) {
        mcontext = context;
        this.bankDetail = bankDetail;
        acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onAcceptClick(v, String.valueOf(v.getTag()));
            }

        };
        editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick(v, String.valueOf(v.getTag()));
            }

        };


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return bankDetail.size();
    }

    public Object getItem(int position) {
        return bankDetail.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        LayoutInflater LI = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on every call and the recycled view argument is not reused, so
        // no check state carries over between rows; each row's state comes only from
        // selectedPosition.
        rowView = LI.inflate(R.layout.banklist, null);
        rlEdit = (RelativeLayout) rowView.findViewById(R.id.rlEdit);

        tvUserName = (TextView) rowView.findViewById(R.id.tvName);
        tvBankIFSC = (TextView) rowView.findViewById(R.id.tvBankIfsc);
        tvBankAccount = (TextView) rowView.findViewById(R.id.tvBankAccount);
        tvBankName = (TextView) rowView.findViewById(R.id.tvBankName);
        tvBankType = (TextView) rowView.findViewById(R.id.tvBankType);
        checkBox = (CheckBox) rowView.findViewById(R.id.check);
        etRedeem = (EditText) rowView.findViewById(R.id.etRedeem);
        btnSubmit = (Button) rowView.findViewById(R.id.btnSubmit);
        pref = new Preferences(mcontext);
        typeface = Typeface.createFromAsset(rowView.getContext().getAssets(), "Calibri.ttf");
        llRedeem = (LinearLayout) rowView.findViewById(R.id.llRedeem);
        tvUserName.setTypeface(typeface);
        tvBankIFSC.setTypeface(typeface);
        tvBankAccount.setTypeface(typeface);
        tvBankName.setTypeface(typeface);
        tvBankType.setTypeface(typeface);

        tvUserName.setText("Beneficiary Name: " + bankDetail.get(position).get("account_holdername"));
        tvBankIFSC.setText("Bank IFSC: " + bankDetail.get(position).get("ifsc_code"));
        tvBankName.setText("Bank Name: " + bankDetail.get(position).get("bank_name"));
        tvBankAccount.setText("Bank Account: " + bankDetail.get(position).get("account_no"));
        tvBankType.setText("Account Type: " + bankDetail.get(position).get("account_type"));

        // For example, with selectedPosition 1 and three rows, row 1 is checked with its redeem
        // area shown, while rows 0 and 2 are unchecked with the area gone; with -1 every row is
        // collapsed.
        if (selectedPosition == position) {
            checkBox.setChecked(true);
            llRedeem.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(false);
            llRedeem.setVisibility(View.GONE);
        }

        checkBox.setOnClickListener(onStateChangedListener(checkBox, position));
        etRedeem.getText().toString();
        // Each row gets its own watcher, but all of them write the single "redeem" key, so the
        // stored value is whatever was last typed in any row's field.
        etRedeem.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            }

                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // store the text of the row being edited
                                                pref.set("redeem", "" + s.toString());
                                                pref.commit();

                                            }
                                        }

        );
        btnSubmit.setOnClickListener(acceptListener);
        rlEdit.setOnClickListener(editListener);
        // The tag is the Integer position that the shared listeners turn into the string handed to
        // onAcceptClick or onEditClick.
        btnSubmit.setTag(position);
        rlEdit.setTag(position);

        return rowView;

    }

    private View.OnClickListener onStateChangedListener(
            final CheckBox checkBox,
            final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled by the time the click is delivered, so
                // isChecked reports the new state: checking a row selects it, and unchecking the
                // selected row leaves nothing selected.
                if (checkBox.isChecked()) {
                    selectedPosition = position;
                } else {
                    selectedPosition = -1;
                }

                // Rebuilds all rows so the previously selected row loses its check and its redeem
                // area. The rebuilt redeem fields are empty, and so is the amount they share.
                pref.set("redeem", "");
                pref.commit();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the clicked submit button and its row index as text; the text last typed in a
     * redeem field can be read from the "redeem" preference.
     */
    protected abstract void onAcceptClick(View v, String s);

    protected abstract void onEditClick(View v, String s);


}
