/*
 * Robolectric tests of the profile editor reached from the 我的 tab. openMyInfo builds the main
 * screen from a sign-in intent, waits until the profile is in preferences, and then builds
 * MyInfoActivity from the intent that the info row recorded. The tests fill fields in the order
 * the save checks them, with each save() expecting the toast for the first missing field. They
 * then compare the server's stored user and the preferences. The first test also uploads an avatar
 * from a faked gallery result, and the second checks that a plain user can save without the
 * drinker rows.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PHONE;
import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitImage;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.galleryPick;
import static com.zenrira.dddh.TestSupport.replyData;
import static com.zenrira.dddh.TestSupport.shown;
import static com.zenrira.dddh.TestSupport.signIn;
import static com.zenrira.dddh.TestSupport.signInNewUser;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.touch;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.mine.activitys.MyInfoActivity;
import com.zenrira.dddh.mine.view.PickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * These are the same private "userdata" preferences that the sign-in and the profile load
     * fill.
     */
    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("userdata", 0);
    }

    private static void save(Activity a, String toast) throws Exception {
        // head_right is the header's save button, and each call expects exactly the named toast.
        click(a, R.id.head_right);
        awaitToast(toast);
    }

    /** Opens a row's wheel dialog: confirming unpicked is refused; then drags by steps items and confirms. */
    private static Dialog pick(Activity a, int row, int steps) throws Exception {
        click(a, row);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.hour_sure));
        assertToast("请手动选择其中一项");
        PickerView p = d.findViewById(R.id.pickerView3);
        // The finger moves up from the middle by steps × 40 dp; at density 1.0, 20 steps is 800
        // pixels. With 0 steps the touch stays in place, and the test's saves show this still
        // picks the centre item.
        float y = p.getHeight() / 2f, to = y - steps * 40 * p.getResources().getDisplayMetrics().density;
        touch(p, 10, y, 10, to, 10, to);
        click(d.findViewById(R.id.hour_sure));
        // The dialog closes only once an item has been chosen.
        assertFalse(d.isShowing());
        return d;
    }

    /** Opens 我的资料 from the 我的 tab of the main screen that the sign-in started. */
    private static MyInfoActivity openMyInfo(Intent signedIn) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        click(main, R.id.bt4);
        // The 我的 tab stores the profile in preferences when its reply arrives, so the test waits
        // for nick_name before opening the editor.
        TestSupport.awaitUntil(() -> prefs(main).contains("nick_name"), 10000);
        click(main, R.id.mine_info);
        return Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void myInfoShowsTheProfileChecksAndSavesTheEditsAndUploadsTheAvatar() throws Exception {
        TestSupport.startServer();
        drinker(PHONE, "贵阳", 30, null);
        MyInfoActivity info = openMyInfo(signIn(PHONE));
        assertEquals("139****5678", text(info, R.id.my_name));
        assertEquals("女", text(info, R.id.my_sex));
        JSONArray tags = replyData(null, "1000", null).getJSONArray("tag");
        RadioGroup radios = info.findViewById(R.id.info_radio);
        assertEquals(tags.length(), radios.getChildCount());
        assertEquals(tags.getString(2), ((TextView) radios.getChildAt(2)).getText().toString());
        radios.getChildAt(2).performClick();

        // A name of a single space is refused as empty.
        type(info, R.id.my_name, " ");
        save(info, "昵称不能为空");
        type(info, R.id.my_name, "小红");
        save(info, "特长不能为空");
        click(info, R.id.info_rel4);
        Dialog tc = ShadowDialog.getLatestDialog();
        click(tc.findViewById(R.id.hour_sure));
        assertToast("请选择服务时长");
        GridView grid = tc.findViewById(R.id.choice_grid);
        // Ticks 0, ticks 2, unticks 2 and ticks 1, leaving items 0 and 1, which the row shows as
        // "划拳,摇骰子".
        for (int i : new int[]{0, 2, 2, 1}) { // the last pick taken back, then another
            grid.getChildAt(i).findViewById(R.id.check_box).performClick();
        }
        click(tc.findViewById(R.id.hour_sure));
        assertEquals("划拳,摇骰子", text(info, R.id.info_sc));
        save(info, "酒量不能为空");
        // pick returns the dialog, so its title can still be read after it has closed.
        assertEquals("性别选择", text(pick(info, R.id.info_rel0, 0), R.id.choice_title));
        pick(info, R.id.info_rel2, 70);
        pick(info, R.id.info_rel3, 20);
        pick(info, R.id.info_rel1, 1);
        type(info, R.id.my_info, "爱喝酒");
        save(info, "修改成功");
        JSONObject u = storedUser(PHONE);
        // One step on the sex wheel gives "male", and the third tag clicked earlier is saved as
        // user_xingge.
        assertEquals("小红|male|170|55|一斤|划拳,摇骰子|爱喝酒|" + tags.getString(2),
                String.join("|", u.getString("nick_name"), u.getString("user_sex"), u.getString("user_height"),
                        u.getString("user_weight"), u.getString("user_jiuliang"), u.getString("user_techang"),
                        u.getString("user_desc"), u.getString("user_xingge")));
        assertEquals(170, prefs(info).getInt("user_height", 0));
        assertEquals("男 170", text(info, R.id.my_sex) + " " + text(info, R.id.my_height));

        click(info, R.id.my_head);
        Intent pickIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The gallery result is delivered straight to onActivityResult; the upload reply must
        // store a path under /uploads/ on the server and in preferences.
        shadowOf(info).receiveResult(pickIntent, Activity.RESULT_OK, galleryPick(info));
        awaitToast("头像修改成功");
        String avatar = storedUser(PHONE).getString("avatar_src");
        assertTrue(avatar.startsWith("/uploads/"));
        assertEquals(avatar, prefs(info).getString("avatar_src", null));
        // The new screen is built without an intent and must load the saved avatar into its head
        // view.
        MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        awaitImage(again.findViewById(R.id.my_head));
    }

    @Test
    public void aPlainUserSavesWithoutTheDrinkersRows() throws Exception {
        TestSupport.startServer();
        MyInfoActivity info = openMyInfo(signInNewUser(PHONE));
        assertFalse(shown(info, R.id.mine_info));
        type(info, R.id.my_name, "阿明");
        save(info, "性别不能为空"); // the placeholder is no sex
        pick(info, R.id.info_rel0, 0);
        pick(info, R.id.info_rel2, 70);
        pick(info, R.id.info_rel3, 20);
        save(info, "修改成功");
        JSONObject u = storedUser(PHONE);
        // user_desc stays empty because nothing was typed into it.
        assertEquals("阿明||male", u.getString("nick_name") + "|" + u.getString("user_desc") + "|" + u.getString("user_sex"));
    }
}
