/*
 * Drives the booking form of OrderNowActivity through its three payment choices under Robolectric
 * and checks what each path sends to the stub server and passes to the payment SDK classes. Each
 * test fills the form with filled(), which relies on BookingTest to open and populate the screen,
 * then ticks one payment row and presses buy. Results are read back from StubServer's recorded
 * orders and payments and from the static state of WXAPIFactory and PayTask. That static state
 * outlives a single test in the same JVM, so unpaidStandIns resets it around every test.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.BookingTest.WAIT;
import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.clickPastDoubleClickGuard;
import static com.zenrira.dddh.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrira.dddh.index.activitys.OrderNowActivity;
import com.zenrira.dddh.pay.alipay.H5AliPayActivity;
import com.zenrira.dddh.pay.wxpay.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Runs both before and after each test, so a request or result status left by one test, even a
     * failed one, cannot reach the next.
     */
    @Before
    @After
    public void unpaidStandIns() {
        WXAPIFactory.clearLastReq();
        PayTask.setVersion(PayTask.DEFAULT_VERSION);
        // With no status set, the first Alipay press in the Alipay test ends in the 取消支付 toast.
        PayTask.setNextResultStatus(null);
    }

    /** The form filled in (today, day time, 200) with that payment row chosen. */
    private static OrderNowActivity filled(int row) throws Exception {
        OrderNowActivity act = BookingTest.open(1, 1000);
        BookingTest.fillForm(act);
        // Tapping a payment row also shows a toast naming that method, which each test asserts
        // first.
        clickPastDoubleClickGuard(act.findViewById(row));
        return act;
    }

    private static String checks(OrderNowActivity act) {
        // Joins the three isChecked values into one string, so one assertion shows that the boxes
        // act as a single choice: only the second box ticked gives falsetruefalse. The leading ""
        // makes + concatenate the booleans as text.
        return "" + ((CheckBox) act.findViewById(R.id.order_money_check1)).isChecked()
                + ((CheckBox) act.findViewById(R.id.order_money_check2)).isChecked()
                + ((CheckBox) act.findViewById(R.id.order_money_check3)).isChecked();
    }

    private static JSONObject first(String json) throws Exception {
        // Both stub logs are JSON arrays, and the tests read only the first entry, so each test
        // expects its own record to be first.
        return new JSONArray(json).getJSONObject(0);
    }

    @Test
    public void wechatBoxSendsSignedUnifiedOrderAndHandsPayReqToWeChat() throws Exception {
        OrderNowActivity act = filled(R.id.order_wechat);
        assertToast("微信支付");
        assertEquals("falsetruefalse", checks(act));
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        // The WeChat path finishes asynchronously; a recorded request in WXAPIFactory shows that
        // both the order and the unified-order call are done.
        TestSupport.awaitUntil(() -> WXAPIFactory.getLastReq() != null, WAIT);

        JSONObject order = first(StubServer.orders());
        JSONObject unified = first(StubServer.payments());
        // total_fee is sent in hundredths: the form's price of 200 must arrive as 20000.
        assertEquals("wx_unifiedorder|" + order.getString("order_number") + "|20000|滴滴代喝-预约代喝师缴费",
                unified.getString("type") + "|" + unified.getString("out_trade_no") + "|"
                        + unified.getString("total_fee") + "|" + unified.getString("body"));
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        assertEquals(unified.getString("prepay_id"), req.prepayId);
        // Rebuilds the signed string from the request's own nonce and timestamp, with the keys in
        // ascending order and the API key last, so the test checks the signing rule rather than a
        // fixed value.
        String signed = "appid=" + Constants.APP_ID + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
                + Constants.APP_SHOP_NUM + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + Constants.API_KEY;
        // A BigInteger with signum 1 keeps the digest non-negative, and %032X pads it to 32
        // uppercase hex digits, so leading zero bytes are not lost.
        String md5 = String.format("%032X", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        assertEquals(Constants.APP_ID + "|" + Constants.APP_SHOP_NUM + "|Sign=WXPay|" + md5,
                req.appId + "|" + req.partnerId + "|" + req.packageValue + "|" + req.sign);
        // The order stays waiting for payment, because nothing in this test completes it.
        assertEquals("wait_pay", order.getString("status"));
    }

    @Test
    public void balanceBoxStartsNoPayment() throws Exception {
        OrderNowActivity act = filled(R.id.order_money);
        assertToast("余额支付");
        assertEquals("truefalsefalse", checks(act));
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        // Balance payment makes no SDK call to wait for, so the toast that carries the
        // order_number text marks the server's reply.
        TestSupport.awaitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("order_number"), WAIT);
        // The sleep and the idle main looper give any late payment request time to appear before
        // the test asserts that none was made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new JSONArray(StubServer.orders()).length());
        assertEquals("[]", StubServer.payments());
        assertNull(WXAPIFactory.getLastReq());
    }

    @Test
    public void alipayBoxSignsPaysThroughPayTaskAndTheStatusPicksTheToast() throws Exception {
        OrderNowActivity act = filled(R.id.order_ailpay);
        assertToast("支付宝支付");
        assertEquals("falsefalsetrue", checks(act));
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        awaitToast("取消支付", WAIT);
        JSONObject sign = first(StubServer.payments()), order = first(StubServer.orders());
        assertEquals("alipay_sign|" + order.getString("order_number") + "|滴滴代喝|预约代喝师缴费|" + order.getString("total_price"),
                sign.getString("type") + "|" + sign.getString("tradeNo") + "|" + sign.getString("subject") + "|"
                        + sign.getString("bodys") + "|" + sign.getString("amount"));
        // PayTask must receive the signed order info, which starts with sign=" followed by the
        // server's sign value.
        assertEquals("sign=\"" + sign.getString("sign"), PayTask.getLastOrderInfo());

        // Each further press signs again, so three presses leave three alipay_sign records, which
        // the final count checks.
        PayTask.setNextResultStatus("4000");
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        awaitToast("支付失败", WAIT);
        PayTask.setNextResultStatus("9000");
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        awaitToast("支付成功", WAIT);
        assertEquals(3, new JSONArray(StubServer.payments()).length());
    }

    @Test
    public void alipayWithoutSdkVersionOpensTheH5Page() throws Exception {
        // With no SDK version, the Alipay press opens the H5 page instead of calling PayTask.
        PayTask.setVersion(null);
        OrderNowActivity act = filled(R.id.order_ailpay);
        clickPastDoubleClickGuard(act.findViewById(R.id.order_buynow));
        TestSupport.awaitUntil(() -> shadowOf(act).peekNextStartedActivity() != null, WAIT);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(H5AliPayActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the H5 activity is built from it here.
        H5AliPayActivity h5 = Robolectric.buildActivity(H5AliPayActivity.class, next).setup().get();
        assertEquals("支付宝支付", text(h5, R.id.header_title));
        clickPastDoubleClickGuard(h5.findViewById(R.id.back));
        assertTrue(h5.isFinishing());
    }
}
