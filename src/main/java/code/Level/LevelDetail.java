/*
 * Lists seven members with their points in a ListView, using LevelDetailAdapter. onCreate calls
 * initialise to find the views, hide the wallet, show the circular logo and turn the side-menu
 * icon into back, then registers click handlers and attaches the adapter. The back icon finishes
 * the screen. The logo resets MerchantDetail.first to 0 and starts MainActivity.
 */
package code.Level;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

public class LevelDetail extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Context context;
    Typeface typeface;
    ListView lv;

    /**
     * These are parallel arrays of seven entries each; LevelDetailAdapter counts rows by
     * memberList and reads pointsList at the same index.
     */
    public static String[] memberList = {"Alex Morgan", "Jordan Lee", "Casey Brooks", "Riley Parker", "Taylor Reed", "Morgan Blake", "Jamie Quinn"};
    public static String[] pointsList = {"200 Points", "100 Points", "200 Points", "100 Points", "200 Points", "100 Points", "200 Points"};

    public static int[] images = {R.drawable.ic_user,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_detail);

        // initialise must come before setOnClickListener and setAdapter, which need the views that
        // it finds.
        initialise();
        setOnClickListener();

        context = this;

        // The adapter is built from the static arrays each time this screen is created, whichever
        // level row was tapped.
        lv.setAdapter(new LevelDetailAdapter(this, memberList,pointsList));

    }

    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);

        // With the wallet hidden, onClick handles only the back and logo icons.
        ivWallet.setVisibility(View.GONE);
        ivSideMenu.setImageResource(R.drawable.ic_back);

        lv = (ListView) findViewById(R.id.listview);

        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

    }

    public void setOnClickListener() {
        ivSideMenu.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.ivLogoCircle:
                MerchantDetail.first = 0;
                Intent main1 = new Intent(this, MainActivity.class);
                startActivity(main1);
                break;
        }
    }
}
