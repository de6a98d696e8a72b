/*
 * Draws the user's number into a square QR bitmap and shows it beside the number as text. The
 * number is merchant_teldebex when merchant_id is stored, otherwise customer_teldebex_login.
 */
package code.Extra;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import code.common.Preferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldebex.megainfomatix.R;

/**
 * Shows the user's own number as text and as a QR code for a payer to scan.
 */
public class QrAcceptActivity extends AppCompatActivity {
    /**
     * Width and height in pixels of both the encoded matrix and the bitmap, so 160000 pixels in
     * all.
     */
    static final int SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_accept);
        Preferences pref = new Preferences(this);
        String number = pref.get("merchant_id").equals("") ? pref.get("customer_teldebex_login") : pref.get("merchant_teldebex");
        ((TextView) findViewById(R.id.tvQrNumber)).setText(number);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(number, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major fill: pixel (x=3, y=2) goes to index 2*400+3 = 803; set matrix
                    // cells become black and the rest white.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 takes the int colours as they are, one per pixel.
            Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.ivQrCode)).setImageBitmap(bitmap);
        } catch (Exception e) {
            // An empty number (not logged in) cannot be encoded; the image stays empty.
            e.printStackTrace();
        }
    }
}
