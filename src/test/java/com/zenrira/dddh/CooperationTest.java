/*
 * Checks the business-cooperation screen: with a new user signed in, each submit with an empty
 * required field is refused with that field's toast and focus, and once all are filled the form
 * reaches the stub server and a confirmation dialog closes the screen.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PHONE;
import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitDialog;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.signInNewUser;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zenrira.dddh.mine.activitys.BusCooperActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CooperationTest {

    @Test
    public void cooperationChecksEachFieldInOrderSendsTheFormAndItsDialogClosesTheScreen() throws Exception {
        TestSupport.startServer();
        signInNewUser(PHONE);
        BusCooperActivity bus = Robolectric.buildActivity(BusCooperActivity.class).setup().get();
        assertEquals("商务合作", text(bus, R.id.header_title));
        // The three arrays line up by index: each tap is refused at the first empty field in this
        // order, which then takes focus and is filled before the next tap.
        int[] fields = {R.id.bus_phone, R.id.bus_area, R.id.bus_addr, R.id.bus_shop, R.id.bus_name};
        String[] values = {"13600001111", "贵阳南明区", "中华北路8号", "老酒馆", "张经理"};
        String[] toasts = {"联系电话不能为空", "所在区域不能为空", "营业地址不能为空", "门店名称不能为空", "联系人不能为空"};
        for (int i = 0; i < fields.length; i++) {
            click(bus, R.id.bus_bt);
            assertToast(toasts[i]);
            assertTrue(bus.findViewById(fields[i]).hasFocus());
            type(bus, fields[i], values[i]);
        }
        // None of the refused taps sent anything.
        assertEquals("[]", StubServer.cooperations());
        type(bus, R.id.bus_else, "想合作");
        click(bus, R.id.bus_bt);
        Dialog dialog = awaitDialog(R.id.dialog_bt);
        assertEquals("提交成功", text(dialog, R.id.dialog_text));
        assertEquals("我们将在7个工作日内联系您", text(dialog, R.id.textview));
        // The recorded form's hezuo fields must hold the typed values in the same order, with the
        // free text last.
        JSONObject form = new JSONArray(StubServer.cooperations()).getJSONObject(0);
        assertEquals(String.join("|", values) + "|想合作", String.join("|", form.getString("hezuo_phone"),
                form.getString("hezuo_city"), form.getString("hezuo_adress"), form.getString("hezuo_sj_name"),
                form.getString("hezuo_user"), form.getString("hezuo_desc")));
        // The dialog's button both dismisses it and finishes the screen.
        click(dialog.findViewById(R.id.dialog_bt));
        assertTrue(!dialog.isShowing() && bus.isFinishing());
    }
}
