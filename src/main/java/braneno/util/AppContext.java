/*
 * Holds the application context set by init, which skips null, for code that has no context of its
 * own.
 */
package braneno.util;

import android.content.Context;

public final class AppContext {
    private static Context appContext;

    private AppContext() {

    }

    public static final void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static final Context getContext() {
        assert appContext != null;
        return appContext;
    }
}
