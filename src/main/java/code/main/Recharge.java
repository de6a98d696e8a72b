package code.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import code.Payment.WalletFragment;

/**
 * The wallet screen with its top-up amount dialog opened at once (Home's recharge tile).
 */
public class Recharge extends WalletFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RechargePC();
        return view;
    }
}
