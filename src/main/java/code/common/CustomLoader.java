package code.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a request is on its way.
 */
public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
