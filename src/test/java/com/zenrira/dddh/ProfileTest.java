/*
 * Covers the profile tab of MainActivity and the plain screens it leads to. Tests sign in through
 * TestSupport, seed the stub server, and open the tab with mineTab. They then check the shown
 * name, level and avatar, which rows an ordinary user sees compared with a drinker, and that each
 * row starts its activity. Other tests check the wallet amounts, the share intents, and, when
 * signed out, the tab headers and the login refusal.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PHONE;
import static com.zenrira.dddh.TestSupport.awaitImage;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.drinker;
import static com.zenrira.dddh.TestSupport.shown;
import static com.zenrira.dddh.TestSupport.signIn;
import static com.zenrira.dddh.TestSupport.signInNewUser;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.fragments.CartFragment;
import com.zenrira.dddh.fragments.MessListFragment;
import com.zenrira.dddh.mine.activitys.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Every test here reaches the profile tab through bt4.
     */
    private static MainActivity mineTab(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        click(main, R.id.bt4);
        return main;
    }

    @Test
    public void profileTabShowsCachedProfileAndEveryRowOpensItsScreen() throws Exception {
        TestSupport.startServer();
        Intent home = signInNewUser(PHONE);
        // The nickname and sizes are set on the server before the tab opens, so its first load
        // already shows 小明.
        StubServer.call(PHONE, "1046", "{\"nick_name\":\"小明\",\"user_height\":170,\"user_weight\":60}");
        StubServer.call(PHONE, "1043", "{\"avatar_src\":\"/api/qr\"}");
        MainActivity main = mineTab(home);
        TestSupport.awaitUntil(() -> text(main, R.id.mine_name).equals("小明"), 10000);
        // The tab also writes the nickname into the userdata shared preferences.
        assertEquals("小明", main.getSharedPreferences("userdata", 0).getString("nick_name", null));
        assertEquals(storedUser(PHONE).getInt("hot_level") + "", text(main, R.id.mine_ml));
        awaitImage(main.findViewById(R.id.mine_head));
        // An ordinary user sees neither mine_rel0 nor mine_yhq but does see mine_rel7; the drinker
        // below sees the reverse.
        assertFalse(shown(main, R.id.mine_rel0) || shown(main, R.id.mine_yhq));
        assertTrue(shown(main, R.id.mine_rel7));
        // rows and screens are parallel, and tapping the name opens LoginActivity.
        int[] rows = {R.id.mine_rel1, R.id.mine_rel2, R.id.mine_rel3, R.id.mine_rel4, R.id.mine_rel5, R.id.mine_set,
                R.id.mine_info, R.id.mine_rel6, R.id.mine_rel7, R.id.mine_rel8, R.id.mine_name};
        Class<?>[] screens = {MyWalletActivity.class, MyPhotoActivity.class, MyCollectActivity.class,
                ShareActivity.class, MessageActivity.class, SetActivity.class, MyInfoActivity.class,
                PersonlActivity.class, BusCooperActivity.class, CertificationActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), started(main));
        }

        drinker("13912340000", "贵阳", 30, null);
        MainActivity drinker = mineTab(signIn("13912340000"));
        // With no nickname, the name shows the phone number with its middle four digits masked:
        // 13912340000 becomes 139****0000.
        TestSupport.awaitUntil(() -> text(drinker, R.id.mine_name).equals("139****0000"), 10000);
        assertTrue(shown(drinker, R.id.mine_rel0) && shown(drinker, R.id.mine_yhq));
        assertFalse(shown(drinker, R.id.mine_rel7));
        click(drinker, R.id.mine_rel0);
        assertEquals(ReplaceDrinkActivity.class.getName(), started(drinker));
    }

    @Test
    public void walletShowsMoneyAndLockedBalance() throws Exception {
        TestSupport.startServer();
        signInNewUser(PHONE);
        // Amounts of 13.5 and 2 must show as ￥13.50 and 锁定余额(元):2.00, so both are formatted with
        // two decimals.
        StubServer.setMoney(PHONE, 13.5, 2);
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
        // The QR image is fetched from the stub server, so the test waits for it before sharing.
        awaitImage(share.findViewById(R.id.my_image));
        click(share, R.id.share_bt);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("滴滴代喝", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("扫描二维码下载 http://www.app.example/api/qr", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void plainTabsAndScreensShowTheirHeadersAndSignedOutProfileTabShowsTheRefusal() throws Exception {
        TestSupport.startServer();
        // No sign-in here, so the profile tab below must refuse.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.bt2);
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName());
        assertEquals("购物车", text(cart.getView(), R.id.cart_title));
        click(main, R.id.bt3);
        // Switching tabs hides the cart fragment rather than removing it, so the same instance can
        // be checked.
        assertTrue(cart.isHidden() && main.getSupportFragmentManager()
                .findFragmentByTag(MessListFragment.class.getName()).isVisible());
        click(main, R.id.bt4);
        awaitToast("请先登录");
        assertTrue(text(main, R.id.mine_name).isEmpty() && shown(main, R.id.mine_rel7));

        Class<?>[] screens = {MessageActivity.class, MyCollectActivity.class, SetActivity.class};
        String[] titles = {"消息", "我的收藏", "设置"};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass turns each Class<?> into a Class<? extends Activity>, as buildActivity
            // needs.
            Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], text(a, R.id.header_title));
            click(a, R.id.back);
            assertTrue(a.isFinishing());
        }
    }
}
