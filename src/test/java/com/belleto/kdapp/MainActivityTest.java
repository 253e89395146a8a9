/*
 * Drives the main screen after login. Each of nine buttons must start its own activity. The pickup
 * screen must list only the typed phone's parcels and refuse an empty selection. It must then
 * check out one picked parcel and leave the other in stock at the server, and also handle an
 * unknown phone and parcels taken elsewhere after the list was shown.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity hall = login();
        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i, so both change together.
        int[] buttons = {R.id.add, R.id.jijian, R.id.daozhan, R.id.quzou, R.id.jijianlist, R.id.member,
                R.id.datacenter, R.id.sms, R.id.userset};
        Class<?>[] screens = {AddActivity.class, AddjijianActivity.class, DaozhanActivity.class, QuzouActivity.class,
                JijianlistActivity.class, MemberActivity.class, DatacenterActivity.class, SmsActivity.class,
                UsersetActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(hall, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void pickupListsThePersonsParcelsAndChecksOutThePickedOnes() {
        MainActivity hall = login();
        bookIn("13700001111", "王五");
        bookIn("13700001111", "王五");
        bookIn("13900002222", "赵六");
        type(hall, R.id.mobile, "13700001111");
        click(hall, R.id.qujian);
        QujianActivity qujian = follow(QujianActivity.class);
        ListView list = (ListView) qujian.findViewById(R.id.datalist);
        assertEquals(2, list.getAdapter().getCount());

        assertToast("请选择要取走的包裹", () -> click(qujian, R.id.qujian));
        ((CheckBox) qujian.findViewById(R.id.allselect)).setChecked(true);
        // Select-all is expected to tick rows built after it; clearing it again leaves row 1
        // unticked, ready to be picked by hand below.
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox_operate_data)).isChecked());
        ((CheckBox) qujian.findViewById(R.id.allselect)).setChecked(false);
        View row = list.getAdapter().getView(1, null, list);
        assertToast("短信已重发", () -> row.findViewById(R.id.seasrchbutton).performClick());
        row.findViewById(R.id.checkbox_operate_data).performClick();
        // The picked row's daohao text is kept so the server's stock list can be searched for it
        // after checkout.
        String taken = text(row, R.id.daohao);
        assertToast("取件成功，共1件", () -> click(qujian, R.id.qujian));
        follow(MainActivity.class);
        String stock = call("https://api.parcel-service.example/?action=list&p=1&status=0&keyword=13700001111&token=" + token(), "");
        // Two parcels were booked for this phone and one taken, so the untaken list must report a
        // count of 1 and no longer hold the taken daohao.
        assertTrue(stock, stock.contains("\"info\":\"1\"") && !stock.contains(taken));

        assertToast("查无包裹！", () -> {
            type(hall, R.id.mobile, "13600000000");
            click(hall, R.id.qujian);
        });
        type(hall, R.id.mobile, "13900002222");
        click(hall, R.id.qujian);
        QujianActivity late = follow(QujianActivity.class);
        // The parcel is taken at the server after the list was shown, so the screen still holds it
        // but checkout must fail.
        QuzouActivityTest.takeAll("13900002222");
        ((CheckBox) late.findViewById(R.id.allselect)).setChecked(true);
        assertToast("没有可取的包裹", () -> click(late, R.id.qujian));
    }
}
