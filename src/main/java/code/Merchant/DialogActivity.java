/*
 * Shows one image on its own screen: onCreate takes the "image" string extra from the starting
 * intent and has Picasso load it into the TouchImageView found as imgDisplay.
 */
package code.Merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teldebex.megainfomatix.R;
import com.squareup.picasso.Picasso;

public class DialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_screen_image);

        Intent i = getIntent();

       TouchImageView view = (TouchImageView) findViewById(R.id.imgDisplay);
        String image=i.getStringExtra("image");

        Picasso.with(getApplicationContext()).load(image).into(view);
    }
}
