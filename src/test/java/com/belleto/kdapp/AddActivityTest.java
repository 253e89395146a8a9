/*
 * Drives AddActivity through a full booking-in under Robolectric: pick a courier on
 * ExpressActivity, scan a waybill through CaptureActivity, pick a phone from the autocomplete,
 * toggle packing tags and save. The test then reads the server's stock list. The screens are built
 * one by one, so the static helpers pass each child screen's result back to the caller by hand.
 * JijianTest reuses these helpers for the send screen. Further tests check the order of the save
 * checks and the phone filter.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.Adapter.PhoneAdapter;
import com.belleto.Utils.WordWrapView;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddActivityTest extends AppTestBase {

    /** Taps the checkbox with that text among the WordWrapView's children. */
    static void tapTag(Activity screen, String label) {
        // Every child is cast to CheckBox, and only the first one whose text matches is clicked. A
        // label that is not found fails the test at once.
        WordWrapView tags = (WordWrapView) screen.findViewById(R.id.view_wordwrap);
        for (int i = 0; i < tags.getChildCount(); i++) {
            CheckBox tag = (CheckBox) tags.getChildAt(i);
            if (tag.getText().toString().equals(label)) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + label);
    }

    /** Picks a courier in ExpressActivity and hands the result back, as the system would. */
    static void pickCourier(Activity screen, String courier) {
        // Clicking the courier field starts ExpressActivity. The same intent is kept so the result
        // can be matched to this request.
        click(screen, R.id.ename);
        Intent request = nextStarted();
        ExpressActivity express = follow(ExpressActivity.class, request);
        tapTag(express, courier);
        ShadowActivity shadow = shadowOf(express);
        // Tapping a tag must end the picker. Its result code and intent then go to the calling
        // screen's onActivityResult.
        assertTrue(express.isFinishing());
        shadowOf(screen).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Taps the waybill field's scan icon, types the code into the scanner and hands it back. */
    static void scan(Activity screen, String code) {
        EditText danhao = (EditText) screen.findViewById(R.id.danhao);
        danhao.requestFocus();
        // An ACTION_UP two pixels from the right edge lands on the field's trailing icon, and that
        // is what starts the scanner.
        long now = SystemClock.uptimeMillis();
        danhao.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, danhao.getWidth() - 2, 5, 0));
        Intent request = nextStarted();
        CaptureActivity scanner = follow(CaptureActivity.class, request);
        // This assumes a layout order: the first child of the scanner's content view is a form,
        // whose first child is the code field and whose second is the button that returns it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Types part of a known phone and picks the one suggestion, as from the drop-down. */
    static void pickSuggestion(Activity screen, String typed, int members) {
        AutoCompleteTextView mobile = (AutoCompleteTextView) screen.findViewById(R.id.mobile);
        // Waits until every member phone has loaded before typing, so the filter runs over the
        // full list.
        await(() -> mobile.getAdapter().getCount() == members);
        mobile.setText(typed);
        await(() -> mobile.getAdapter().getCount() == 1);
        // A spare ListView over the same adapter lets the item listener look up row 0 the way the
        // real drop-down would.
        ListView dropDown = new ListView(screen);
        dropDown.setAdapter(mobile.getAdapter());
        mobile.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    @Test
    public void bookAParcelIn() {
        MainActivity hall = login();
        // Two customers are booked in at the server first, so the autocomplete has two entries.
        bookIn("13912345678", "张三");
        bookIn("15800001234", "李四");
        click(hall, R.id.add);
        AddActivity add = follow(AddActivity.class);

        pickCourier(add, "韵达快递");
        assertEquals("韵达快递", text(add.getWindow().getDecorView(), R.id.ename));
        // The picked courier's id comes back along with its name.
        assertEquals("4", text(add.getWindow().getDecorView(), R.id.eid));
        scan(add, "YD1234567890");
        assertEquals("YD1234567890", text(add.getWindow().getDecorView(), R.id.danhao));
        // A scanned URL is refused with a toast, and the earlier waybill number stays in the
        // field.
        assertToast("运单号有误，请重新扫描！", () -> scan(add, "http://example.com/x"));
        assertEquals("YD1234567890", text(add.getWindow().getDecorView(), R.id.danhao));

        // Typing a prefix of the first phone narrows the two suggestions to one. Picking it fills
        // in both the phone and the name.
        pickSuggestion(add, "13912", 2);
        AutoCompleteTextView mobile = (AutoCompleteTextView) add.findViewById(R.id.mobile);
        assertEquals("张三", ((TextView) mobile.getAdapter().getView(0, null, null).findViewById(R.id.user_name)).getText().toString());
        assertEquals("13912345678", mobile.getText().toString());
        assertEquals("张三", text(add.getWindow().getDecorView(), R.id.xm));

        tapTag(add, "纸箱");
        tapTag(add, "袋子");
        // The selected tags are joined by spaces, but not in tap order: tapping the second-shown
        // tag first still gives it second place. Tapping a tag again removes it.
        assertEquals("袋子 纸箱", text(add.getWindow().getDecorView(), R.id.pack_attr));
        tapTag(add, "纸箱");
        assertEquals("袋子", text(add.getWindow().getDecorView(), R.id.pack_attr));

        click(add, R.id.save);
        // Saving restarts AddActivity with the courier carried over, ready for the next parcel.
        Intent again = nextStarted();
        assertEquals(AddActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("韵达快递", again.getStringExtra("ename"));
        // The stock for this phone now holds two parcels: the one booked at setup and the one just
        // saved, with only the bag attribute.
        String stock = call("https://api.parcel-service.example/?action=list&p=1&status=0&keyword=13912345678&token=" + token(), "");
        assertTrue(stock, stock.contains("\"info\":\"2\"") && stock.contains("YD1234567890") && stock.contains("\"attr\":\"袋子\""));
    }

    @Test
    public void saveChecksTheFieldsAndThePhoneRule() {
        login();
        AddActivity add = follow(AddActivity.class, new Intent().putExtra("ename", "中通快递").putExtra("eid", "2"));
        // Each row gives the waybill, phone and name, then the expected toast. Each case breaks
        // exactly one field. Both a ten-digit phone and one starting with 12 fail the phone rule.
        String[][] cases = {
                {"", "13912345678", "张三", "请输入运单号"},
                {"ZT1", "1391234567", "张三", "请检查手机号码"},
                {"ZT1", "12912345678", "张三", "请检查手机号码"},
                {"ZT1", "13912345678", "", "请输入姓名"},
        };
        for (String[] c : cases) {
            type(add, R.id.danhao, c[0]);
            type(add, R.id.mobile, c[1]);
            type(add, R.id.xm, c[2]);
            assertToast(c[3], () -> click(add, R.id.save));
        }
        // The name field is still empty from the last case, so getting the courier toast shows
        // that the courier check runs before the name check.
        type(add, R.id.ename, "");
        assertToast("请选择快递公司", () -> click(add, R.id.save));
    }

    @Test
    public void phoneFilterMatchesPartOfTheNumber() {
        login();
        bookIn("13912345678", "张三");
        bookIn("15800001234", "李四");
        // With an empty Intent no courier is preset, but the phone list still loads.
        AddActivity add = follow(AddActivity.class, new Intent());
        AutoCompleteTextView mobile = (AutoCompleteTextView) add.findViewById(R.id.mobile);
        PhoneAdapter adapter = (PhoneAdapter) mobile.getAdapter();
        await(() -> adapter.getCount() == 2);
        // The filter matches the typed digits anywhere in the number: 1234 appears in both phones,
        // 0000 only in the second, and 777 in neither.
        mobile.setText("1234");
        await(() -> adapter.getCount() == 2);
        mobile.setText("0000");
        await(() -> adapter.getCount() == 1);
        assertEquals("李四", ((com.belleto.Bean.Phone) adapter.getItem(0)).getName());
        mobile.setText("777");
        await(() -> adapter.getCount() == 0);
    }
}
