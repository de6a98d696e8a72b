/*
 * Hands the shared request-list fragment its layout, endpoints, reply key and the eleven field
 * names read for each row. It then supplies a row adapter whose accept and reject buttons call the
 * inherited action with the row's id.
 */
package code.Coupons;

import android.view.View;
import android.widget.BaseAdapter;

import code.common.RequestListFragment;

import com.teldebex.megainfomatix.R;

/**
 * The coupon requests that customers sent to this merchant (GetCouponRequest), with accept and
 * reject (CouponRequestAction).
 */
public class MyCoupons extends RequestListFragment {

    public MyCoupons() {
        super(R.layout.my_coupons, R.string.GetCouponRequest, "CouponRequest",
                new String[]{"id", "customer_name", "customer_oxdisno", "mobile", "description", "worth_value",
                        "city_id", "state_id", "status", "image", "add_date"},
                R.string.CouponRequestAction);
    }

    @Override
    protected BaseAdapter adapter() {
        return new MyCouponAdapter(getActivity(), requestList) {
            @Override
            protected void onAcceptClick(View view, String id) {
                // Accept sends status code "2" for this request id; reject, below, sends "3".
                action(id, "2");
            }

            @Override
            protected void onRejectClick(View view, String id) {
                action(id, "3");
            }
        };
    }
}
