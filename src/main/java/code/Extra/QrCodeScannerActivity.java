package code.Extra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import code.Merchant.MerchantListDetail;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code holding a member's number and opens MerchantListDetail for that number, whose
 * pay button runs the login check, amount, PIN, VerifyPin and PayAccept.
 */
public class QrCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // After the permission dialog closes, onResume runs again and starts the camera.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        String number = result.getText().trim();
        // MerchantListDetail needs non-null contact_number and website, and image must be a JSON
        // array for its pager and a non-empty path for Picasso.
        Intent pay = new Intent(this, MerchantListDetail.class);
        pay.putExtra("teldebex_no", number);
        pay.putExtra("store_name", number);
        pay.putExtra("contact_number", "");
        pay.putExtra("website", "");
        pay.putExtra("image", "[]");
        startActivity(pay);
        finish();
    }
}
