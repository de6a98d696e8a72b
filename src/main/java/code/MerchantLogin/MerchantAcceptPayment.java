package code.MerchantLogin;

import android.view.View;
import android.widget.BaseAdapter;

import code.common.RequestListFragment;

import com.teldebex.megainfomatix.R;

/**
 * The payments sent to this merchant (GetPaymentRequest), with accept and reject
 * (PaymentRequestAction; a reject refunds the sender). The adapter hands back the row position.
 */
public class MerchantAcceptPayment extends RequestListFragment {

    public MerchantAcceptPayment() {
        super(R.layout.merchant_accept_payment, R.string.GetPaymentRequest, "PaymentRequest",
                new String[]{"id", "name", "senderTeldebex", "payable_value", "city_id", "state_id", "status", "add_date"},
                R.string.PaymentRequestAction);
    }

    @Override
    protected BaseAdapter adapter() {
        return new AcceptPaymentAdapter(getActivity(), requestList) {
            @Override
            protected void onAcceptClick(View view, String position) {
                action(requestList.get(Integer.parseInt(position)).get("id"), "2");
            }

            @Override
            protected void onRejectClick(View view, String position) {
                action(requestList.get(Integer.parseInt(position)).get("id"), "3");
            }
        };
    }
}
