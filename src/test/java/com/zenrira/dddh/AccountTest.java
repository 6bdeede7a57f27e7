/*
 * Drives the registration and login screens under Robolectric against a stub server started fresh
 * before each test, reading the stub's issued codes and users and calling it directly to check
 * what the screens sent. Registration covers the protocol link, the code request and its
 * per-second countdown, the refusals for empty fields, a wrong code and a taken phone, and the
 * link to the main screen. Login checks that the right password stores the user and opens the main
 * screen, and that a wrong or blank one does neither.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.closeAll;
import static com.zenrira.dddh.TestSupport.open;
import static com.zenrira.dddh.TestSupport.started;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.activitys.MainActivity;
import com.zenrira.dddh.activitys.RegProtocolActivity;
import com.zenrira.dddh.activitys.RegisteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Resolves a string resource through the application, so expected toast text can be built
     * without holding a screen.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registerWithTheIssuedCodeThenEnterMain() throws Exception {
        RegisteActivity reg = open(RegisteActivity.class, null);
        assertEquals(reg.getString(R.string.regist_title), text(reg, R.id.header_title));
        click(reg, R.id.user_bt);
        // The tap only records the launch, so the protocol screen is built separately to check its
        // title and that its back button finishes it.
        assertEquals(RegProtocolActivity.class.getName(), started(reg));
        RegProtocolActivity protocol = open(RegProtocolActivity.class, null);
        assertEquals(reg.getString(R.string.user_protocol), text(protocol, R.id.header_title));
        click(protocol, R.id.back);
        assertTrue(protocol.isFinishing());

        type(reg, R.id.reg_phone, "13911112222");
        click(reg, R.id.reg_time);
        // reg_time turns disabled once the code request is answered and the countdown starts; only
        // then can the issued code be read from the stub server.
        TestSupport.awaitUntil(() -> !reg.findViewById(R.id.reg_time).isEnabled(), 10000);
        String code = StubServer.lastCode("13911112222");
        // The label counts down from 60: one second of main-looper time turns 60 into 59 before
        // the same suffix.
        assertEquals("60" + reg.getString(R.string.get_code_time), text(reg, R.id.reg_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59" + reg.getString(R.string.get_code_time), text(reg, R.id.reg_time));

        type(reg, R.id.reg_code, code);
        type(reg, R.id.reg_pass, "secret1");
        click(reg, R.id.reg_bt);
        TestSupport.awaitUntil(() -> reg.findViewById(R.id.reg_success).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, reg.findViewById(R.id.reg_failed).getVisibility());
        // A direct 1003 call with the new phone and password answering success 1 shows the account
        // was stored, and the code being gone afterwards shows registering used it up.
        assertEquals(1, new JSONObject(StubServer.call(null, "1003",
                "{\"phone_number\":\"13911112222\",\"login_pswd\":\"secret1\"}")).getInt("success"));
        assertNull(StubServer.lastCode("13911112222"));

        // 59 more seconds make 60 in all, so the countdown ends with the get_code label back and
        // the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(reg.getString(R.string.get_code), text(reg, R.id.reg_time));
        assertTrue(reg.findViewById(R.id.reg_time).isClickable());
        click(reg, R.id.reg_main);
        assertEquals(MainActivity.class.getName(), started(reg));
    }

    /**
     * An empty string leaves that field blank for the check under test.
     */
    private RegisteActivity form(String phone, String pass, String code) {
        RegisteActivity reg = open(RegisteActivity.class, null);
        type(reg, R.id.reg_phone, phone);
        type(reg, R.id.reg_pass, pass);
        type(reg, R.id.reg_code, code);
        return reg;
    }

    @Test
    public void registerStopsOnEmptyFieldsWrongCodeAndTakenPhone() throws Exception {
        // a refused tap leaves its button working, so the user retries on the same screen
        RegisteActivity reg = form("", "pw", "1234");
        // With the phone empty, the code button and the register button both refuse with the same
        // empty-phone toast.
        click(reg, R.id.reg_time);
        assertToast(str(R.string.phone_empty));
        assertTrue(reg.findViewById(R.id.reg_time).isClickable());
        click(reg, R.id.reg_bt);
        assertToast(str(R.string.phone_empty));
        type(reg, R.id.reg_phone, "13911113333");
        // A single space counts as an empty password, and the password is checked before the code.
        type(reg, R.id.reg_pass, " ");
        click(reg, R.id.reg_bt);
        assertToast(str(R.string.pass_empty));
        type(reg, R.id.reg_pass, "pw");
        type(reg, R.id.reg_code, "");
        click(reg, R.id.reg_bt);
        assertToast(str(R.string.code_empty));
        // None of the refused taps asked the server for a code.
        assertNull(StubServer.lastCode("13911113333"));

        click(reg, R.id.reg_time);
        TestSupport.awaitUntil(() -> StubServer.lastCode("13911113333") != null
                && !reg.findViewById(R.id.reg_time).isEnabled(), 10000); // the countdown runs
        // Appending a digit makes a code that can't match the issued one; the refusal leaves the
        // success view hidden and the register button usable.
        type(reg, R.id.reg_code, StubServer.lastCode("13911113333") + "9");
        click(reg, R.id.reg_bt);
        awaitToast("验证码错误");
        assertEquals(View.GONE, reg.findViewById(R.id.reg_success).getVisibility());
        assertTrue(reg.findViewById(R.id.reg_bt).isClickable());

        // With an account already on this phone, the code request is refused before any code is
        // issued, so the label never starts counting.
        StubServer.createUser("13911114444", "old");
        RegisteActivity taken = form("13911114444", "pw", "");
        click(taken, R.id.reg_time);
        awaitToast("该手机号已注册");
        assertNull(StubServer.lastCode("13911114444"));
        assertEquals(str(R.string.get_code), text(taken, R.id.reg_time));
        // Clearing the recorded toasts makes the next wait see a new toast from the register tap,
        // not the one already shown for the code request.
        ShadowToast.reset();
        click(form("13911114444", "pw", "1234"), R.id.reg_bt);
        awaitToast("该手机号已注册");
    }

    @Test
    public void loginStoresTheUserAndOpensMain() throws Exception {
        // createUser returns the new user's id, which a successful login must store as uid.
        int uid = StubServer.createUser("13922225555", "pw5555");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_phone, "13922225555");
        type(login, R.id.login_pass, "pw5555");
        click(login, R.id.login_bt);
        TestSupport.awaitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), started(login));
        assertToast(str(R.string.login_success));
        SharedPreferences prefs = login.getSharedPreferences("userdata", 0);
        assertEquals(uid, prefs.getInt("uid", 0));
        assertEquals("normal", prefs.getString("user_type", null));
        assertEquals("13922225555", prefs.getString("phone_number", null));
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyPasswordAndLinksToRegister() throws Exception {
        StubServer.createUser("13922226666", "right");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_phone, "13922226666");
        type(login, R.id.login_pass, "wrong");
        click(login, R.id.login_bt);
        awaitToast("手机号或密码错误");
        // A refused login starts no screen and writes no uid.
        assertNull(started(login));
        assertFalse(login.getSharedPreferences("userdata", 0).contains("uid"));

        // Blank after trimming, this password is refused without waiting for a reply, unlike the
        // wrong password above whose toast had to be awaited.
        type(login, R.id.login_pass, "  ");
        click(login, R.id.login_bt);
        assertToast(str(R.string.pass_empty));
        click(login, R.id.login_user);
        assertEquals(RegisteActivity.class.getName(), started(login));
    }
}
