/*
 * Checks the wallet fragment against the backend. It covers the balance and which rows show for a
 * merchant versus a customer, and where each row leads. It also runs the add-money flow from the
 * amount dialog to the payment gateway page and back to the wallet unpaid. payFor fills the
 * dialog, confirms it, and polls for the WebViewActivity intent it starts. The same flow is then
 * reached from the home screen's Recharge tile.
 */
package code.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import code.Coupons.MyCoupons;
import code.Extra.QrAcceptActivity;
import code.Extra.QrCodeScannerActivity;
import code.MerchantLogin.MerchantAcceptPayment;
import code.OnlinePayment.WebViewActivity;
import code.Redeem.Redeem;
import code.main.Home;
import code.main.MainActivity;
import code.main.Recharge;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WalletFragmentTest extends PayTestCase {

    @Test
    public void walletShowsBalanceAndEachRowOpensItsScreen() throws Exception {
        // Merchant 50000001 starts with 5000 and sees the merchant-only coupon row.
        login("50000001", true, "1");
        MainActivity main = startMain();
        WalletFragment wallet = openWallet(main);
        assertEquals("PC: 5000", wallet.tvWallet.getText().toString());
        assertEquals(View.VISIBLE, wallet.rlMyCoupons.getVisibility());
        // These three rows start activities, checked through the started intent; the rows in the
        // loop below replace the fragment in the frame instead.
        assertEquals(QrCodeScannerActivity.class.getName(), tap(main, wallet.rlPay).getComponent().getClassName());
        assertEquals(QrAcceptActivity.class.getName(), tap(main, wallet.rlAcceptPayment).getComponent().getClassName());
        assertEquals(PaymentHistory.class.getName(), tap(main, wallet.rlHistory).getComponent().getClassName());
        // Parallel arrays: a click on rows[i] must leave screens[i] in the frame. Both the side
        // menu icon and the logo lead to Home.
        Class<?>[] screens = {Redeem.class, MyCoupons.class, MerchantAcceptPayment.class, ConfirmPin.class, Home.class, Home.class};
        int[] rows = {R.id.rlRedeem, R.id.rlMyCoupons, R.id.rlAcceptPaymentHistory, R.id.rlChangePin, R.id.ivSideMenu, R.id.ivLogoCircle};
        for (int i = 0; i < rows.length; i++) {
            // The wallet is reopened each time because the previous click replaced it in the
            // frame.
            openWallet(main).getView().findViewById(rows[i]).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertEquals(screens[i], frame(main).getClass());
            // Waits for the latest dialog, the new screen's loader, to close, so its reply has
            // arrived before the wallet is reopened.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });
        }

        // Customer 70000001 has 2500 and sees neither of the merchant-only rows.
        login("70000001", false, "1");
        wallet = openWallet(startMain());
        assertEquals("PC: 2500", wallet.tvWallet.getText().toString());
        assertEquals(View.GONE, wallet.rlMyCoupons.getVisibility());
        assertEquals(View.GONE, wallet.rlAcceptPaymentHistory.getVisibility());
    }

    @Test
    public void addMoneyReachesTheGatewayAndComesBackUnpaid() throws Exception {
        login("70000001", false, "1");
        MainActivity main = startMain();
        WalletFragment wallet = openWallet(main);
        wallet.rlRecharge.performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        View ok = amount.findViewById(R.id.tvOkay);
        ok.performClick();
        // An empty amount and then "0" are both rejected with a toast before a valid amount is
        // sent.
        assertEquals("Please enter  amount", ShadowToast.getTextOfLatestToast());
        ((EditText) amount.findViewById(R.id.etValue)).setText("0");
        ok.performClick();
        assertEquals("Amount can not be zero ", ShadowToast.getTextOfLatestToast());
        Intent pay = payFor(main, amount, "500");
        assertEquals("500", pay.getStringExtra("amount"));

        WebViewActivity page = start(WebViewActivity.class, pay);
        WebView webView = page.findViewById(R.id.wvPayment);
        // The shadow WebView only records the loaded URL, so the gateway page is fetched directly
        // with OkHttp.
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build())
                .execute().body().string();
        // Captures the redirect target of a refresh directive, from "url=" up to the closing
        // quote.
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(html, html.contains(pay.getStringExtra("order_id")) && refresh.find());
        // Handing that redirect to the page's client stands for the gateway returning. It must be
        // intercepted, show the unpaid toast and start MainActivity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, refresh.group(1)));
        assertEquals("Payment cancelled or not paid", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The started MainActivity opens on the wallet, still at 2500 because nothing was paid.
        MainActivity again = start(MainActivity.class, back);
        shadowOf(again.getMainLooper()).idle();
        final WalletFragment shown = (WalletFragment) frame(again);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.tvWallet.getText().toString().startsWith("PC: ");
            }
        });
        assertEquals("PC: 2500", shown.tvWallet.getText().toString());

        // Status 0 opens home; its Recharge tile shows the Recharge fragment, whose dialog reaches
        // the gateway the same way.
        MainActivity.status = 0;
        final MainActivity home = startMain();
        shadowOf(home.getMainLooper()).idle();
        frame(home).getView().findViewById(R.id.llRecharge).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(frame(home) instanceof Recharge);
        assertEquals("300", payFor(home, ShadowDialog.getLatestDialog(), "300").getStringExtra("amount"));
    }

    private Intent payFor(final MainActivity main, Dialog amount, String value) throws Exception {
        ((EditText) amount.findViewById(R.id.etValue)).setText(value);
        amount.findViewById(R.id.tvOkay).performClick();
        // A one-element array lets the anonymous Callable hand out the intent, since captured
        // locals must be effectively final. Polling is needed because the intent starts only after
        // a reply.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(main).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
