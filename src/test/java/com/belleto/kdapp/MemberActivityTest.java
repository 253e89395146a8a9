/*
 * Checks the member screen against the server: booked-in phones appear as members, and search
 * rejects a short phone and reports an unknown one. Blacklisting a found member changes its button
 * and is stored at the server, and a second test pages through twelve members.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class MemberActivityTest extends AppTestBase {

    @Test
    public void searchAndBlacklistAMember() {
        MainActivity hall = login();
        bookIn("13312345678", "钱一");
        bookIn("13387654321", "钱二");
        click(hall, R.id.member);
        MemberActivity member = follow(MemberActivity.class);
        ListView rows = (ListView) member.findViewById(R.id.datalist);
        // The rows arrive after the screen opens, so the test waits for the count instead of
        // reading it at once.
        await(() -> rows.getAdapter().getCount() == 2);

        type(member, R.id.searchmobile, "1331");
        assertToast("请检查手机号码", () -> click(member, R.id.search));
        // A rejected search is expected to empty the list, not keep the earlier rows.
        assertEquals(0, rows.getAdapter().getCount());
        type(member, R.id.searchmobile, "13900000000");
        assertToast("查无会员！", () -> click(member, R.id.search));
        type(member, R.id.searchmobile, "13387654321");
        click(member, R.id.search);
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("钱二", text(row, R.id.name));
        assertEquals("设为黑名单", text(row, R.id.ckbutton));
        assertToast("操作成功", () -> row.findViewById(R.id.ckbutton).performClick());
        assertEquals("黑名单", text(rows.getAdapter().getView(0, null, rows), R.id.ckbutton));
        String members = call("https://api.parcel-desk.example/?action=memberlist&p=1&keyword=13387654321&token=" + token(), "");
        assertTrue(members, members.contains("\"status\":\"1\""));
    }

    @Test
    public void pullingTheMemberListPages() {
        MainActivity hall = login();
        for (int i = 0; i < 12; i++) {
            // Phones 13400001000 to 13400001011 give twelve members, more than one page of 10, so
            // assertPaging has a second page to pull.
            bookIn("1340000" + (1000 + i), "会员" + i);
        }
        click(hall, R.id.member);
        DaozhanActivityTest.assertPaging(follow(MemberActivity.class));
    }
}
