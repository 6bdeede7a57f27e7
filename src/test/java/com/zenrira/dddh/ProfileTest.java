package com.zenrira.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.fragments.CartFragment;
import com.zenrira.dddh.fragments.MessListFragment;
import com.zenrira.dddh.mine.activitys.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static final String PHONE = "13912345678";
    static final String PW = "pw123456";

    /** Signs in through LoginActivity (XutilRequest keeps the session); returns the MainActivity intent. */
    static Intent signIn(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.login_phone, phone);
        set(login, R.id.login_pass, PW);
        click(login, R.id.login_bt);
        TestSupport.awaitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A user whose certification the back office decided (approval makes a free_worker drinker). */
    static void certified(String phone, boolean approve, String reason) {
        StubServer.createUser(phone, PW);
        StubServer.call(phone, "1005", "{\"s_city\":\"贵阳\",\"s_sex\":\"female\",\"s_name\":\"王芳\","
                + "\"s_idcode\":\"110101199001011234\",\"photos\":[\"/1\",\"/2\",\"/3\",\"/4\",\"/5\",\"/6\"],"
                + "\"pic_front_src\":\"/f\",\"pic_back_src\":\"/b\",\"qtype\":\"freeworker\"}");
        assertTrue(StubServer.review(phone, approve, reason));
    }

    static JSONObject user(String phone) throws Exception {
        return new JSONObject(StubServer.user(phone));
    }

    /** Clicks after 350 ms (past xUtils3's guard against quick repeated clicks), then runs what it posted. */
    static void click(View v) throws InterruptedException {
        Thread.sleep(350);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) throws InterruptedException {
        click(a.findViewById(id));
    }

    static String text(Object screen, int id) {
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits for Picasso's picture, moving the clock past its dispatcher's batching delay. */
    static void awaitImage(ImageView v) {
        TestSupport.awaitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return v.getDrawable() != null;
        }, 10000);
    }

    static Dialog awaitDialog(int id) {
        TestSupport.awaitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    static void awaitToast(String text) {
        TestSupport.awaitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The gallery's answer to ACTION_PICK: a PNG in the cache dir behind a MediaStore-like row (path, name). */
    static Intent galleryPick(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery/images/" + f.getName());
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return column == 1 ? f.getPath() : f.getName();
            }

            @Override
            public void close() {
            }
        });
        return new Intent().setData(uri);
    }

    private static MainActivity mineTab(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        click(main, R.id.bt4);
        return main;
    }

    @Test
    public void profileTabShowsCachedProfileAndEveryRowOpensItsScreen() throws Exception {
        TestSupport.startServer();
        StubServer.createUser(PHONE, PW);
        StubServer.call(PHONE, "1046", "{\"nick_name\":\"小明\",\"user_height\":170,\"user_weight\":60}");
        StubServer.call(PHONE, "1043", "{\"avatar_src\":\"/api/qr\"}");
        MainActivity main = mineTab(signIn(PHONE));
        TestSupport.awaitUntil(() -> text(main, R.id.mine_name).equals("小明"), 10000);
        assertEquals("小明", main.getSharedPreferences("userdata", 0).getString("nick_name", null));
        assertEquals(user(PHONE).getInt("hot_level") + "", text(main, R.id.mine_ml));
        awaitImage(main.findViewById(R.id.mine_head));
        assertFalse(shown(main, R.id.mine_rel0) || shown(main, R.id.mine_yhq));
        assertTrue(shown(main, R.id.mine_rel7));
        int[] rows = {R.id.mine_rel1, R.id.mine_rel2, R.id.mine_rel3, R.id.mine_rel4, R.id.mine_rel5, R.id.mine_set,
                R.id.mine_info, R.id.mine_rel6, R.id.mine_rel7, R.id.mine_rel8, R.id.mine_name};
        Class<?>[] screens = {MyWalletActivity.class, MyPhotoActivity.class, MyCollectActivity.class,
                ShareActivity.class, MessageActivity.class, SetActivity.class, MyInfoActivity.class,
                PersonlActivity.class, BusCooperActivity.class, CertificationActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), next(main));
        }

        certified("13912340000", true, "");
        MainActivity drinker = mineTab(signIn("13912340000"));
        TestSupport.awaitUntil(() -> text(drinker, R.id.mine_name).equals("139****0000"), 10000);
        assertTrue(shown(drinker, R.id.mine_rel0) && shown(drinker, R.id.mine_yhq));
        assertFalse(shown(drinker, R.id.mine_rel7));
        click(drinker, R.id.mine_rel0);
        assertEquals(ReplaceDrinkActivity.class.getName(), next(drinker));
    }

    @Test
    public void walletShowsMoneyAndLockedBalance() throws Exception {
        TestSupport.startServer();
        StubServer.createUser(PHONE, PW);
        StubServer.setMoney(PHONE, 13.5, 2);
        signIn(PHONE);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TestSupport.awaitUntil(() -> text(wallet, R.id.wallet_money).equals("￥13.50"), 10000);
        assertEquals("锁定余额(元):2.00", text(wallet, R.id.wallet_lock));
        click(wallet, R.id.back);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void shareShowsTheQrAndOpensTheShareSheet() throws Exception {
        TestSupport.startServer();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        awaitImage(share.findViewById(R.id.my_image));
        click(share, R.id.share_bt);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("滴滴代喝", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("扫描二维码下载 http://www.app.example/api/qr", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void plainTabsAndScreensShowTheirHeadersAndSignedOutProfileTabShowsTheRefusal() throws Exception {
        TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.bt2);
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName());
        assertEquals("购物车", ((TextView) cart.getView().findViewById(R.id.cart_title)).getText().toString());
        click(main, R.id.bt3);
        assertTrue(cart.isHidden() && main.getSupportFragmentManager()
                .findFragmentByTag(MessListFragment.class.getName()).isVisible());
        click(main, R.id.bt4);
        awaitToast("请先登录");
        assertTrue(text(main, R.id.mine_name).isEmpty() && shown(main, R.id.mine_rel7));

        Class<?>[] screens = {MessageActivity.class, MyCollectActivity.class, SetActivity.class};
        String[] titles = {"消息", "我的收藏", "设置"};
        for (int i = 0; i < screens.length; i++) {
            Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], text(a, R.id.header_title));
            click(a, R.id.back);
            assertTrue(a.isFinishing());
        }
    }
}
