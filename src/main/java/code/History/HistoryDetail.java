/*
 * Shows the details of one store, received as string extras on the launching Intent. onCreate
 * reads six extras, finds the header and detail views, puts the store name, category and discount
 * into their text views, and sets up the header so that only the circular logo shows and the
 * side-menu icon acts as back. onClick finishes the screen or starts MainActivity. Both header
 * paths reset MerchantDetail.first to 0, and the wallet path also sets MainActivity.status to 1.
 */
package code.History;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

public class HistoryDetail extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle, ivStore;
    TextView tvStoreName, tvContactNo, tvCategory, tvDiscount, tvAddress;
    Context mcontext;
    String store, category, address, discount, contact, image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        // Each getStringExtra returns null when its key is absent, and that null is handed
        // straight to setText.
        Intent i = getIntent();

        store = i.getStringExtra("store_name");
        category = i.getStringExtra("category_type");
        address = i.getStringExtra("address");
        contact = i.getStringExtra("contact_number");
        discount = i.getStringExtra("discount_percent");
        image = i.getStringExtra("image");


        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivStore = (ImageView) findViewById(R.id.image);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);

        tvStoreName = (TextView) findViewById(R.id.tvStoreName);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);

        ivSideMenu.setImageResource(R.drawable.ic_back);
        // Only three of the six extras are shown: store name, category and discount.
        tvStoreName.setText(store);
        tvCategory.setText(category);
        tvDiscount.setText(discount);

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivSideMenu:
                finish();
                break;
            // Unlike the wallet case in History, this path also resets MerchantDetail.first to 0
            // before starting MainActivity.
            case R.id.ivWallet:
                MerchantDetail.first = 0;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                MainActivity.status = 1;
                break;
            case R.id.ivLogoCircle:
                MerchantDetail.first = 0;
                Intent main = new Intent(this, MainActivity.class);
                startActivity(main);
                break;
        }
    }
}
