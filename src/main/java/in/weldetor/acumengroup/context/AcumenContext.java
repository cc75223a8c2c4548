/*
 * Passes the base context through LocaleHelper.onAttach with "en" and attaches the returned
 * context in place of the original.
 */
package in.weldetor.acumengroup.context;

import android.app.Application;
import android.content.Context;

import in.weldetor.acumengroup.utils.LocaleHelper;

public class AcumenContext extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }
}
