/*
 * Shows the payment discount screen inside the host activity's container and turns taps on its
 * header and send button into navigation. onCreateView inflates the layout, then initialise looks
 * up the views and sets the header icons, then setOnClickListener attaches this fragment to four
 * views. onClick picks the action by view id: the logo and wallet icons each set a shared static
 * field and restart MainActivity, back swaps in Home, and send opens the QR scanner. initialise
 * must run before setOnClickListener, because the view fields stay null until it assigns them.
 */
package code.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import code.Extra.QrCodeScannerActivity;
import code.Merchant.MerchantDetail;
import code.view.CustomTextView;

import com.teldebex.megainfomatix.R;

public class DiscountFragment extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView ivSideMenu, ivLogoCircle, ivWallet, ivLogoRectangle;
    CustomTextView tvAmountPayable, tvDiscount;
    RelativeLayout rlSend;

    Typeface typeface;

    public DiscountFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_payment_discount, container, false);

        initialise();

        setOnClickListener();

        return rootView;
    }

    public void initialise() {

        ivSideMenu = (ImageView) rootView.findViewById(R.id.ivSideMenu);
        ivWallet=(ImageView)rootView.findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) rootView.findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) rootView.findViewById(R.id.ivLogoRectangle);


        rlSend = (RelativeLayout) rootView.findViewById(R.id.rlSend);
        tvAmountPayable = (CustomTextView) rootView.findViewById(R.id.tvAmountPayable);
        tvDiscount = (CustomTextView) rootView.findViewById(R.id.tvDiscount);

        typeface = Typeface.createFromAsset(getContext().getAssets(), "Calibri.ttf");


        // The side-menu icon is reused as a back arrow, and onClick sends a tap on it back to
        // Home.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }
    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);

        rlSend.setOnClickListener(this);

        ivWallet.setOnClickListener(this);

        ivLogoCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivLogoCircle:

                // Sets the static MerchantDetail.first to 0 before MainActivity is started.
                MerchantDetail.first = 0;

               Intent main1 = new Intent(getActivity(), MainActivity.class);
                startActivity(main1);
                break;
            case R.id.ivWallet:

                // Sets the static MainActivity.status to 1 before starting MainActivity; the logo
                // branch above starts the same activity but sets a different field.
                MainActivity.status = 1;

                Intent wallet = new Intent(getActivity(), MainActivity.class);
                startActivity(wallet);
                break;
            case R.id.ivSideMenu:
                // Replaces the frame container's content without adding to the back stack, so
                // pressing Back afterwards does not bring this screen back.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Home()).commit();
                break;
            case R.id.rlSend:
                Intent pay = new Intent(getActivity(), QrCodeScannerActivity.class);
                startActivity(pay);
                break;
        }
    }
}
