package code.common;

import android.app.Activity;

/**
 * Base of AppSettings: holds the Activity that the settings belong to.
 */
public class OSettings {

    protected Activity mActivity;

    public OSettings(Activity mActivity) {
        this.mActivity = mActivity;
    }
}
