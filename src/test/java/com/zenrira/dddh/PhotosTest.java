/*
 * Exercises the photo album screen under Robolectric: adding pictures from the album picker and
 * from the camera through the 上传 popup, viewing them in ShowPhotoActivity and deleting them. The
 * signed-in user's album stored on the stub server serves as the check. Chosen images are passed
 * through the static Bimp.tempSelectBitmap list and Bimp.max, so signedInPhotos clears the list
 * before each test. Activity results are fed in by hand with receiveResult, and started activities
 * are built from the captured intents, because Robolectric launches neither.
 */
package com.zenrira.dddh;

import static com.zenrira.dddh.TestSupport.PHONE;
import static com.zenrira.dddh.TestSupport.assertToast;
import static com.zenrira.dddh.TestSupport.awaitToast;
import static com.zenrira.dddh.TestSupport.click;
import static com.zenrira.dddh.TestSupport.shown;
import static com.zenrira.dddh.TestSupport.storedUser;
import static com.zenrira.dddh.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zenrira.dddh.mine.activitys.MyPhotoActivity;
import com.zenrira.dddh.mine.activitys.ShowPhotoActivity;
import com.zenrira.dddh.photo.AlbumActivity;
import com.zenrira.dddh.photo.util.Bimp;
import com.zenrira.dddh.photo.util.ImageItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private static JSONArray album() throws Exception {
        // Reads the album from the stub server's stored record for PHONE, so assertions see what
        // was actually uploaded or deleted.
        return storedUser(PHONE).getJSONArray("album");
    }

    /** Taps 上传 and one button of its popup; returns the request that button started. */
    private static Intent addBy(Activity a, int button) throws Exception {
        click(a, R.id.photo_image_add);
        // The popup is found as the application's latest PopupWindow, and pressing one of its
        // buttons must also dismiss it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        assertFalse(pop.isShowing());
        // Returns the intent given to startActivityForResult, so the test can answer it later with
        // receiveResult.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static ShowPhotoActivity tapPhoto(Activity a, GridView grid, int i) {
        // With a null view, position and id are both passed as i.
        grid.performItemClick(null, i, i);
        return Robolectric.buildActivity(ShowPhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private static void delete(Activity show, String toast) throws Exception {
        click(show, R.id.photo_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_sure));
        awaitToast(toast);
    }

    private static ActivityController<MyPhotoActivity> signedInPhotos() throws Exception {
        TestSupport.startServer();
        TestSupport.signInNewUser(PHONE);
        // Bimp.tempSelectBitmap is static and would otherwise still hold bitmaps from an earlier
        // test.
        Bimp.tempSelectBitmap.clear();
        return Robolectric.buildActivity(MyPhotoActivity.class).setup();
    }

    @Test
    public void photosAddByAlbumAndCameraThenDeleteInTheViewer() throws Exception {
        MyPhotoActivity photos = signedInPhotos().get();
        GridView grid = photos.findViewById(R.id.my_photo_grid);
        assertTrue(shown(photos, R.id.photo_empty));
        Intent album = addBy(photos, R.id.item_popupwindows_Photo);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        for (int i = 0; i < 2; i++) { // two chosen together, each uploaded
            ImageItem chosen = new ImageItem();
            // Heights 40 and 41 keep the two bitmaps distinct.
            chosen.setBitmap(Bitmap.createBitmap(60, 40 + i, Bitmap.Config.ARGB_8888));
            Bimp.tempSelectBitmap.add(chosen);
        }
        // Bimp.max is 0 here but equals the list size in the cancel test; with 0, the two chosen
        // bitmaps are uploaded, and with the list size, nothing is.
        Bimp.max = 0;
        shadowOf(photos).receiveResult(album, Activity.RESULT_OK, null);
        // Uploads run in the background, so the grid count is polled for up to ten seconds.
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 2, 10000);
        assertTrue(shown(photos, R.id.photo_grid) && !shown(photos, R.id.photo_empty));

        Intent camera = addBy(photos, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries its picture as a Bitmap under the data extra.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, shot);
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 3, 10000);
        // Kept for the end: after the photos at positions 3 and then 2 are deleted, the survivor
        // must be the first stored entry.
        JSONArray stored = album();
        assertEquals(3, stored.length());

        ShowPhotoActivity show = tapPhoto(photos, grid, 2);
        // photo_pos counts from 1, so grid index 2 of three photos shows 3 3.
        assertEquals("3 3", text(show, R.id.photo_pos) + " " + text(show, R.id.photo_num));
        click(show, R.id.photo_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该相片？", text(ask, R.id.delete_content));
        // Cancel only closes the dialog; the count going from 3 to 2 on the next delete shows that
        // cancel removed nothing.
        click(ask.findViewById(R.id.delete_cancel));
        assertFalse(ask.isShowing());
        delete(show, "删除成功");
        // Deleting the last photo moves the viewer to the new last one, 2 of 2.
        assertEquals("2 2", text(show, R.id.photo_pos) + " " + text(show, R.id.photo_num));
        click(show, R.id.photo_delete); // the last one again, without a swipe
        click(ShadowDialog.getLatestDialog().findViewById(R.id.delete_sure));
        TestSupport.awaitUntil(() -> text(show, R.id.photo_num).equals("1"), 10000);
        assertTrue(album().length() == 1 && album().getString(0).equals(stored.getString(0)));
    }

    @Test
    public void noChoiceUploadsNothingAndAPhotoGoneFromTheServerStaysUntilTheReload() throws Exception {
        ActivityController<MyPhotoActivity> photos = signedInPhotos();
        Intent album = addBy(photos.get(), R.id.item_popupwindows_Photo);
        // With max equal to the list size, a cancelled result shows 尚未选择上传图片 and uploads nothing.
        Bimp.max = Bimp.tempSelectBitmap.size();
        shadowOf(photos.get()).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertToast("尚未选择上传图片");

        // The grid loads this single path; the second call, made after loading, changes the
        // server's copy so that deleting the photo answers 照片不存在 while the viewer still counts 1.
        StubServer.call(PHONE, "1044", "{\"photos\":[\"/uploads/old.jpg\"]}");
        ActivityController<MyPhotoActivity> again = Robolectric.buildActivity(MyPhotoActivity.class).setup();
        GridView grid = again.get().findViewById(R.id.my_photo_grid);
        TestSupport.awaitUntil(() -> grid.getAdapter().getCount() == 1, 10000);
        StubServer.call(PHONE, "1045", "{\"photos\":[\"/uploads/old.jpg\"]}");
        ShowPhotoActivity show = tapPhoto(again.get(), grid, 0);
        // Pausing and stopping the list screen lets the restart below act as the reload that
        // finally shows it empty.
        again.pause().stop();
        delete(show, "照片不存在");
        assertEquals("1", text(show, R.id.photo_num));
        click(show, R.id.photo_back);
        assertTrue(show.isFinishing());
        // Only on this restart is the album read again, and the empty view replaces the grid.
        again.restart().start().resume();
        TestSupport.awaitUntil(() -> shown(again.get(), R.id.photo_empty) && !shown(again.get(), R.id.photo_grid), 10000);
    }
}
