/*
 * Checks the data center figures after four parcels are booked in and one is taken out. Also
 * checks the SMS top-up screen: its price, its refusal when the count is empty or WeChat is
 * missing, and the payment intent sent once WeChat is installed.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FiguresAndSmsTest extends AppTestBase {

    @Test
    public void figuresCountBookedInTakenAndRate() {
        MainActivity hall = login();
        for (int i = 0; i < 4; i++) {
            bookIn("13512340000", "冯一");
        }
        String stock = call("https://api.parcel-service.example/?action=list&p=1&status=0&keyword=&token=" + token(), "");
        // Cuts the first id out of the raw JSON by splitting on its key, without a parser.
        String id = stock.split("\"id\":\"")[1].split("\"")[0];
        call("https://api.parcelapp.example/?action=qujian&ids=," + id + "&token=" + token(), "");
        click(hall, R.id.datacenter);
        DatacenterActivity data = follow(DatacenterActivity.class);
        await(() -> text(data.getWindow().getDecorView(), R.id.t_rk).equals("4"));
        // Each row is a view-id prefix, then booked in, taken and rate. One taken out of four
        // gives 25%, and the z_ row shows 0 with 0%.
        String[][] expected = {{"t_", "4", "1", "25%"}, {"z_", "0", "0", "0%"}, {"q_", "4", "1", "25%"}, {"s_", "4", "1", "25%"}};
        int[][] views = {{R.id.t_rk, R.id.t_ck, R.id.t_ckl}, {R.id.z_rk, R.id.z_ck, R.id.z_ckl},
                {R.id.q_rk, R.id.q_ck, R.id.q_ckl}, {R.id.s_rk, R.id.s_ck, R.id.s_ckl}};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(expected[i][0], expected[i][j + 1], text(data.getWindow().getDecorView(), views[i][j]));
            }
        }
    }

    @Test
    public void topUpPricesTheCountAndHandsWeChatAnUnpaidOrder() {
        MainActivity hall = login();
        click(hall, R.id.sms);
        SmsActivity sms = follow(SmsActivity.class);
        assertToast("请输入充值条数", () -> click(sms, R.id.pay));
        type(sms, R.id.tiaoshu, "200");
        // 200 messages are priced at 10.0, which is 0.05 each, shown as soon as the count is
        // typed.
        assertEquals("10.0", text(sms.getWindow().getDecorView(), R.id.jie));
        assertToast("未安装微信", () -> click(sms, R.id.pay));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // Installing the package in Robolectric's package manager makes the SDK see WeChat as
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        click(sms, R.id.pay);
        Intent pay = nextStarted();
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, pay.getPackage());
        assertEquals("Sign=WXPay", pay.getStringExtra("packageValue"));
        assertTrue(pay.getStringExtra("prepayId").startsWith("wx"));
        // The partner id sent is the station's account, and the signature is 64 characters long.
        assertEquals(account, pay.getStringExtra("partnerId"));
        assertEquals(64, pay.getStringExtra("sign").length());
    }
}
