/*
 * Pays through a scanned QR code and shows the user's own number as one. The scan test hands
 * QrCodeScannerActivity a result directly, follows its intent to MerchantListDetail, enters an
 * amount and then a PIN, and checks both balances. The accept test builds QrAcceptActivity under
 * two sessions and decodes its image with ZXing to compare the encoded number. Login, wallet,
 * start and balance helpers come from PayTestCase.
 */
package code.Extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldebex.megainfomatix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import code.Merchant.MerchantListDetail;
import code.Payment.PayTestCase;
import code.main.MainActivity;

public class QrTest extends PayTestCase {

    @Test
    public void scannedNumberIsPaidAndBalancesMove() throws Exception {
        login("70000001", false, "1");
        MainActivity main = startMain();
        Intent scan = tap(main, openWallet(main).getView().findViewById(R.id.rlPay));
        QrCodeScannerActivity scanner = start(QrCodeScannerActivity.class, scan);
        // The camera is skipped: handleResult gets a Result made here, with no raw bytes and no
        // result points.
        scanner.handleResult(new Result("50000002", null, null, BarcodeFormat.QR_CODE));
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals("50000002", detail.getStringExtra("teldebex_no"));

        MerchantListDetail pay = start(MerchantListDetail.class, detail);
        pay.findViewById(R.id.rlSend).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.etValue)).setText("100");
        amount.findViewById(R.id.tvOkay).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // A wrong PIN first, then the right one in the same dialog, so the dialog stays open after
        // a refusal.
        enterPin(pin, "9999", "Incorrect PIN");
        enterPin(pin, "1111", "Payment successful");
        // 100 moved: the payer ends at 2400 and the payee at 1600.
        assertEquals("2400", balance("70000001"));
        assertEquals("1600", balance("50000002"));
    }

    @Test
    public void ownNumberShowsAsQrCode() throws Exception {
        login("70000001", false, "1");
        MainActivity main = startMain();
        Intent accept = tap(main, openWallet(main).getView().findViewById(R.id.rlAcceptPayment));
        assertEquals("70000001", decode(start(QrAcceptActivity.class, accept)));
        // The same intent is reused after a merchant login, so the code shown follows whoever is
        // logged in when the activity is built.
        login("50000003", true, "1");
        assertEquals("50000003", decode(start(QrAcceptActivity.class, accept)));
    }

    /**
     * Types the PIN, taps okay and waits until the latest toast equals the expected text.
     */
    private void enterPin(Dialog pin, String value, final String toast) throws Exception {
        ((EditText) pin.findViewById(R.id.etValue)).setText(value);
        pin.findViewById(R.id.tvOkay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Copies the ImageView's bitmap into an int pixel array, builds a luminance source from it and
     * decodes it with QRCodeReader through a HybridBinarizer; ZXing throws when it finds no code.
     */
    private static String decode(QrAcceptActivity activity) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
