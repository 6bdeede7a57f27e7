/*
 * Checks the real-name and certification screens against a stub server, with a fresh server and a
 * newly signed-in user before each test. The real-name test walks the form's refusals to a success
 * dialog and the stored ID number. The certification test fills the form field by field, uploads
 * both ID photos through a faked gallery result and six life photos through the album flow,
 * submits, and then reopens the screen while the stub's review moves the user from pending to
 * returned to approved.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PHONE;
import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitDialog;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.galleryPick;
import static com.zenrira.dddh.TestSupport.shown;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static com.zenrira.dddh.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.mine.activitys.CertificationActivity;
import com.zenrira.dddh.mine.activitys.LifePhotoActivity;
import com.zenrira.dddh.mine.activitys.PersonlActivity;
import com.zenrira.dddh.photo.AlbumActivity;
import com.zenrira.dddh.photo.util.Bimp;
import com.zenrira.dddh.photo.util.ImageItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * An ID number accepted where 12345 is refused.
     */
    private static final String CARD = "110101199202023456";

    /** Submits and returns the toast it gave. */
    private static String submit(Activity a) throws Exception {
        click(a, R.id.cert_right);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The picker is launched for a result, answered here with a gallery pick; the upload is done
     * once its success toast appears.
     */
    private static void pickIdPhoto(Activity a, int button) throws Exception {
        click(a, button);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, galleryPick(a));
        awaitToast("上传成功");
    }

    private static CertificationActivity open() {
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        // cert_item showing marks the certification state as loaded; every reopen waits for it
        // before checking which panel is shown.
        TestSupport.awaitUntil(() -> shown(cert, R.id.cert_item), 10000);
        return cert;
    }

    @Before
    public void signedIn() throws Exception {
        TestSupport.startServer();
        TestSupport.signInNewUser(PHONE);
    }

    @Test
    public void realNameChecksNameAndNumberSendsThemAndItsDialogClosesTheScreen() throws Exception {
        PersonlActivity per = Robolectric.buildActivity(PersonlActivity.class).setup().get();
        click(per, R.id.per_bt);
        assertToast(per.getString(R.string.name_empty));
        type(per, R.id.per_name, "李四");
        click(per, R.id.per_bt);
        assertToast(per.getString(R.string.num_empty));
        type(per, R.id.per_num, "12345");
        click(per, R.id.per_bt);
        // This refusal arrives asynchronously, so the toast is awaited and no dialog opens.
        awaitToast("身份证号格式不正确");
        assertNull(ShadowDialog.getLatestDialog());
        type(per, R.id.per_num, CARD);
        click(per, R.id.per_bt);
        Dialog dialog = awaitDialog(R.id.dialog_bt);
        assertEquals("实名认证成功", text(dialog, R.id.textview));
        // By the time the success dialog shows, the number is stored for this user.
        assertEquals(CARD, storedUser(PHONE).getString("card_number"));
        click(dialog.findViewById(R.id.dialog_bt));
        assertTrue(!dialog.isShowing() && per.isFinishing());
    }

    @Test
    public void certificationChecksEachFieldSubmitsAndShowsEachReviewState() throws Exception {
        // user_sex and the selected-bitmap list are static, so they are cleared to keep an earlier
        // test's choices out of this one.
        CertificationActivity.user_sex = "";
        Bimp.tempSelectBitmap.clear();
        CertificationActivity cert = open();
        assertTrue(shown(cert, R.id.cert_uncert) && shown(cert, R.id.cert_right));
        assertEquals("请输入姓名", submit(cert));
        type(cert, R.id.certName, "李四");
        assertEquals("请输入身份证号", submit(cert));
        type(cert, R.id.certCard, "12345");
        // The malformed number passes this local check, which only tests presence; the format is
        // refused after the full submit.
        assertEquals("请上传身份证正面照", submit(cert));
        pickIdPhoto(cert, R.id.card_image1);
        assertEquals("请上传身份证反面照", submit(cert));
        // the back, then the front again, both sent before a reply: each reply keeps its own side
        for (int button : new int[]{R.id.card_image2, R.id.card_image1}) {
            Thread.sleep(350);
            cert.findViewById(button).performClick();
            shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, galleryPick(cert));
        }
        // Both uploads are in flight together; two new toasts mean both replies have arrived.
        int toasts = ShadowToast.shownToastCount();
        TestSupport.awaitUntil(() -> ShadowToast.shownToastCount() == toasts + 2, 10000);
        assertEquals("请选择性别", submit(cert));
        click(cert, R.id.cert_sex);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choice_female));
        assertEquals("女", text(cert, R.id.cert_sex));
        assertEquals("请上传不少于6张个人生活照", submit(cert));

        // The life-photo screen is built from the intent the certification screen started on the
        // last submit.
        LifePhotoActivity life = Robolectric.buildActivity(LifePhotoActivity.class,
                shadowOf(cert).getNextStartedActivity()).setup().get();
        ((GridView) life.findViewById(R.id.life_grid)).performItemClick(null, 0, 0);
        // The second entry of the item's menu opens the album for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(life).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Six bitmaps of widths 30 to 35, so no two are alike, are placed in the shared selection
        // list before the album result is delivered.
        for (int i = 0; i < 6; i++) {
            ImageItem item = new ImageItem();
            item.setBitmap(Bitmap.createBitmap(30 + i, 30, Bitmap.Config.ARGB_8888));
            Bimp.tempSelectBitmap.add(item);
        }
        Bimp.max = 0;
        shadowOf(life).receiveResult(album, Activity.RESULT_OK, null);
        // The application's JSON array reaching 6 entries means all life photos were uploaded, and
        // the tip then shows that count.
        TestSupport.awaitUntil(() -> DrinkApplication.getInstance().getJsonArray().length() == 6, 10000);
        assertEquals("已上传6张, 请上传不少于6张个人生活照", text(life, R.id.life_tip));
        click(life, R.id.life_done);
        assertTrue(life.isFinishing());

        // The card field still holds 12345, so this first full submit is refused by the reply.
        submit(cert);
        awaitToast("身份证号格式不正确");
        type(cert, R.id.certCard, CARD);
        submit(cert);
        Dialog dialog = awaitDialog(R.id.dialog_bt);
        assertEquals("认证资料已提交，请等待审核", text(dialog, R.id.textview));
        JSONObject form = storedUser(PHONE).getJSONObject("cert_form");
        assertEquals("李四 " + CARD + " female 6", form.getString("s_name") + " " + form.getString("s_idcode") + " "
                + form.getString("s_sex") + " " + form.getJSONArray("photos").length());
        // uploads are numbered in order: the first front 1, the back 2, the front again 3, the life photos 4 to 9
        assertTrue(form.getString("pic_front_src").startsWith("/uploads/3_")
                && form.getString("pic_back_src").startsWith("/uploads/2_"));
        click(dialog.findViewById(R.id.dialog_bt));
        assertTrue(cert.isFinishing());

        // After submitting, the screen reopens in the pending state with no submit button.
        CertificationActivity pending = open();
        assertTrue(shown(pending, R.id.cert_pedding) && !shown(pending, R.id.cert_right));
        // A rejection with a reason reopens the screen in the returned state showing that reason.
        assertTrue(StubServer.review(PHONE, false, "照片不清晰"));
        CertificationActivity back = open();
        assertTrue(shown(back, R.id.cert_reback) && shown(back, R.id.cert_right));
        assertEquals("照片不清晰", text(back, R.id.cert_reson));
        // Choosing to certify again shows the form again with the earlier name kept.
        click(back, R.id.recert_bt);
        assertTrue(shown(back, R.id.cert_uncert) && !shown(back, R.id.cert_reback));
        assertEquals("李四", text(back, R.id.certName));
        // The stored form is resent with 1005 before approval, which then shows the approved panel
        // and makes the user a free_worker.
        StubServer.call(PHONE, "1005", form.toString());
        assertTrue(StubServer.review(PHONE, true, ""));
        assertTrue(shown(open(), R.id.cert_smile));
        assertEquals("free_worker", storedUser(PHONE).getString("user_type"));
    }
}
