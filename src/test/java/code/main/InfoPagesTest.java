/*
 * Opens the terms, about and contact pages from three places (the customer login panel, the drawer
 * rows and Home's tiles) and checks which fragment fills the frame and the title it shows.
 */
package code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teldebex.megainfomatix.R;

import org.junit.Test;

import code.ScreenTestCase;

public class InfoPagesTest extends ScreenTestCase {

    /**
     * Reads the title from MainActivity's whole view tree, so it finds whichever info page is in
     * the frame.
     */
    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvInfoTitle)).getText().toString();
    }

    @Test
    public void termsFromCustomerLoginAboutAndContactFromDrawerAndHome() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.llCustomerLogin));
        tap(main.findViewById(R.id.tvTerms));
        assertTrue(shown(main) instanceof TermsAndCondition);
        assertEquals("Terms and Conditions", title(main));

        tap(main.findViewById(R.id.rlAbout));
        assertTrue(shown(main) instanceof AboutUs);
        tap(main.findViewById(R.id.rrContact));
        assertTrue(shown(main) instanceof ContactUs);
        assertEquals("Contact Us", title(main));

        // rlHome brings Home back before each of its tiles is tapped.
        tap(main.findViewById(R.id.rlHome));
        tap(main.findViewById(R.id.llAbout));
        assertEquals("About Us", title(main));
        tap(main.findViewById(R.id.rlHome));
        tap(main.findViewById(R.id.llContact));
        assertTrue(shown(main) instanceof ContactUs);
    }
}
