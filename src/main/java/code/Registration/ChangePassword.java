/*
 * Shows a password-change form inside a header with back, wallet and logo icons. Tapping submit
 * only shows a fixed toast. The back icon closes this activity, and the wallet and circle logo
 * both open MainActivity after setting a static flag that it reads.
 */
package code.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;
import code.view.CustomEditText;

import com.teldebex.megainfomatix.R;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout rlSubmit;
    CustomEditText etOldPassword,etNewPassword,etConfirmPassword;
    ImageView ivSideMenu,ivWallet,ivLogoCircle,ivLogoRectangle;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        rlSubmit = (RelativeLayout)findViewById(R.id.rlSubmit);
        etOldPassword = (CustomEditText) findViewById(R.id.etOldPassword);
        etNewPassword = (CustomEditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (CustomEditText) findViewById(R.id.etConfirmPassword);

        ivSideMenu = (ImageView)findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView)findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView)findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView)findViewById(R.id.ivLogoRectangle);
        typeface = Typeface.createFromAsset(getAssets(),"Calibri.ttf");

        // The side-menu icon is reused as a back arrow, and its click calls finish.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        // Only the circle logo is shown and clickable here, while the rectangle logo is hidden.
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

        ivSideMenu.setOnClickListener(this);
        rlSubmit.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rlSubmit:
                Toast.makeText(this,"Password has been Changed",Toast.LENGTH_SHORT).show();
                break;

            case R.id.ivSideMenu:
              finish();
                break;

            case R.id.ivWallet:
                Intent wallet = new Intent(this, MainActivity.class);
                startActivity(wallet);
                // Setting the static field after startActivity still takes effect in time, because
                // the new activity is created only after this click handler returns.
                MainActivity.status = 1;
                break;

            case R.id.ivLogoCircle:
                // Resets MerchantDetail's static counter before returning to MainActivity.
                MerchantDetail.first = 0;
                Intent main1 = new Intent(this, MainActivity.class);
                startActivity(main1);

                break;
        }

    }
}
