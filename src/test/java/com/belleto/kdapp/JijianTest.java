/*
 * Covers the send-parcel flow. AddjijianActivity reuses the booking-in helpers for courier, scan
 * and phone, then adds weight, fee and cost and saves. JijianlistActivity then lists and searches
 * the sent parcels, and pages them through the shared paging check.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class JijianTest extends AppTestBase {

    @Test
    public void sendAParcelThenFindItInTheSentList() {
        MainActivity hall = login();
        // Booking in one parcel gives the phone autocomplete a single entry.
        bookIn("18612345678", "郑十");
        click(hall, R.id.jijian);
        AddjijianActivity add = follow(AddjijianActivity.class);
        AddActivityTest.pickCourier(add, "顺丰速运");
        AddActivityTest.scan(add, "SF1000200030");
        AddActivityTest.pickSuggestion(add, "18612", 1);
        assertEquals("郑十", text(add.getWindow().getDecorView(), R.id.xm));
        // The list later shows these values with units: 1.5 as kilograms and 12 as yuan.
        type(add, R.id.zl, "1.5");
        type(add, R.id.yf, "12");
        type(add, R.id.cb, "8");
        click(add, R.id.save);
        Intent again = nextStarted();
        assertEquals(AddjijianActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("顺丰速运", again.getStringExtra("ename"));

        click(hall, R.id.jijianlist);
        JijianlistActivity list = follow(JijianlistActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.datalist);
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("SF1000200030", text(row, R.id.daohao));
        assertEquals("1.5公斤", text(row, R.id.zl));
        assertEquals("12元", text(row, R.id.yf));
        type(list, R.id.searchmobile, "999");
        // A search with no match toasts and also empties the adapter.
        assertToast("查无包裹！", () -> click(list, R.id.search));
        assertEquals(0, rows.getAdapter().getCount());
        // 1234 appears inside the phone, so the row comes back.
        type(list, R.id.searchmobile, "1234");
        click(list, R.id.search);
        await(() -> rows.getAdapter().getCount() == 1);
    }

    @Test
    public void saveAsksForWeightFeeAndCost() {
        login();
        // Waybill, phone and name are valid, so weight, fee and cost are checked next in that
        // order. Each toast names the first field still empty.
        AddjijianActivity add = follow(AddjijianActivity.class, new Intent().putExtra("ename", "中通快递").putExtra("eid", "2"));
        type(add, R.id.danhao, "ZT1");
        type(add, R.id.mobile, "18612345678");
        type(add, R.id.xm, "郑十");
        assertToast("请输入重量", () -> click(add, R.id.save));
        type(add, R.id.zl, "2");
        assertToast("请输入运费", () -> click(add, R.id.save));
        type(add, R.id.yf, "10");
        assertToast("请输入成本", () -> click(add, R.id.save));
    }

    @Test
    public void pullingTheSentListPages() {
        MainActivity hall = login();
        for (int i = 0; i < 12; i++) {
            // Twelve sent parcels are saved straight at the server, so the list has two pages.
            call("https://api.parcel-desk.example/?action=jijiansave&token=" + token(),
                    "danhao=JD" + i + "&ename=京东&eid=7&mobile=1860000" + (1000 + i) + "&xm=客户&zl=1&yf=10&cb=6");
        }
        click(hall, R.id.jijianlist);
        DaozhanActivityTest.assertPaging(follow(JijianlistActivity.class));
    }
}
