/*
 * Shows a search screen whose header and button navigate elsewhere. The back icon closes it, and
 * the wallet icon opens MainActivity with status 1. The search button opens CustomerDetail, and
 * the circular logo resets MerchantDetail.first to 0 before opening MainActivity. All clicks are
 * handled in one onClick switch on the view id.
 */
package code.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import code.Customer.CustomerDetail;
import code.Merchant.MerchantDetail;
import code.view.CustomButton;

import com.teldebex.megainfomatix.R;

public class Search extends AppCompatActivity implements View.OnClickListener {
ImageView ivLogoCircle,ivLogoRectangle,ivSideMenu,ivWallet;
CustomButton btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ivSideMenu=findViewById(R.id.ivSideMenu);
        ivWallet=findViewById(R.id.ivWallet);
        ivLogoCircle=findViewById(R.id.ivLogoCircle);
        ivLogoRectangle=findViewById(R.id.ivLogoRectangle);
        btnSearch=findViewById(R.id.btnSearch);
        // The side-menu icon is reused as a back arrow, and the circular logo replaces the
        // rectangular one.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);
        ivSideMenu.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivSideMenu:
                finish();
                break;

            case R.id.ivWallet:
                Intent wallet = new Intent(Search.this, MainActivity.class);
                startActivity(wallet);
                MainActivity.status = 1;
                break;
            case R.id.btnSearch:
                Intent search=new Intent(Search.this, CustomerDetail.class);
                startActivity(search);
                break;
            case R.id.ivLogoCircle:
                // Reset before the intent is built and started.
                MerchantDetail.first=0;
                Intent mainIntent = new Intent(Search.this, MainActivity.class);
                startActivity(mainIntent);
                break;
        }
    }
}
