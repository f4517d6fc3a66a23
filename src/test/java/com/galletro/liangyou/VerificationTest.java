/*
 * Tests the real-name and company verification forms against the test server's record of a
 * logged-in user. Before each test a camera app is registered so that capture intents resolve, and
 * the tests later check that user's record for state "1", the stored fields and the picture count.
 * takePhoto plays the camera's part, submitted and refused tap submit and read the toast, and
 * showsUnderReview reopens a form to check the under-review view. The empty-field tests step
 * through the validation order one field at a time.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.galletro.liangyou.utils.CacheFiles;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class VerificationTest extends AppTestBase {

    /**
     * The server's own User record. Submissions change it in place, so tests assert on its fields
     * directly.
     */
    ApiServer.User user;

    /** A camera app and the user. */
    @Before
    public void cameraAndUser() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // This registers an activity for ACTION_IMAGE_CAPTURE, so the camera choice in the photo
        // dialog has something to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        user = loginAs("13800138021", 1000);
    }

    /** Taps a photo, picks 拍照, writes the picture where the camera puts it and returns the result. */
    private void takePhoto(Activity screen, int imageId, String name) throws Exception {
        screen.findViewById(imageId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Named photo dir + userid + "_" + name + ".jpg"; for example userid 1001 and name sfzzm
        // give <photo dir>1001_sfzzm.jpg.
        FileOutputStream out = new FileOutputStream(CacheFiles.getPhotoDir() + user.userid + "_" + name + ".jpg");
        // An 8×8 bitmap is enough to write a valid JPEG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the app has to find the picture at the path written
        // above.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private void submitted(Activity screen) throws Exception {
        screen.findViewById(R.id.submit).performClick();
        // Success shows as the screen finishing, and the toast is read only afterwards so that the
        // latest toast belongs to this submission.
        waitFor(() -> screen.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private void refused(Activity screen, String toast) {
        screen.findViewById(R.id.submit).performClick();
        // The toast is checked right after the click with no wait, so the refusal must happen
        // synchronously, before any request.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void showsUnderReview(Class<? extends Activity> cls) throws Exception {
        final Activity again = launch(new Intent(RuntimeEnvironment.getApplication(), cls));
        // upload_lay is hidden once the state loaded from the server reads as under review.
        waitFor(() -> again.findViewById(R.id.upload_lay).getVisibility() == View.GONE);
        assertEquals("正在审核...", ((TextView) again.findViewById(R.id.text_shenhe_ing)).getText().toString());
    }

    @Test
    public void realNameFromMinePage() throws Exception {
        Activity shiming = openFromMine(R.id.mine_shiming);
        type(shiming, R.id.xingming, "张三");
        type(shiming, R.id.shenfengzheng, "230101199001011234");
        takePhoto(shiming, R.id.sfzzm, "sfzzm");
        takePhoto(shiming, R.id.sfzfm, "sfzfm");
        takePhoto(shiming, R.id.scsfz, "scsfz");
        // A retake with the camera cancelled keeps the earlier photo; a gallery with no file path still gives one.
        PublishTest.cancelPick(shiming, R.id.sfzzm, 1);
        PublishTest.albumPick(shiming, R.id.sfzfm, MediaStore.MediaColumns.DISPLAY_NAME);
        // After the retake and the album pick there are still three pictures, one per slot, as
        // asserted below.
        submitted(shiming);
        assertEquals("1", user.shimingState);
        assertEquals("张三", user.shimingFields.get("xingming"));
        assertEquals(3, user.shimingPictures.size());
        showsUnderReview(ShiMingActivity.class);
    }

    @Test
    public void realNameEmptyFields() throws Exception {
        Activity shiming = launch(new Intent(RuntimeEnvironment.getApplication(), ShiMingActivity.class));
        // Each refusal names the first missing item, in order: name, ID number, front, back, then
        // the photo holding the card.
        refused(shiming, "请输入姓名");
        type(shiming, R.id.xingming, "张三");
        refused(shiming, "请输入身份证号");
        type(shiming, R.id.shenfengzheng, "230101199001011234");
        refused(shiming, "请上传身份证正面图");
        takePhoto(shiming, R.id.sfzzm, "sfzzm");
        refused(shiming, "请上传身份证反面图");
        takePhoto(shiming, R.id.sfzfm, "sfzfm");
        refused(shiming, "请上传手持身份证图");
    }

    @Test
    public void companyFromMinePage() throws Exception {
        Activity qiye = openFromMine(R.id.mine_qiye);
        type(qiye, R.id.qymc, "五常米业");
        type(qiye, R.id.frxm, "李四");
        takePhoto(qiye, R.id.yyzz, "yyzz");
        takePhoto(qiye, R.id.frscsfz, "frscsfz");
        // The album pick replaces the licence photo, so the count stays at one picture per slot:
        // 2.
        PublishTest.albumPick(qiye, R.id.yyzz, null);
        submitted(qiye);
        assertEquals("1", user.qiyeState);
        assertEquals("五常米业", user.qiyeFields.get("qymc"));
        assertEquals(2, user.qiyePictures.size());
        showsUnderReview(QiyeRenZhengActivity.class);
    }

    @Test
    public void companyRejectedThenEmptyFields() throws Exception {
        // With qiyeState "3" the screen must show the rejection text and keep the upload form
        // visible.
        user.qiyeState = "3";
        final Activity qiye = launch(new Intent(RuntimeEnvironment.getApplication(), QiyeRenZhengActivity.class));
        // The state is loaded asynchronously, so the test waits for the status text to appear.
        waitFor(() -> qiye.findViewById(R.id.text_shenhe_ing).getVisibility() == View.VISIBLE);
        assertTrue(screenText(qiye.getWindow().getDecorView()).contains("审核不通过:"));
        assertEquals(View.VISIBLE, qiye.findViewById(R.id.upload_lay).getVisibility());
        refused(qiye, "请输入企业名称");
        type(qiye, R.id.qymc, "五常米业");
        refused(qiye, "请输入法人姓名");
        type(qiye, R.id.frxm, "李四");
        refused(qiye, "请上传营业执照图");
        takePhoto(qiye, R.id.yyzz, "yyzz");
        refused(qiye, "请上传法人手持身份证图");
    }
}
