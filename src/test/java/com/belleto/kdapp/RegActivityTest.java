/*
 * Tests registration: the code sent by SMS is read from the phone's SMS store into the code field,
 * and a filled form registers and returns to login. The form's checks must fire in the order of
 * the fields on screen. SmsProvider plays that store, and the test sets its static body once the
 * server has sent the message.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.belleto.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class RegActivityTest extends AppTestBase {

    /** The phone's SMS store, holding one message: the code that the server sent. */
    public static class SmsProvider extends ContentProvider {
        /**
         * Static so the test can set it while Robolectric owns the instance; while null the single
         * row has a null body.
         */
        static String body;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, selection or order, gets the same one-row cursor with
            // a body column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{body});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void fill(RegActivity reg, String account, String password, String store, String address,
                             String shortaddress, String mobile) {
        // Fills the six text fields in screen order; the code field is left to the caller.
        type(reg, R.id.account, account);
        type(reg, R.id.passowrd, password);
        type(reg, R.id.storename, store);
        type(reg, R.id.address, address);
        type(reg, R.id.shortaddress, shortaddress);
        type(reg, R.id.mobile, mobile);
    }

    @Test
    public void codeFromTheNewestSmsFillsTheFieldAndRegisterReturnsToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.reg);
        RegActivity reg = follow(RegActivity.class);
        // The account comes from the clock so each run registers a new name; the server refuses
        // one it already holds.
        String account = "r" + (System.nanoTime() % 100000000L);
        fill(reg, account, "pass1234", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000");
        assertToast("我们已发送一条验证短信到您的手机,请注意查收", () -> click(reg, R.id.getcode));
        // The code button is disabled right after the request, and its label is expected to turn
        // into a countdown.
        assertFalse(reg.findViewById(R.id.getcode).isEnabled());
        await(() -> text(reg.getWindow().getDecorView(), R.id.getcode).endsWith("秒后重试"));
        await(() -> StubServer.sms("13800138000") != null && requestsDone());
        // Nothing may be saved under yzm: the code has to come from the SMS store.
        assertEquals("", SPUtils.get(reg, "yzm", ""));

        // An inbox change while no sms provider is registered must leave the code field empty.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        await(() -> text(reg.getWindow().getDecorView(), R.id.code).isEmpty());
        // The provider is registered under the sms authority and given the server's message only
        // now, so the next change notification finds the code.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SmsProvider.body = StubServer.sms("13800138000");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        // The field must hold exactly the code for that phone, so the activity is expected to pull
        // the digits out of the message text.
        await(() -> text(reg.getWindow().getDecorView(), R.id.code).equals(code("13800138000")));

        assertToast("注册成功", () -> click(reg, R.id.reg));
        follow(LoginActivity.class);
        // Logging in with the new account must show the registered store name as the title.
        assertEquals("阳光驿站店", loginAs(account, "pass1234").getTitle().toString());
    }

    @Test
    public void fieldChecksComeInScreenOrder() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Each row is the six fields plus the expected toast; each row breaks one rule with the
        // fields checked before it valid, so row order follows check order. The last row is valid
        // except for the code.
        String[][] cases = {
                {"", "pass1234", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "请输入用户名"},
                {"abc", "pass1234", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "用户名长度为6-20字符"},
                {"abcdef", "pass 1234", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "密码不能包含空格"},
                {"abcdef", "pass", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "密码长度为6-20字符"},
                {"abcdef", "pass1234", "阳光", "幸福路一号院", "幸福路", "13800138000", "店名长度为4-8字符"},
                {"abcdef", "pass1234", "阳光驿站店", "幸福路", "幸福路", "13800138000", "地址尽可能详细"},
                {"abcdef", "pass1234", "阳光驿站店", "幸福路一号院", "", "13800138000", "请输入站点短地址"},
                {"abcdef", "abcdef", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "密码不能跟账号一致,请重新输入"},
                {"abcdef", "pass1234", "阳光驿站店", "幸福路一号院", "幸福路", "23800138000", "手机号码格式不对"},
                {"abcdef", "pass1234", "阳光驿站店", "幸福路一号院", "幸福路", "13800138000", "验证码不正确"},
        };
        for (String[] c : cases) {
            fill(reg, c[0], c[1], c[2], c[3], c[4], c[5]);
            // 000 is typed on every case, so only the last row reaches the code check.
            type(reg, R.id.code, "000");
            assertToast(c[6], () -> click(reg, R.id.reg));
        }
    }
}
