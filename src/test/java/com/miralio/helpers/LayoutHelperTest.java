/*
 * Robolectric tests drive LayoutHelper through StageSplashActivity. They find the preview button
 * by tag, send touch events to its inner view, and read back its position, the menu, started
 * intents, MediaStore inserts and toasts. Network cases run PreviewApiServer on a free local port
 * over JSON files in a temporary folder, and stopServer closes it after each test. settle advances
 * the main looper, and await polls for AsyncTask work. Preferences persist across launches within
 * a test, which the relaunch checks rely on.
 */
package com.miralio.helpers;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.betatv.R;
import com.miralio.activities.preview.StageSplashActivity;
import com.miralio.activities.preview.StoragePermissionActivity;
import com.miralio.models.ImageModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

import previewapi.PreviewApiServer;

@RunWith(RobolectricTestRunner.class)
public class LayoutHelperTest {

    /**
     * Granted to the application in some tests and compared with what StoragePermissionActivity
     * requests.
     */
    static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by menuOnServer; stays null in tests that start no server.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes at once and frees the port.
            server.stop(0);
        }
    }

    static void settle() {
        // Runs the main-looper tasks due within the next second of Robolectric's clock, such as
        // layout passes and posted results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Lets background work, and what it posts to the main thread, run until done holds
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    static StageSplashActivity launch(Intent intent) {
        // setup runs create, start, resume and visible, so the button is attached before settle
        // lays it out.
        StageSplashActivity activity = Robolectric.buildActivity(StageSplashActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static View previewButton(Activity activity) {
        // Searches the whole decor tree; the first test shows the tagged view is a direct child of
        // the decor view.
        return activity.getWindow().getDecorView().findViewWithTag("previewButton");
    }

    static void touch(Activity activity, int action, float x, float y) {
        // Events go to the inner view with id button, and the coordinates are read in that view's
        // own frame.
        previewButton(activity).findViewById(R.id.button).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        settle();
    }

    // Taps the preview button and gives the boom buttons of the menu that opens
    static ViewGroup openMenu(Activity activity) {
        // A down and up at the same point with no move between is treated as a tap, not a drag.
        touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity, MotionEvent.ACTION_UP, 50, 50);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The menu layer is the last view added to the decor view, and its first child is the row
        // of boom buttons.
        return (ViewGroup) ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
    }

    static SharedPrefHelper prefs() {
        // A new helper each call, but over the same default preferences, so values the activity
        // saved are seen here.
        return new SharedPrefHelper(getApplication());
    }

    static int px(int dimen) {
        // getDimension gives pixels as a float; the cast drops any fraction.
        return (int) getApplication().getResources().getDimension(dimen);
    }

    // The button shows at x, y, and that is the saved position
    static void assertAt(View button, int x, int y) {
        // Truncates the float view position so it compares with the int preference values.
        assertEquals(x, (int) button.getX());
        assertEquals(y, (int) button.getY());
        assertEquals(x, prefs().getMotionWidth());
        assertEquals(y, prefs().getMotionHeight());
    }

    static List<InsertStatement> inserted() {
        // Robolectric records each insert through the application's ContentResolver; a saved
        // screenshot appears as one entry.
        return shadowOf(getApplication().getContentResolver()).getInsertStatements();
    }

    @Test
    public void launcherShowsOneButtonAtRightEdgeAndHalfHeight() {
        // With nothing saved, x is the screen width minus that dimension and y is half the height.
        // For example, a 320 by 470 screen with an 80 px dimension gives 240, 235.
        StageSplashActivity activity = launch(null);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertAt(previewButton(activity), size.x - px(R.dimen.default_bmb_text_inside_circle_height), size.y / 2);

        // Runs setPreviewButton a second time on the same activity; the decor must still hold only
        // one tagged view.
        new LayoutHelper(prefs(), activity, null).setPreviewButton(activity.getIntent(), activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int buttons = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            buttons += "previewButton".equals(decor.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, buttons);
    }

    @Test
    public void savedPositionIsRestoredInsideTheEdgeInsets() {
        // 100, 150 lies inside the insets, so it is kept as saved.
        prefs().setMotionWidth(100);
        prefs().setMotionHeight(150);
        assertAt(previewButton(launch(null)), 100, 150);
        // An x of 1 falls left of the left inset, so the button is moved to the inset and that
        // value is saved back. y stays 150.
        prefs().setMotionWidth(1);
        assertAt(previewButton(launch(null)), px(R.dimen.default_bmb_edgeInsetsLeft), 150);
    }

    @Test
    public void dragMovesTheButtonInsideTheScreenAndRelaunchKeepsIt() {
        StageSplashActivity activity = launch(null);
        // The move goes 250 px right and 30 px down from the down point, so y ends 30 px lower.
        int y = (int) previewButton(activity).getY() + 30;
        // Rightmost allowed x: decor width minus the right inset minus the button width. The test
        // expects the drag to be clamped here.
        int right = activity.getWindow().getDecorView().getWidth() - px(R.dimen.default_bmb_edgeInsetsRight)
                - px(R.dimen.default_bmb_text_inside_circle_width);
        touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 300, 80);
        touch(activity, MotionEvent.ACTION_UP, 300, 80);
        assertAt(previewButton(activity), right, y);
        // A fresh activity restores the position saved on release.
        assertAt(previewButton(launch(null)), right, y);
    }

    @Test
    public void tapOpensTheMenuWithReloadAndScreenshot() {
        ViewGroup menu = openMenu(launch(null));
        // The label is each button's second child because TextInsideCircleButton adds its image
        // first.
        assertEquals(2, menu.getChildCount());
        assertEquals("Reload", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(1)).getText());
        assertEquals("Screenshot", ((TextView) ((ViewGroup) menu.getChildAt(1)).getChildAt(1)).getText());
    }

    // Serves the given JSON documents, and gives the activity a preview button that reads from them
    ViewGroup menuOnServer(Activity activity, String... documents) throws Exception {
        // Each name becomes a file path. For example, "main/bob" is written as main/bob.json
        // holding {"main/bob":1}, so each response shows which request it answered.
        for (String document : documents) {
            File file = new File(folder.getRoot(), document + ".json");
            // Creates folders such as main/ for nested names.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), "{\"" + document + "\":1}");
        }
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = PreviewApiServer.start(folder.getRoot(), 0);
        // The trailing slash is needed because ApiRequestManager appends paths such as screen/7
        // straight to the base URL.
        new LayoutHelper(prefs(), activity, new ApiRequestManager("http://127.0.0.1:" + server.getAddress().getPort() + "/"))
                .setPreviewButton(activity.getIntent(), activity);
        return openMenu(activity);
    }

    static Intent reload(Activity activity, ViewGroup menu) throws Exception {
        // Child 0 is Reload.
        menu.getChildAt(0).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Right after the click the newest content child must be a shown ProgressBar.
        View progress = content.getChildAt(content.getChildCount() - 1);
        assertTrue(progress instanceof ProgressBar && progress.isShown());
        // The spinner leaving its parent is taken as the end of the reload work.
        await(() -> progress.getParent() == null);
        // Reload finishes this activity and starts a fresh StageSplashActivity with the new data.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageSplashActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void reloadReopensTheScreenWithItsJson() throws Exception {
        // A screen launch carries model, type and id; reload fetches screen/<id> and passes type
        // and id on unchanged.
        StageSplashActivity activity = launch(new Intent()
                .putExtra("screenModel", "{}").putExtra("screenType", "video").putExtra("screenId", "7"));
        Intent next = reload(activity, menuOnServer(activity, "screen/7"));
        assertEquals("{\"screen/7\":1}", next.getStringExtra("screenModel"));
        assertEquals("video", next.getStringExtra("screenType"));
        assertEquals("7", next.getStringExtra("screenId"));
    }

    @Test
    public void reloadReopensTheMainPreviewWithTheUsersJson() throws Exception {
        // commit writes synchronously, so the username is in place before launch. With no screen
        // extras, reload takes the main path.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("usernameForPreview", "bob").commit();
        StageSplashActivity activity = launch(null);
        // The main path makes two requests, main/bob and navigation/bob, whose bodies arrive as
        // liveObj and navObj.
        Intent next = reload(activity, menuOnServer(activity, "main/bob", "navigation/bob"));
        assertEquals("{\"main/bob\":1}", next.getStringExtra("liveObj"));
        assertEquals("{\"navigation/bob\":1}", next.getStringExtra("navObj"));
    }

    @Test
    public void failedRequestGivesNull() throws Exception {
        // No documents are written, so every path answers 404.
        menuOnServer(launch(null));
        ApiRequestManager api = new ApiRequestManager("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A 404 makes openStream throw an IOException, which get turns into null.
        assertNull(api.getMainJSON("nobody"));
        server.stop(0);
        // With the server stopped the connection is refused, the other failure path. The Context
        // argument is not used by getScreenJSON, so null is fine.
        assertNull(api.getScreenJSON("7", null));
    }

    @Test
    public void screenshotIsSavedWithoutTheButton() {
        // With the permission already granted, the capture runs in place without the permission
        // screen.
        shadowOf(getApplication()).grantPermissions(STORAGE);
        StageSplashActivity activity = launch(null);
        openMenu(activity).getChildAt(1).performClick();
        // Expects one JPEG insert named Screenshot, a confirming toast, and the button visible
        // once it is done.
        assertEquals(1, inserted().size());
        ContentValues image = inserted().get(0).getContentValues();
        assertEquals("Screenshot", image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", image.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, previewButton(activity).getVisibility());
    }

    @Test
    public void screenshotWithoutPermissionOpensThePermissionScreen() {
        // No permission is granted here, so the capture is handed to StoragePermissionActivity
        // with the screenshot extra set, and nothing is saved.
        StageSplashActivity activity = launch(null);
        openMenu(activity).getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoragePermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(StoragePermissionActivity.sScreenshot, false));
        assertTrue(inserted().isEmpty());
    }

    @Test
    public void permissionScreenRunsTheCaptureOnlyWhenGranted() throws Exception {
        // As at a fresh start of the app, no LayoutHelper of an earlier test or closed screen is registered
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        // defaultInstance is EventBus's private static singleton; nulling it makes the next
        // getDefault build an empty bus.
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // Creates and destroys an activity at once: only the activity launched next may answer the
        // event, so exactly one image gets saved.
        Robolectric.buildActivity(StageSplashActivity.class).setup().destroy();
        launch(null);
        Intent intent = new Intent().putExtra(StoragePermissionActivity.sScreenshot, true);
        // Robolectric records the requested permission instead of showing a dialog; the result is
        // fed in by hand below.
        StoragePermissionActivity denied = Robolectric.buildActivity(StoragePermissionActivity.class, intent).setup().get();
        assertArrayEquals(STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        // Request code 1 matches the activity's own; a denial finishes the screen without posting,
        // so nothing is inserted.
        denied.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertTrue(inserted().isEmpty());

        // Granting the permission lets the posted event's capture save its image.
        shadowOf(getApplication()).grantPermissions(STORAGE);
        StoragePermissionActivity granted = Robolectric.buildActivity(StoragePermissionActivity.class, intent).setup().get();
        granted.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(1, inserted().size());
    }

    @Test
    public void backgroundImageIsLoadedFromItsUrl() throws Exception {
        File image = folder.newFile("background.png");
        // A 3 by 2 PNG, so width 3 and height 2 can be checked after decoding.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        StageSplashActivity activity = launch(null);
        ViewGroup[] views = {new FrameLayout(activity), new FrameLayout(activity), new FrameLayout(activity)};
        LayoutHelper layoutHelper = new LayoutHelper(prefs(), activity, null);
        // The "-missing" URL names no file, so its load fails and views[2] keeps no background.
        layoutHelper.setBackgroundImageFromUrl(views[2], image.toURI() + "-missing");
        layoutHelper.setBackgroundImageFromUrl(views[0], image.toURI().toString());
        // The ImageModel path must reach the same URL load as setBackgroundImageFromUrl.
        layoutHelper.setBackgroundImage(views[1], new ImageModel(image.toURI().toString()));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Also waits for the pool to go idle, so the failed load has finished before views[2] is
        // checked.
        await(() -> views[0].getBackground() != null && views[1].getBackground() != null && pool.getActiveCount() == 0);
        for (int i = 0; i < 2; i++) {
            assertEquals(3, ((BitmapDrawable) views[i].getBackground()).getBitmap().getWidth());
            assertEquals(2, ((BitmapDrawable) views[i].getBackground()).getBitmap().getHeight());
        }
        assertNull(views[2].getBackground());
    }
}
