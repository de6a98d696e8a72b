/*
 * Lists twelve levels, each with a member count and a points value, and opens LevelDetail when any
 * row is tapped. onCreate calls initialise to find the views and configure the header, then
 * setOnClickListener, then fills the ListView through LevelAdapter. The wallet icon is hidden, so
 * header clicks are handled only for back, which finishes the screen, and for the circular logo,
 * which resets MerchantDetail.first to 0 and starts MainActivity.
 */
package code.Level;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import code.Merchant.MerchantDetail;
import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

public class Level extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivWallet, ivLogoCircle, ivLogoRectangle;
    Context context;
    Typeface typeface;

    ListView lv;

    /**
     * These three parallel arrays hold twelve entries each. LevelAdapter counts rows by levelList
     * and reads the other two arrays at the same index, so row 0 shows "Level 1", "10" and "200".
     */
    public static String[] levelList = {"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 8", "Level 9", "Level 10", "Level 11", "Level 12"};
    public static String[] memberList = {"10", "5", "8", "4", "6", "5", "10", "5", "10", "8", "5", "2"};
    public static String[] pointsList = {"200", "100", "200", "100", "200", "100", "200", "100", "200", "10", "20", "100"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        // initialise must run first, because setOnClickListener and setAdapter use the views that
        // it assigns.
        initialise();
        setOnClickListener();

        context = this;

        lv.setAdapter(new LevelAdapter(this, levelList, memberList, pointsList));

        // Every row opens the same LevelDetail screen; the tapped position is not put on the
        // Intent.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), LevelDetail.class);
                startActivity(intent);
            }
        });

    }

    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivWallet = (ImageView) findViewById(R.id.ivWallet);
        ivLogoCircle = (ImageView) findViewById(R.id.ivLogoCircle);
        ivLogoRectangle = (ImageView) findViewById(R.id.ivLogoRectangle);

        // The wallet icon is hidden and gets no listener, so onClick has no wallet case.
        ivWallet.setVisibility(View.GONE);
        ivSideMenu.setImageResource(R.drawable.ic_back);

        lv = (ListView) findViewById(R.id.listview);

        // createFromAsset throws if the font file is missing from assets, which would stop
        // onCreate.
        typeface = Typeface.createFromAsset(getAssets(), "Calibri.ttf");

        ivLogoCircle.setVisibility(View.VISIBLE);
        ivLogoRectangle.setVisibility(View.GONE);

    }

    /**
     * Registers this activity as the listener for the back and logo icons only.
     */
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
