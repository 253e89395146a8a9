/*
 * Tests the settings screen: typed parcel attributes are saved locally and offered as tags on the
 * add screen, and the SMS style is loaded from the server and saved. A password change is refused
 * on a short, mismatched or wrong entry before it succeeds and the new password logs in.
 */
package com.belleto.kdapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioGroup;

import com.belleto.Utils.WordWrapView;
import com.belleto.Utils.SPUtils;

import org.junit.Test;

public class UsersetActivityTest extends AppTestBase {

    @Test
    public void attributesAreSavedAndOfferedByTheAddScreen() {
        MainActivity hall = login();
        click(hall, R.id.userset);
        UsersetActivity set = follow(UsersetActivity.class);
        // Both full-width and ASCII commas split the list and spaces are dropped, so three
        // attributes are expected, joined by ASCII commas.
        type(set, R.id.mendian_attr, "袋子，纸箱, 大 件");
        assertToast("保存成功", () -> click(set, R.id.save));
        assertEquals("袋子,纸箱,大件", SPUtils.get(set, "attr", ""));
        // The add screen is opened directly with an empty intent; it must build one tag per saved
        // attribute.
        AddActivity add = follow(AddActivity.class, new Intent());
        WordWrapView tags = (WordWrapView) add.findViewById(R.id.view_wordwrap);
        assertEquals(3, tags.getChildCount());
        AddActivityTest.tapTag(add, "大件");
    }

    @Test
    public void smsStyleComesFromTheServerAndIsSaved() {
        MainActivity hall = login();
        click(hall, R.id.userset);
        UsersetActivity set = follow(UsersetActivity.class);
        RadioGroup styles = (RadioGroup) set.findViewById(R.id.radioGroup1);
        await(() -> styles.getCheckedRadioButtonId() == R.id.smsstyle1);
        styles.check(R.id.smsstyle2);
        assertToast("保存成功", () -> click(set, R.id.save));
        // A fresh settings screen must load style 2 back after the save.
        UsersetActivity again = follow(UsersetActivity.class, new Intent());
        RadioGroup saved = (RadioGroup) again.findViewById(R.id.radioGroup1);
        await(() -> saved.getCheckedRadioButtonId() == R.id.smsstyle2);
    }

    @Test
    public void passwordChangeChecksThenLogsInWithTheNewOne() {
        MainActivity hall = login();
        click(hall, R.id.userset);
        UsersetActivity set = follow(UsersetActivity.class);
        type(set, R.id.oldpassword, PASSWORD);
        type(set, R.id.newpassword, "short");
        // The checks come in order: new password length, then match with the repeat, then the old
        // password; each step fixes the previous failure.
        assertToast("请检查新密码", () -> click(set, R.id.save));
        type(set, R.id.newpassword, "newpass99");
        type(set, R.id.repassword, "newpass98");
        assertToast("新密码输入不一致", () -> click(set, R.id.save));
        type(set, R.id.oldpassword, "wrongpass");
        type(set, R.id.repassword, "newpass99");
        assertToast("原密码不正确", () -> click(set, R.id.save));
        type(set, R.id.oldpassword, PASSWORD);
        assertToast("保存成功", () -> click(set, R.id.save));
        // account and PASSWORD are inherited from AppTestBase.
        loginAs(account, "newpass99");
    }
}
