/*
 * Stand-in for the LitePal ORM (not served in a usable form): the one hook that hands it the
 * application's Context. See stubs/ in README.
 */
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
