/*
 * Checks that the launcher intent resolves to LoginActivity with its fields and buttons. Checks
 * that a good login stores a token, titles the hall with the station name and saves the courier
 * list locally through LitePal. Checks that empty fields and a wrong password are refused with
 * toasts.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.belleto.Bean.Express;
import com.belleto.Utils.ClearEditText;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWithItsFieldsAndButtons() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first activity resolved for the app's launcher intent must be the login screen.
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(login.findViewById(R.id.username) instanceof ClearEditText);
        assertTrue(login.findViewById(R.id.password) instanceof ClearEditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.login)).getText().toString());
        assertEquals("注册", ((Button) login.findViewById(R.id.reg)).getText().toString());
    }

    @Test
    public void goodLoginStoresTheStationAndOpensTheHall() {
        MainActivity hall = login();
        assertFalse(token().isEmpty());
        assertEquals("测试驿站", hall.getTitle().toString());
        // After login, LitePal's courier table holds six rows, and the first has id 1.
        List<Express> couriers = DataSupport.findAll(Express.class);
        assertEquals(6, couriers.size());
        assertEquals("顺丰速运", couriers.get(0).getExpress());
        assertEquals("1", couriers.get(0).getEid());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields empty gives one message, and each single missing field has its own. Only a
        // filled pair reaches the server, which refuses the unknown user.
        assertToast("用户名或密码为空", () -> click(login, R.id.login));
        type(login, R.id.password, "x");
        assertToast("用户名不能为空", () -> click(login, R.id.login));
        type(login, R.id.username, "nobody");
        type(login, R.id.password, "");
        assertToast("密码不能为空", () -> click(login, R.id.login));
        type(login, R.id.password, "wrong");
        assertToast("用户名或密码错误", () -> click(login, R.id.login));
    }
}
