package code.OnlinePayment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import code.main.MainActivity;

import com.teldebex.megainfomatix.R;

/**
 * Hosted payment page: loads payment_gateway_url with the order's extras as query parameters and
 * returns to the wallet once the page reaches redirect_url (paid) or cancel_url (not paid).
 */
public class WebViewActivity extends AppCompatActivity {
    static final String[] KEYS = {"access_code", "merchant_id", "order_id", "currency", "billing_country",
            "billing_tel", "billing_email", "amount", "redirect_url", "cancel_url", "rsa_key_url"};
    String redirectUrl, cancelUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview);
        Intent intent = getIntent();
        redirectUrl = intent.getStringExtra("redirect_url");
        cancelUrl = intent.getStringExtra("cancel_url");
        Uri.Builder builder = Uri.parse(getString(R.string.payment_gateway_url)).buildUpon();
        for (String key : KEYS) {
            String value = intent.getStringExtra(key);
            builder.appendQueryParameter(key, value == null ? "" : value);
        }
        WebView webView = (WebView) findViewById(R.id.wvPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return backToWallet(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                backToWallet(url);
            }
        });
        webView.loadUrl(builder.build().toString());
    }

    /**
     * Returns true when url is the redirect or cancel address. The wallet's two addresses may be
     * the same; then the reply counts as not paid.
     */
    boolean backToWallet(String url) {
        if (!url.startsWith(redirectUrl) && !url.startsWith(cancelUrl)) {
            return false;
        }
        if (!isFinishing()) {
            Toast.makeText(this, url.startsWith(cancelUrl) ? "Payment cancelled or not paid" : "Payment successful",
                    Toast.LENGTH_LONG).show();
            MainActivity.status = 1;
            Intent wallet = new Intent(this, MainActivity.class);
            wallet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(wallet);
            finish();
        }
        return true;
    }
}
