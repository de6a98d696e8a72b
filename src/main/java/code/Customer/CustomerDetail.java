/*
 * Shows one customer's details from the launching intent's string extras. The add date is
 * formatted and the photo loaded only when those extras are non-empty, and tapping ivSideMenu
 * closes the screen.
 */
package code.Customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldebex.megainfomatix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One customer of the list, shown from the extras its callers put (add_date in epoch seconds).
 */
public class CustomerDetail extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSideMenu, ivImage;
    TextView tvName, tvTeldebexNo, tvGuardian, tvDob, tvMobile, tvEmail, tvAddress, tvAddDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        initialise();
        ivSideMenu.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, since every view lookup reads the layout that onCreate set.
     */
    public void initialise() {
        ivSideMenu = (ImageView) findViewById(R.id.ivSideMenu);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTeldebexNo = (TextView) findViewById(R.id.tvTeldebexNo);
        tvGuardian = (TextView) findViewById(R.id.tvGuardian);
        tvDob = (TextView) findViewById(R.id.tvDob);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddDate = (TextView) findViewById(R.id.tvAddDate);

        tvName.setText(getIntent().getStringExtra("name"));
        tvTeldebexNo.setText(getIntent().getStringExtra("customer_teldebex_no"));
        tvGuardian.setText(getIntent().getStringExtra("gaurdian_name"));
        tvDob.setText(getIntent().getStringExtra("dob"));
        tvMobile.setText(getIntent().getStringExtra("mobile"));
        tvEmail.setText(getIntent().getStringExtra("email"));
        tvAddress.setText(getIntent().getStringExtra("address"));

        // The extra is a count of seconds as a decimal string and must parse as a long; a missing
        // or empty one leaves tvAddDate as the layout set it.
        String add_date = getIntent().getStringExtra("add_date");
        if (!TextUtils.isEmpty(add_date)) {
            // Multiplying by 1000 turns seconds into the milliseconds that Date takes, so "86400"
            // becomes 86400000 ms; the English locale keeps month abbreviations fixed whatever the
            // device language.
            tvAddDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    .format(new Date(Long.parseLong(add_date) * 1000)));
        }
        String image = getIntent().getStringExtra("image");
        // Picasso is only asked to load a non-empty path, so a customer without a photo keeps the
        // layout's default image.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(this).load(image).into(ivImage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSideMenu:
                finish();
                break;
        }
    }
}
