/*
 * Tests the taken-parcels screen: it shows this month's taken parcels, steps back and forward
 * through months, and pages its list. takeAll acts as another counter, taking a phone's untaken
 * parcels straight at the server, so the screen has taken parcels to show.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import java.time.LocalDate;

public class QuzouActivityTest extends AppTestBase {

    /** Takes that phone's parcels at the server, as another counter would. */
    static void takeAll(String mobile) {
        // Only page 1 of the untaken list is read, so one call takes at most 10 parcels.
        String stock = call("https://api.parcel-service.example/?action=list&p=1&status=0&keyword=" + mobile + "&token=" + token(), "");
        StringBuilder ids = new StringBuilder();
        // The reply is cut at each "id":" mark; a part starting with a digit begins with an id
        // value, read up to its closing quote. For ids 7 and 5 this builds ",7,5", whose empty
        // first id matches no parcel at the server.
        for (String part : stock.split("\"id\":\"")) {
            if (Character.isDigit(part.charAt(0))) {
                ids.append(',').append(part, 0, part.indexOf('"'));
            }
        }
        call("https://api.parcelapp.example/?action=qujian&ids=" + ids + "&token=" + token(), "");
    }

    @Test
    public void showsThisMonthsTakenParcelsAndStepsThroughMonths() {
        MainActivity hall = login();
        bookIn("13122223333", "吴九");
        bookIn("13122223333", "吴九");
        // Two parcels are taken and a third stays in stock, so the month's taken list must show 2,
        // not 3.
        takeAll("13122223333");
        bookIn("13122223333", "吴九");
        click(hall, R.id.quzou);
        QuzouActivity quzou = follow(QuzouActivity.class);
        ListView list = (ListView) quzou.findViewById(R.id.datalist);
        LocalDate today = LocalDate.now();
        String thisMonth = today.getYear() + "年" + today.getMonthValue() + "月\t";
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(thisMonth, text(quzou.getWindow().getDecorView(), R.id.tv_month));
        assertEquals("已取", "13122223333", text(list.getAdapter().getView(0, null, list), R.id.mobile));

        // One step back must show no parcels, since all were taken this month.
        assertToast("查无包裹！", () -> click(quzou, R.id.btn_prev_month));
        assertEquals(0, list.getAdapter().getCount());
        // From month m, m-1 more steps reach December of last year; in March one step above and
        // two here give February, January, December.
        for (int i = 1; i < today.getMonthValue(); i++) {
            click(quzou, R.id.btn_prev_month);
        }
        assertEquals((today.getYear() - 1) + "年12月\t", text(quzou.getWindow().getDecorView(), R.id.tv_month));
        // m steps forward undo the m steps back, so this month and its two rows must come back.
        for (int i = 0; i < today.getMonthValue(); i++) {
            click(quzou, R.id.btn_next_month);
        }
        assertEquals(thisMonth, text(quzou.getWindow().getDecorView(), R.id.tv_month));
        await(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void pullingTheListPages() {
        MainActivity hall = login();
        for (int i = 0; i < 12; i++) {
            bookIn("1320000" + (1000 + i), "客户" + i);
        }
        // The keyword 1320000 matches all twelve phones, and each call takes at most 10, so two
        // calls take them all.
        takeAll("1320000");
        takeAll("1320000");
        click(hall, R.id.quzou);
        DaozhanActivityTest.assertPaging(follow(QuzouActivity.class));
    }
}
