/*
 * Drives the publishing of a goods entry. It starts at the supply list's publish button and goes
 * through the kind dialog to PublishActivity. There it fills the fields, uses the three-level
 * place picker and fills up to three photo slots from the camera or the album. It then checks what
 * the test server received, the points taken and which list's reload flag is set. The helpers act
 * for outside apps: a dialog pick taps an alert item, activity results go back through the shadow,
 * and gallery rows and picture bytes are registered on the content resolver.
 */
package com.galletro.liangyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import unnamed.PublishableFragment;
import unnamed.PurchaseListFlags;

public class PublishTest extends AppTestBase {

    private static Activity mainWithLists() throws Exception {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Waits until neither reload flag is set, so later checks on the flags see only what a
        // publish sets.
        waitFor(() -> !PublishableFragment.reloadPending && !PurchaseListFlags.reloadPending);
        return main;
    }

    private static View publishButton(Activity main) {
        // Returns the publish button of the first PublishableFragment the activity holds, or null
        // when none does.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PublishableFragment) {
                return f.getView().findViewById(R.id.publish);
            }
        }
        return null;
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static View row(final Activity activity, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A row's view holder exists only once the list has loaded and laid that row out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void cancelPick(Activity publish, int slot, int item) {
        publish.findViewById(slot).performClick();
        pick(item);
        // A cancelled result with no data goes back to the picker that the slot started.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    /** Taps a photo slot, picks 相册 and returns a picture whose gallery row has the column given (none: no row). */
    static void albumPick(Activity screen, int slot, String column) {
        screen.findViewById(slot).performClick();
        pick(0);
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A separate URI for each slot keeps one slot's cursor and picture apart from another's.
        Uri picked = Uri.parse("content://gallery/images/" + slot);
        // With no column given, no cursor is set, which matches a gallery that gives no row.
        if (column != null) {
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(Arrays.asList(column));
            // The only value is a path to a file the test never creates.
            cursor.setResults(new Object[][]{{"/sdcard/DCIM/7.jpg"}});
            shadowOf(screen.getContentResolver()).setCursor(picked, cursor);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture's bytes are served from the URI whatever the cursor holds, so the image can
        // be read without a file path.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static void submit(Activity publish, String toast) {
        publish.findViewById(R.id.submit).performClick();
        // Validation toasts show at once, so the latest toast is read without waiting.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    // Supply tab -> publish a supply with a picked place, a camera and an album photo; points and flags follow.
    @Test
    public void publishesSupplyWithPlaceAndPhoto() throws Exception {
        ApiServer.User user = loginAs("13800138000", 1000);
        Activity main = mainWithLists();
        publishButton(main).performClick();
        // Item 0 of the kind dialog opens the supply form; item 1 opens the purchase form, as the
        // purchase test uses it.
        pick(0);
        ActivityController<PublishActivity> controller =
                Robolectric.buildActivity(PublishActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final PublishActivity publish = controller.get();
        assertEquals("发布供应信息", text(publish, R.id.title));
        publish.findViewById(R.id.type).performClick();
        // Item 2 of the type dialog gives the type 小麦 that is stored on the server.
        pick(2);
        type(publish, R.id.name, "强筋小麦");
        type(publish, R.id.pingpai, "中原");
        type(publish, R.id.count, "50");
        type(publish, R.id.guige, "二等");
        type(publish, R.id.price, "2600");
        publish.findViewById(R.id.location).performClick();
        // The place picker is three screens: row 0 on the first, row 1 on the second and row 1 on
        // the area list give 河南省开封市鼓楼区, and the last two screens must finish once the area is
        // chosen.
        Activity picker = launch(shadowOf(publish).getNextStartedActivity());
        row(picker, 0).performClick();
        picker = launch(shadowOf(picker).getNextStartedActivity());
        row(picker, 1).performClick();
        Activity areas = launch(shadowOf(picker).getNextStartedActivity());
        row(areas, 1).performClick();
        assertTrue(picker.isFinishing() && areas.isFinishing());
        // The form shows the picked place only after it resumes.
        controller.pause().resume();
        assertEquals("河南省开封市鼓楼区", text(publish, R.id.location));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registering a camera app lets the capture intent resolve, so choosing the camera starts
        // it.
        shadowOf(publish.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        publish.findViewById(R.id.add_pic1).performClick();
        pick(1);
        Intent capture = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The form names the output URI; the test writes the JPEG there and then returns OK with
        // no data, as a camera does.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (OutputStream out = new FileOutputStream(publish.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(publish).receiveResult(capture, Activity.RESULT_OK, null);
        // An album pick as galleries give it: a media-store row, its picture written to the row's _data file.
        publish.findViewById(R.id.add_pic2).performClick();
        pick(0);
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "8.jpg");
        Uri media = publish.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The picture's path comes from the row's _data column, so the file is made at that path
        // for the form to read.
        try (Cursor cursor = publish.getContentResolver().query(media, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File picture = new File(cursor.getString(0));
            picture.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(picture)) {
                out.write(jpeg.toByteArray());
            }
        }
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().setData(media));
        // Two photos make the third slot visible.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.add_pic3).getVisibility());
        // Cancelled picks: album and camera on the empty third slot, a camera retake on the first.
        cancelPick(publish, R.id.add_pic3, 0);
        cancelPick(publish, R.id.add_pic3, 1);
        cancelPick(publish, R.id.add_pic1, 1);

        // Cancelled picks add nothing, so two photos are sent.
        submit(publish, "正在发布，请稍后...");
        waitFor(publish::isFinishing);
        ApiServer.GoodsEntry goods = server.goods.get(0);
        // The price 2600 typed into the form is stored as 2600元/吨, and isgongqiu "0" marks a
        // supply.
        assertEquals("小麦|强筋小麦|中原|50|二等|2600元/吨|0", goods.type + "|" + goods.name + "|" + goods.pingpai
                + "|" + goods.shuliang + "|" + goods.guige + "|" + goods.price + "|" + goods.isgongqiu);
        assertEquals("河南省开封市鼓楼区", goods.location);
        assertEquals(2, goods.pictures.size());
        assertTrue(server.pictures.get(goods.pictures.get(0)).length > 0 && server.pictures.get(goods.pictures.get(1)).length > 0);
        // A publish costs 30 points: 1000 less 30 is 970, on the server and in the app.
        assertEquals(970, user.jifen);
        assertEquals("970", App.currentUser.getJifen());
        // Only the supply list is flagged for reload.
        assertTrue(PublishableFragment.reloadPending);
        assertFalse(PurchaseListFlags.reloadPending);
    }

    // Photos from galleries that give no file path or no row; deleting the first photo drops the two after it.
    @Test
    public void photosWithoutPathAndDeletedFirstPhoto() throws Exception {
        loginAs("13800138000", 1000);
        final Activity publish = launch(new Intent(App.appContext, PublishActivity.class));
        // Slot 1 gets a row with no _data column, slot 2 no row at all, and slot 3 a _data path to
        // a file the test never creates.
        albumPick(publish, R.id.add_pic1, MediaStore.MediaColumns.DISPLAY_NAME);
        albumPick(publish, R.id.add_pic2, null);
        albumPick(publish, R.id.add_pic3, MediaStore.MediaColumns.DATA);
        // The delete button of slot 3 shows, so the third pick was kept.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.del_pic3).getVisibility());
        publish.findViewById(R.id.del_pic1).performClick();
        // Deleting photo 1 clears the two photos after it as well, so slot 2 hides again and only
        // slot 1 is offered.
        assertEquals(View.GONE, publish.findViewById(R.id.add_pic2).getVisibility());
        // One photo remains after this pick, so one picture is sent.
        albumPick(publish, R.id.add_pic1, null);
        type(publish, R.id.name, "玉米");
        type(publish, R.id.count, "20");
        // The place can be typed in directly, and brand and spec stay empty, yet the submit still
        // goes through.
        type(publish, R.id.location, "山东省青岛市市南区");
        type(publish, R.id.price, "2100");
        submit(publish, "正在发布，请稍后...");
        waitFor(publish::isFinishing);
        assertEquals(1, server.goods.get(0).pictures.size());
    }

    // Rules: login and 30 points needed; each empty field has its toast; a purchase sets the purchase list's flag.
    @Test
    public void publishNeedsLoginPointsAndFields() throws Exception {
        Activity main = mainWithLists();
        publishButton(main).performClick();
        // Without a login, the publish button opens login.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ApiServer.User user = loginAs("13800138000", 29);
        // 29 points is one short of the 30 a publish costs, so the button refuses and starts
        // nothing.
        publishButton(main).performClick();
        assertEquals("粮油分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both counts are raised: the server's for the deduction and the app's for the local
        // check.
        user.jifen = 30;
        App.currentUser.setJifen("30");
        publishButton(main).performClick();
        pick(1);
        final Activity publish = launch(shadowOf(main).getNextStartedActivity());
        assertEquals("发布采购信息", text(publish, R.id.title));
        // Each submit shows the toast for the first empty field, in the order name, count, place,
        // price; nothing is sent until all four are filled.
        submit(publish, "请输入名称");
        type(publish, R.id.name, "玉米");
        submit(publish, "请输入数量");
        type(publish, R.id.count, "20");
        submit(publish, "请输入交货地");
        type(publish, R.id.location, "山东省青岛市市南区");
        submit(publish, "请输入价格");
        assertTrue(server.goods.isEmpty());
        type(publish, R.id.price, "2100");
        submit(publish, "正在发布，请稍后...");
        waitFor(publish::isFinishing);
        assertEquals("1", server.goods.get(0).isgongqiu);
        // 30 points less the 30 for the publish leaves 0.
        assertEquals("0", App.currentUser.getJifen());
        // A purchase flags only the purchase list.
        assertTrue(PurchaseListFlags.reloadPending);
        assertFalse(PublishableFragment.reloadPending);
    }

    // Editing (modify=1) from my publications' edit button: the form holds the goods and its kind; the server's copy changes; my list reloads.
    @Test
    public void editsOwnGoodsFromMyPublications() throws Exception {
        ApiServer.User user = loginAs("13800138000", 1000);
        // Kind "1" makes a purchase entry, so the edit form opens as 发布采购信息.
        ApiServer.GoodsEntry goods = addGoods("1", "大米", "东北大米", user);
        ActivityController<MyPublishActivity> controller = Robolectric.buildActivity(MyPublishActivity.class).setup();
        MyPublishActivity mine = controller.get();
        row(mine, 0).findViewById(R.id.xiugai).performClick();
        final Activity publish = launch(shadowOf(mine).getNextStartedActivity());
        assertEquals("发布采购信息", text(publish, R.id.title));
        assertEquals("东北大米", text(publish, R.id.name));
        // The form is filled from the stored goods, so it shows the price the entry holds before
        // the edit.
        assertEquals("3000", text(publish, R.id.price));
        // The photo area is hidden while editing.
        assertEquals(View.GONE, publish.findViewById(R.id.upload_pic_lay).getVisibility());
        type(publish, R.id.price, "3200");
        submit(publish, "正在发布，请稍后...");
        waitFor(publish::isFinishing);
        // Editing changes the existing entry rather than adding a new one.
        assertEquals(1, server.goods.size());
        assertEquals("3200元/吨", goods.price);
        assertEquals("1", goods.isgongqiu);
        // An edit leaves the points unchanged: the app's count still equals the server's.
        assertEquals(String.valueOf(user.jifen), App.currentUser.getJifen());
        // Resuming my publications reloads the list, which then shows the new price.
        controller.pause().resume();
        waitFor(() -> screenText(row(mine, 0)).contains("价格:3200元/吨"));
    }
}
