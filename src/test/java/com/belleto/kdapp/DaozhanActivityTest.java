/*
 * Exercises the in-stock list screen: pull-to-refresh, paging with XRefreshView, search, SMS
 * resend, check-out and dialing a row's phone. drag and toBottom feed in touch events and
 * scrolling made up in the test. assertPaging is shared with JijianTest, whose sent list uses the
 * same view ids.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.XRefreshView;

import org.junit.Test;

public class DaozhanActivityTest extends AppTestBase {

    /** A finger drag on the widget from one height to another, in steps. */
    static void drag(XRefreshView view, float fromY, float toY) {
        // Sends five MOVE events 10 ms apart at x 100. For a drag from 100 to 600 they fall at
        // 200, 300, 400, 500 and 600.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static void toBottom(ListView list) {
        // Selecting the last row and then scrolling a full height leaves nothing to scroll
        // downward. That is the state in which an upward drag loads more.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.canScrollVertically(1));
    }

    /** The rows are in the adapter and the list was told (the total text comes in a later message). */
    static boolean shows(ListView list, int rows) {
        // Both counts are compared because the adapter count changes before the ListView has been
        // told.
        return list.getAdapter().getCount() == rows && list.getCount() == rows;
    }

    /**
     * On a list screen holding 12 rows: the first page shows 10; a short drag does nothing; a drag
     * down at the top reloads page 1; a drag up at the bottom appends page 2; past it, "no more".
     */
    static void assertPaging(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.datalist);
        XRefreshView refresh = (XRefreshView) screen.findViewById(R.id.custom_view);
        // The footer is taken to be the widget's last child.
        TextView footer = (TextView) refresh.getChildAt(refresh.getChildCount() - 1);
        // Twelve parcels are in stock, but a page holds ten, so the count field shows the total
        // while the list shows one page.
        await(() -> shows(list, 10) && text(screen.getWindow().getDecorView(), R.id.count).equals("12"));

        // A 10-pixel drag stays below the pull distance, so no reload starts.
        drag(refresh, 100, 110);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getCount());
        long before = refresh.getLastRefreshTime();
        drag(refresh, 100, 600);
        // Just after a long pull, the adapter and the ListView must agree on the row count.
        assertEquals("the list is told that the pull cleared it", list.getAdapter().getCount(), list.getCount());
        // A later last-refresh time proves that the reload finished.
        await(() -> shows(list, 10) && refresh.getLastRefreshTime() > before);

        toBottom(list);
        // Dragging up from 600 to 300 at the bottom loads page 2, which adds the last two rows.
        drag(refresh, 600, 300);
        await(() -> shows(list, 12));
        toBottom(list);
        drag(refresh, 600, 300);
        // The next load finds nothing and the footer says there are no more. A third drag must not
        // change the footer or add rows.
        await(() -> footer.getText().toString().equals("没有更多了"));
        drag(refresh, 600, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多了", footer.getText().toString());
        assertEquals(12, list.getAdapter().getCount());
        click(screen, R.id.search);
        // Waits for the search request thread to end without running the main looper, so any rows
        // added off the main thread would show here.
        await(AppTestBase::requestsDone, false);
        assertEquals("rows join the list on the main thread only", 0, list.getAdapter().getCount());
        // Once the looper runs, the first page is back and the footer shows its load-more text
        // again.
        await(() -> shows(list, 10) && footer.getText().toString().equals("上拉加载更多"));
    }

    @Test
    public void pullingTheListReloadsAndPagesUntilNoMore() {
        MainActivity hall = login();
        for (int i = 0; i < 12; i++) {
            // Twelve distinct phones, from 13500001000 to 13500001011.
            bookIn("1350000" + (1000 + i), "客户" + i);
        }
        click(hall, R.id.daozhan);
        assertPaging(follow(DaozhanActivity.class));
    }

    @Test
    public void searchResendCheckOutAndDial() {
        MainActivity hall = login();
        bookIn("13511112222", "孙七");
        bookIn("13633334444", "周八");
        click(hall, R.id.daozhan);
        DaozhanActivity daozhan = follow(DaozhanActivity.class);
        ListView list = (ListView) daozhan.findViewById(R.id.datalist);
        await(() -> shows(list, 2));
        // Every parcel for the first phone is taken out at the server, so checking out its row, at
        // index 1, is refused.
        QuzouActivityTest.takeAll("13511112222");
        assertToast("没有可取的包裹", () -> list.getAdapter().getView(1, null, list).findViewById(R.id.ckbutton).performClick());
        assertEquals("包裹出库", text(list.getAdapter().getView(1, null, list), R.id.ckbutton));
        // Only the second phone contains 3333, and the count field follows the search.
        type(daozhan, R.id.searchmobile, "3333");
        click(daozhan, R.id.search);
        await(() -> shows(list, 1) && text(daozhan.getWindow().getDecorView(), R.id.count).equals("1"));

        // getView builds a fresh row view. Clicks on it still act on that row's data and change
        // its own button text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周八", text(row, R.id.name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sms_status).getVisibility());
        assertToast("短信已重发", () -> row.findViewById(R.id.seasrchbutton).performClick());
        assertEquals("已经重发", text(row, R.id.seasrchbutton));
        assertToast("出库成功", () -> row.findViewById(R.id.ckbutton).performClick());
        assertEquals("已经出库", text(row, R.id.ckbutton));
        // status=1 lists checked-out parcels. Finding one for this phone shows the check-out
        // reached the server.
        String taken = call("https://api.parcel-service.example/?action=list&p=1&status=1&keyword=13633334444&token=" + token(), "");
        assertTrue(taken, taken.contains("\"info\":\"1\""));

        // Tapping the phone starts ACTION_DIAL with a tel: URI rather than placing a call.
        row.findViewById(R.id.mobile).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13633334444", dial.getDataString());

        type(daozhan, R.id.searchmobile, "13633334444");
        // After check-out this phone has nothing in stock, so the search reports no parcels.
        assertToast("查无包裹！", () -> click(daozhan, R.id.search));
    }
}
