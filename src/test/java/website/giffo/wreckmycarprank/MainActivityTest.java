/*
 * Robolectric tests drive MainActivity the way a user would, through clicks, menu items, activity
 * results and touch events. They then check the views, the toasts, the static
 * MainActivity.activeStickers list and the wreck_my_car folder. Helpers chain together:
 * loadPhotoFromGallery opens the source dialog, fakes the picker's result and waits for the photo,
 * and addSticker then taps the strip. Main-looper work is run explicitly through idle or waitFor,
 * because decoding and Glide post their results back later. The @Before method resets
 * FileProvider's static cache, because that state would otherwise outlive the test that created
 * it.
 */
package website.giffo.wreckmycarprank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.knef.stickerview.StickerImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import website.giffo.wreckmycarprank.Fragments.PhotoEditorFragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drives each job from MainActivity as a user would. Native graphics: the save decodes its JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity shadow;
    /**
     * The same folder that MySavedImagesFragment lists.
     */
    File savedFolder = new File(Environment.getExternalStorageDirectory(), "wreck_my_car");

    @Before
    public void start() throws Exception {
        // FileProvider caches its roots statically, beyond each test's own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() drives the activity through create, start and resume, so the editor fragment and
        // the options menu already exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    <T extends View> T view(int id) {
        // The result type is inferred at each call site; null means the view is not in the current
        // hierarchy, which the tests use to see which screen is shown.
        return activity.findViewById(id);
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of 20 ms, about 6 seconds, and idles the looper each round so
        // results posted from other threads are delivered. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        // Writes a blank ARGB_8888 bitmap as a JPEG at quality 90 and closes the stream, so every
        // caller passes a fresh stream.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    boolean nextVisible() {
        return shadow.getOptionsMenu().findItem(R.id.action_next).isVisible();
    }

    void tapMenu(int id) {
        // Sends the item to the activity's menu handling, then runs any work it posted.
        shadow.clickMenuItem(id);
        idle();
    }

    View sourceButton(int id) {
        // Tapping the upload area opens the source dialog, and the wanted button is looked up in
        // the newest dialog.
        view(R.id.upload_photo_layout).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    void assertPhotoShown() throws InterruptedException {
        // The photo is decoded asynchronously, so its drawable is polled for before the layout
        // changes are checked.
        waitFor(() -> ((ImageView) view(R.id.main_imageview)).getDrawable() != null);
        assertEquals(View.VISIBLE, view(R.id.remove_main_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.recycler_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.upload_photo_layout).getVisibility());
        assertTrue(nextVisible());
    }

    void loadPhotoFromGallery() throws Exception {
        File photo = new File(activity.getCacheDir(), "car.jpg");
        writeJpeg(new FileOutputStream(photo), 64, 48);
        sourceButton(R.id.go_to_gallery).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // Delivered as RESULT_OK with a file Uri; MainActivity.onActivityResult passes
        // data.getData() to the editor.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertPhotoShown();
    }

    StickerImageView addSticker(int position) {
        ((RecyclerView) view(R.id.items_recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The adapter appends each sticker, so the newest one is the last entry.
        return MainActivity.activeStickers.get(MainActivity.activeStickers.size() - 1);
    }

    @Test
    public void startShowsTheEditorWithoutNext() {
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.canvas));
        assertEquals(View.VISIBLE, view(R.id.upload_photo_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.remove_main_image).getVisibility());
        assertEquals(View.GONE, view(R.id.recycler_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.open_color_balance_dialog).getVisibility());
        assertFalse(nextVisible());
    }

    @Test
    public void cameraAsksForPermissionThenLoadsItsPhoto() throws Exception {
        sourceButton(R.id.go_to_camera).performClick();
        // 494 is MainActivity.REQUEST_CAMERA_PERMISSION. Until that permission is granted, no
        // capture intent may be started.
        assertEquals(494, shadow.getLastRequestedPermission().requestCode);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Calling the callback directly stands for the user granting the permission; MainActivity
        // then runs dispatchTakePictureIntent.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERMISSION, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Fills the FileProvider file as a camera app would. The result carries no data because
        // MainActivity reads the photo back from its own photoUri.
        writeJpeg(activity.getContentResolver().openOutputStream(output), 64, 48);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertPhotoShown();
    }

    @Test
    public void cameraWithPermissionOpensAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        sourceButton(R.id.go_to_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void galleryCancelKeepsTheUploadLayoutAndPickLoadsThePhoto() throws Exception {
        view(R.id.upload_photo_layout).performClick();
        idle();
        // rotated while the dialog shows: the system recreates the activity, the editor and the dialog
        controller.recreate();
        activity = controller.get();
        shadow = shadowOf(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.go_to_gallery).performClick();
        // A cancelled result makes onActivityResult return before touching the editor, so the
        // upload layout stays.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, view(R.id.upload_photo_layout).getVisibility());
        loadPhotoFromGallery();
    }

    @Test
    public void tabsScrollTheStripToTheirCategory() throws Exception {
        loadPhotoFromGallery();
        RecyclerView strip = view(R.id.items_recycler);
        LinearLayoutManager layoutManager = (LinearLayoutManager) strip.getLayoutManager();
        int[] tabs = {R.id.glass_tab, R.id.scratch_tab, R.id.fire_tab, R.id.light_tab, R.id.dent_tab};
        // Each tab's target position only has to fall within the visible range, not at its start.
        int[] firsts = {22, 31, 40, 50, 0};
        for (int i = 0; i < tabs.length; i++) {
            view(tabs[i]).performClick();
            // Advances the clock so each smooth scroll can finish before the range is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> strip.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            assertTrue(layoutManager.findFirstVisibleItemPosition() <= firsts[i]);
            assertTrue(firsts[i] <= layoutManager.findLastVisibleItemPosition());
        }
    }

    @Test
    public void stickersAreLaidTintedAndRemovedWithThePhoto() throws Exception {
        loadPhotoFromGallery();
        StickerImageView first = addSticker(0), second = addSticker(2);
        assertEquals(2, MainActivity.activeStickers.size());
        assertSame(view(R.id.image_layout), second.getParent());
        // Equal constant states show that position 2 holds the dent_3 resource.
        assertSame(activity.getDrawable(R.drawable.dent_3).getConstantState(), second.getDrawable().getConstantState());

        view(R.id.open_color_balance_dialog).performClick();
        idle();
        Dialog colorBalance = ShadowDialog.getLatestDialog();
        ((SeekBar) colorBalance.findViewById(R.id.red_seekbar)).setProgress(40);
        assertNotNull(first.getColorFilter());
        assertNotNull(second.getColorFilter());
        colorBalance.dismiss();

        view(R.id.remove_main_image).performClick();
        idle();
        assertNull(((ImageView) view(R.id.main_imageview)).getDrawable());
        assertNull(first.getParent());
        assertTrue(MainActivity.activeStickers.isEmpty());
        assertEquals(View.GONE, view(R.id.open_color_balance_dialog).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.upload_photo_layout).getVisibility());
        assertFalse(nextVisible());
    }

    @Test
    public void stickerMovesAndResizes() throws Exception {
        loadPhotoFromGallery();
        StickerImageView sticker = addSticker(1);
        float x = sticker.getX();
        // MotionEvent.obtain gives equal raw and local coordinates, and the stub moves by raw
        // deltas, so moving from 10 to 30 shifts the sticker by 20.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 10, 0));
        assertEquals(x + 20, sticker.getX(), 0.01);

        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = 20;
        // The second pointer goes down at x 20 while the first stays at 0, so the starting
        // distance is 20. Moving it to 40 doubles the distance, which gives a scale of 1 * 40 / 20
        // = 2.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 40;
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Checking scaleY shows that the stub copies the scale to both axes.
        assertEquals(2, sticker.getScaleY(), 0.01);
    }

    @Test
    public void nextNeedsAPhotoAStickerAndStoragePermission() throws Exception {
        tapMenu(R.id.action_next);
        assertEquals("Please upload image ...", ShadowToast.getTextOfLatestToast());
        loadPhotoFromGallery();
        tapMenu(R.id.action_next);
        assertEquals("Add Stickers first ...", ShadowToast.getTextOfLatestToast());
        addSticker(0);
        tapMenu(R.id.action_next);
        // Without WRITE_EXTERNAL_STORAGE, next asks for it with request code 553, and nothing may
        // be written before the grant.
        assertEquals(553, shadow.getLastRequestedPermission().requestCode);
        assertFalse(savedFolder.exists());
    }

    @Test
    public void nextSavesTheJpegAndShowsIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        loadPhotoFromGallery();
        StickerImageView sticker = addSticker(0);
        // a file in the folder's place: nothing is saved, the edit stays
        savedFolder.createNewFile();
        tapMenu(R.id.action_next);
        assertEquals("Could not save image ...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.activeStickers.size());
        savedFolder.delete();
        // Once the folder's place is free, the same tap saves.
        tapMenu(R.id.action_next);

        File[] saved = savedFolder.listFiles();
        assertEquals(1, saved.length);
        // The name must be 14 digits then .jpg, and the file must not be empty.
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg") && saved[0].length() > 0);
        // The saved sticker's border is hidden. The null main_imageview shows that the editor has
        // been replaced by the saved list, which holds the one new image.
        assertNull(sticker.getBackground());
        assertTrue(MainActivity.activeStickers.isEmpty());
        assertNull(view(R.id.main_imageview));
        assertEquals(1, ((LinearLayout) view(R.id.saved_images_list)).getChildCount());
    }

    @Test
    public void rewardWhileTheAdCoversTheActivitySaves() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        loadPhotoFromGallery();
        addSticker(0);
        // Puts the activity in the background. onRewarded is called directly with null because the
        // ad stub never grants a reward.
        controller.pause().stop();
        ((PhotoEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.canvas)).onRewarded(null);
        controller.start().resume();
        idle();
        assertEquals(1, savedFolder.listFiles().length);
        assertNotNull(view(R.id.saved_images_list));
    }

    @Test
    public void savedImagesListNewestFirstAndBackReturnsToTheEditor() throws Exception {
        tapMenu(R.id.action_my_saved_images);
        // With no folder yet, the list is empty.
        assertEquals(0, ((LinearLayout) view(R.id.saved_images_list)).getChildCount());
        activity.onBackPressed();
        idle();

        savedFolder.mkdirs();
        writeJpeg(new FileOutputStream(new File(savedFolder, "20260101000000.jpg")), 100, 20);
        // The later name holds the tall 20x100 image, so the first child is expected to be taller
        // than it is wide.
        writeJpeg(new FileOutputStream(new File(savedFolder, "20260202000000.jpg")), 20, 100);
        loadPhotoFromGallery();
        tapMenu(R.id.action_my_saved_images);
        LinearLayout list = view(R.id.saved_images_list);
        assertEquals(2, list.getChildCount());
        ImageView newest = (ImageView) list.getChildAt(0);
        waitFor(() -> newest.getDrawable() != null);
        assertTrue(newest.getDrawable().getIntrinsicHeight() > newest.getDrawable().getIntrinsicWidth());

        activity.onBackPressed();
        idle();
        assertNull(view(R.id.saved_images_list));
        // Back returns to the editor with its photo still shown.
        assertNotNull(((ImageView) view(R.id.main_imageview)).getDrawable());
    }

    @Test
    public void contactStartsAMailToFeedback() {
        tapMenu(R.id.action_contact);
        Intent email = shadow.getNextStartedActivity();
        // The contact item must start a send-to intent with a mail address and the feedback
        // subject.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@contact.example", email.getDataString());
        assertEquals("Help & Feedback - Wreck My Car", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
