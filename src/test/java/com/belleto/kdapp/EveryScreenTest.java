/*
 * Checks two things across the screens. With a token the server rejects, each list screen, and the
 * hall's pickup button, lead to LoginActivity. Every screen also shows an up arrow in its action
 * bar, and tapping it finishes the screen.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.belleto.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EveryScreenTest extends AppTestBase {
    private static final Class<?>[] SCREENS = {MainActivity.class, AddActivity.class, AddjijianActivity.class,
            DaozhanActivity.class, QuzouActivity.class, JijianlistActivity.class, MemberActivity.class,
            DatacenterActivity.class, SmsActivity.class, UsersetActivity.class, RegActivity.class};

    @Test
    public void anExpiredTokenSendsTheListsBackToLogin() {
        // There is no login here; the token is written straight into shared preferences.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired");
        for (Class<?> screen : new Class<?>[]{DaozhanActivity.class, QuzouActivity.class, JijianlistActivity.class,
                MemberActivity.class}) {
            BaseActivity shown = follow(screen.asSubclass(BaseActivity.class), new Intent());
            // Each list screen must start LoginActivity and finish itself.
            follow(LoginActivity.class);
            assertTrue(screen.getName(), shown.isFinishing());
        }
        // The add screens and the hall are built with the same token, and the hall's pickup button
        // must then lead to login.
        follow(AddActivity.class, new Intent());
        follow(AddjijianActivity.class, new Intent());
        MainActivity hall = follow(MainActivity.class, new Intent());
        type(hall, R.id.mobile, "13700001111");
        click(hall, R.id.qujian);
        follow(LoginActivity.class);
    }

    @Test
    public void upClosesEveryScreen() {
        login();
        for (Class<?> screen : SCREENS) {
            BaseActivity activity = Robolectric.buildActivity(screen.asSubclass(BaseActivity.class), new Intent()).setup().get();
            ActionBar bar = activity.getSupportActionBar();
            // Masks the display options down to the home-as-up bit, which must be set.
            assertEquals(screen.getName(), ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
