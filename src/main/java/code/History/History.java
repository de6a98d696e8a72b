/*
 * Shows a fixed list of six merchant entries taken from two static arrays, and wires the header
 * icons for navigation. onCreate inflates the layout, finds the header views, shows the circular
 * logo instead of the rectangular one and turns the side-menu icon into a back button. It then
 * hands both arrays to HistoryAdapter. onClick either closes this screen or starts MainActivity,
 * writing shared static fields of MainActivity or MerchantDetail on the way.
 */
package code.History;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

public class History extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu,ivWallet,ivLogoCircle,ivLogoRectangle;

    Context context;

    ListView lv;

    /**
     * Both arrays hold six entries and are passed together to HistoryAdapter; being public static,
     * they can be read from other classes without an instance of this activity.
     */
    public static int[] images = {R.mipmap.img,R.mipmap.img_2,R.mipmap.img_3,R.mipmap.img_4,R.mipmap.img_5,R.mipmap.img_6};
    public static String nameList[] = {"Northside Bistro","Lumen Lighting House","Tiny Threads Apparel","Brightwire Electric Supply","Gearline Motors","Peak Form Gym"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        context = this;

        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);

        lv = (ListView) findViewById(R.id.listview);

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

        // The side-menu icon acts as a back button here: its image is swapped, and a click on it
        // finishes this activity.
        ivSideMenu.setImageResource(R.drawable.ic_back);
        ivSideMenu.setOnClickListener(this);
        ivWallet.setOnClickListener(this);
        ivLogoCircle.setOnClickListener(this);

        lv.setAdapter(new HistoryAdapter(this,nameList,images));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivSideMenu:
                finish();
                break;
            case R.id.ivWallet:
                // startActivity only queues the launch, so the status written just after it is
                // already set by the time MainActivity is created.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                MainActivity.status = 1;
                break;
            case R.id.ivLogoCircle:
                // The logo path resets MerchantDetail.first to 0 before returning to the main
                // screen, whereas the wallet path sets MainActivity.status instead.
                MerchantDetail.first = 0;
                Intent mainmenu = new Intent(this, MainActivity.class);
                startActivity(mainmenu);
                break;
        }
    }
}
