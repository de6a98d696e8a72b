/*
 * Sets up the OTP screen's header and routes clicks on it. Back closes the screen, the logo resets
 * MerchantDetail.first to 0 before opening MainActivity, wallet opens MainActivity and sets its
 * static status to 1, and proceed opens MainActivity without changing any flag.
 */
package code.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

/**
 * OTP screen with back, home and wallet navigation. Resend is registered for clicks but has no
 * case in onClick: no endpoint sends an OTP.
 */
public class Otp extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Typeface typeface;
    RelativeLayout rlProceed, rlResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // initialise must run first, because setOnClickListener attaches listeners to the views it
        // finds.
        initialise();
        setOnClickListener();
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
    }

    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);
        rlProceed = findViewById(R.id.rlProceed);
        rlResend = findViewById(R.id.rlResend);
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");
        // Same header setup as the registration screen: back arrow, round logo shown and
        // rectangular logo hidden.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
        rlProceed.setOnClickListener(this);
        rlResend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.ivLogoCircle:
                // Resets the static flag before opening MainActivity, as the registration screen
                // does for the same icon.
                MerchantDetail.first = 0;
                final Intent main1 = new Intent(this, MainActivity.class);
                startActivity(main1);
                break;
            case R.id.ivWallet:
                final Intent wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                // Here status is assigned after startActivity rather than before, unlike the
                // registration screen's wallet path.
                MainActivity.status=1;
                break;
            case R.id.rlProceed:
                // Proceed opens MainActivity directly; this screen reads no OTP input before
                // moving on.
                Intent proceed = new Intent(this, MainActivity.class);
                startActivity(proceed);
                break;
        }
    }
}
