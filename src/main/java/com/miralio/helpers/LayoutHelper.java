/*
 * Puts a draggable floating two-item menu over an activity's window: one item reloads the
 * previewed screen and the other saves a screenshot to the gallery. setPreviewButton builds the
 * menu, restores its saved position from SharedPrefHelper, and adds a touch listener that drags it
 * and snaps it back inside the edge insets through preventDragOutside. A click on item 0 runs
 * onClickReload, which fetches fresh JSON on a pool thread and restarts the activity. A click on
 * item 1 only sets mTakeScreenShot, so takeScreenShot runs once the menu has finished hiding; a
 * ScreenshotEvent on the default EventBus calls it directly. setPreviewButton must run before
 * either action, since both read mActivity, mIntent and previewButton.
 */
package com.miralio.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miralio.activities.preview.StageSplashActivity;
import com.miralio.activities.preview.StoragePermissionActivity;
import com.miralio.models.ImageModel;
import com.miralio.models.events.ScreenshotEvent;
import com.miralio.util.ImageManager;
import com.nightonke.boommenu.Animation.AnimationManager;
import com.nightonke.boommenu.Animation.Ease;
import com.nightonke.boommenu.Animation.EaseEnum;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.R;
import com.nightonke.boommenu.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each menu item built with listener(this) reports its position to onBoomButtonClick, so the order
 * of addBuilder calls decides what each item does.
 */
public class LayoutHelper implements OnBMClickListener {

    /**
     * The injected activity, used for resources, the window manager, the content resolver and the
     * edge insets; mActivity below is set later by setPreviewButton and may be a different
     * instance.
     */
    private Activity activity;
    private SharedPrefHelper sharedPrefHelper;
    private BoomMenuButton previewButton;
    /**
     * Pixel margins read once in the constructor; preventDragOutside keeps the button's x and y
     * inside them.
     */
    Rect edgeInsetsInParentView;
    private ProgressViewHelper progressViewHelper;
    /**
     * Set by a click on item 1 and read when the menu finishes hiding; takeScreenShot clears it
     * first, so one click gives at most one capture.
     */
    private boolean mTakeScreenShot;
    private Activity mActivity;
    private FrameLayout mRootLayout;
    /**
     * The intent that started the previewed activity; onClickReload reads its screenModel,
     * screenId and screenType extras.
     */
    private Intent mIntent;
    private ApiRequestManager apiRequestManager;
    /**
     * Lets setPreviewButton find and remove a button left in the root layout by an earlier call,
     * so repeated calls don't stack buttons.
     */
    private static final String PREVIEW_BUTTON_TAG = "previewButton";

    @Inject
    public LayoutHelper(SharedPrefHelper sharedPrefHelper, Activity activity, ApiRequestManager apiRequestManager) {
        this.sharedPrefHelper = sharedPrefHelper;
        this.activity = activity;
        this.apiRequestManager = apiRequestManager;
        // Registration lets onPostScreenshotEvent receive posted ScreenshotEvent objects; the
        // check skips registering a subscriber that is already on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // No attribute set is passed, so each inset is read through Util.getDimenOffset with the
        // app's matching default_bmb_edgeInsets dimension supplied alongside it.
        TypedArray typedArray = activity.obtainStyledAttributes(null, R.styleable.BoomMenuButton, 0, 0);
        edgeInsetsInParentView = new Rect(0, 0, 0, 0);
        edgeInsetsInParentView.left = Util.getDimenOffset(typedArray, R.styleable.BoomMenuButton_bmb_edgeInsetsLeft, com.betatv.R.dimen.default_bmb_edgeInsetsLeft);
        edgeInsetsInParentView.top = Util.getDimenOffset(typedArray, R.styleable.BoomMenuButton_bmb_edgeInsetsTop, com.betatv.R.dimen.default_bmb_edgeInsetsTop);
        edgeInsetsInParentView.right = Util.getDimenOffset(typedArray, R.styleable.BoomMenuButton_bmb_edgeInsetsRight, com.betatv.R.dimen.default_bmb_edgeInsetsRight);
        edgeInsetsInParentView.bottom = Util.getDimenOffset(typedArray, R.styleable.BoomMenuButton_bmb_edgeInsetsBottom, com.betatv.R.dimen.default_bmb_edgeInsetsBottom);
        // The TypedArray is released once all four insets are read and must not be used after
        // this.
        typedArray.recycle();
    }

    // Called from the activity's onDestroy, so the bus lets go of the helper
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Loads the model's image URL as the background of the given view, using the injected activity
     * as the context.
     */
    public void setBackgroundImage(ViewGroup view, ImageModel image) {
        ImageManager.loadBackgroundImage(activity, image.getImageURL(), view);
    }

    public void setBackgroundImageFromUrl(ViewGroup view, String imageUrl) {
        ImageManager.loadBackgroundImage(activity, imageUrl, view);
    }


    /**
     * Builds a new menu button for the given activity, replaces any earlier one in its decor view,
     * and places it at the saved position, clamped to the insets.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPreviewButton(Intent intent, Activity activity) {
        mIntent = intent;
        mActivity = activity;
        // The decor view's root is cast to FrameLayout, so the button is drawn above all of the
        // activity's content.
        mRootLayout = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        previewButton = new BoomMenuButton(activity);
        previewButton.setTag(PREVIEW_BUTTON_TAG);
        previewButton.setNormalColor(Color.parseColor("#ecbf1e"));
        previewButton.setButtonEnum(ButtonEnum.TextInsideCircle);
        previewButton.setHighlightedColor(Color.parseColor("#ecbf1e"));
        // With zero hamburger size and zero dot radius the default pieces are hidden, so the
        // ImageView added below is the button's only visible face.
        previewButton.setHamHeight(0);
        previewButton.setHamWidth(0);
        previewButton.setDotRadius(0);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        previewButton.setLayoutParams(params);
        // SC_2_1 places two items, matching the two builders added below; the drag handlers set it
        // again after each drag.
        previewButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
        previewButton.setPiecePlaceEnum(PiecePlaceEnum.DOT_2_1);

        previewButton.setTag(PREVIEW_BUTTON_TAG);

        // 10 dp converted to pixels and used on all four sides of each item's image.
        int padding = ScreenHelper.dpToPx(10);

        // Added first, so it is index 0 (reload) in onBoomButtonClick; the next builder is index 1
        // (screenshot).
        TextInsideCircleButton.Builder builder = new TextInsideCircleButton.Builder()
                .listener(this)
                .normalText(mActivity.getString(com.betatv.R.string.action_reload))
                .normalColor(Color.parseColor("#387bc1"))
                .imagePadding(new Rect(padding, padding, padding, padding))
                .normalImageRes(com.betatv.R.drawable.refresh_icon);
        previewButton.addBuilder(builder);

        builder = new TextInsideCircleButton.Builder()
                .listener(this)
                .normalText(mActivity.getString(com.betatv.R.string.action_screenshot))
                .normalColor(Color.parseColor("#84499b"))
                .imagePadding(new Rect(padding, padding, padding, padding))
                .normalImageRes(com.betatv.R.drawable.ic_fullscreen_white_24dp);
        previewButton.addBuilder(builder);

        // Only onBoomDidHide acts; it runs the deferred screenshot, so the open menu never appears
        // in the captured image.
        previewButton.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidHide() {
                // The screenshot is taken only after the menu has closed
                if (mTakeScreenShot) {
                    takeScreenShot();
                }
            }

            @Override
            public void onBackgroundClick() {

            }
        });


        // Lets the button be dragged around; the position is kept in preferences
        previewButton.findViewById(com.betatv.R.id.button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Offset from the finger to the button, kept for the whole drag so the
                        // grab point stays under the finger: button x 500 and finger raw x 520
                        // give -20, so a finger at 600 puts the button at 580.
                        startPositionX = previewButton.getX() - event.getRawX();
                        startPositionY = previewButton.getY() - event.getRawY();
                        lastMotionX = event.getRawX();
                        lastMotionY = event.getRawY();
                        // The position is saved even when the touch turns out to be a plain tap.
                        sharedPrefHelper.setMotionHeight((int) previewButton.getY());
                        sharedPrefHelper.setMotionWidth((int) previewButton.getX());
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Only a drag consumes ACTION_UP; a tap falls through to return false, so
                        // the menu's own click handling still opens it.
                        if (isDragging) {
                            ableToStartDragging = false;
                            isDragging = false;
                            previewButton.requestLayout();
                            needToCalculateStartPositions = true;

                            // Saved before the clamp, which then saves its target over it
                            sharedPrefHelper.setMotionHeight((int) previewButton.getY());
                            sharedPrefHelper.setMotionWidth((int) previewButton.getX());
                            // Pulls a button dropped past an edge back inside the insets and saves
                            // the target position over the values just written.
                            preventDragOutside(previewButton);
                            previewButton.findViewById(com.betatv.R.id.button).setPressed(false);
                            previewButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Start dragging only after moving more than 10 px
                        if (Math.abs(lastMotionX - event.getRawX()) > 10 || Math.abs(lastMotionY - event.getRawY()) > 10) {
                            ableToStartDragging = true;
                        }

                        if (ableToStartDragging) {
                            isDragging = true;
                            // The raw finger position plus the offset from ACTION_DOWN moves the
                            // button without a jump.
                            previewButton.setX(event.getRawX() + startPositionX);
                            previewButton.setY(event.getRawY() + startPositionY);
                        } else {
                            ableToStartDragging = false;
                        }

                        // Written on every move, so an interrupted drag still leaves the latest
                        // position stored.
                        sharedPrefHelper.setMotionHeight((int) previewButton.getY());
                        sharedPrefHelper.setMotionWidth((int) previewButton.getX());
                        break;
                    }
                    // Same as ACTION_UP, except that the pressed state is not cleared.
                    case MotionEvent.ACTION_CANCEL: {
                        if (isDragging) {
                            ableToStartDragging = false;
                            isDragging = false;
                            previewButton.requestLayout();
                            needToCalculateStartPositions = true;

                            sharedPrefHelper.setMotionHeight((int) previewButton.getY());
                            sharedPrefHelper.setMotionWidth((int) previewButton.getX());
                            preventDragOutside(previewButton);
                            previewButton.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
                            return true;
                        }
                        break;
                    }
                }
                // Returning false lets taps and non-drag events reach the button's own handlers.
                return false;
            }
        });
        View previewButtonView = mRootLayout.findViewWithTag(PREVIEW_BUTTON_TAG);
        if (previewButtonView != null) {
            mRootLayout.removeView(previewButtonView);
        }
        mRootLayout.addView(previewButton);

        // A 40 dp icon centred inside the menu button stands in for the hidden default pieces.
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(com.betatv.R.drawable.ic_bubble_chart_white_24dp);
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.width = ScreenHelper.dpToPx(40);
        imageParams.height = ScreenHelper.dpToPx(40);
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        previewButton.addView(imageView);
        // If the stored x or y is 0, preventDragOutside treats the position as unset and moves the
        // button to the right edge at mid-height.
        previewButton.setX(sharedPrefHelper.getMotionWidth());
        previewButton.setY(sharedPrefHelper.getMotionHeight());
        preventDragOutside(previewButton);
    }

    /**
     * The anonymous AsyncTask refers to the helper's fields, which is what the lint suppression
     * covers.
     */
    @SuppressLint("StaticFieldLeak")
    private void onClickReload() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the fetch; the cast requires the previewed
                // activity to be an AppCompatActivity.
                progressViewHelper = new ProgressViewHelper((AppCompatActivity) mActivity);
                progressViewHelper.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // With screenModel present, the same activity class is restarted with fresh screen
                // JSON and the same screenId and screenType; without it, the app restarts at
                // StageSplashActivity with the main and navigation JSON for the preview username.
                if (mIntent.hasExtra("screenModel")) {
                    final String screenId = mIntent.getStringExtra("screenId");
                    String screenType = mIntent.getStringExtra("screenType");
                    Intent i = new Intent(activity, mActivity.getClass());
                    // getScreenJSON runs here in doInBackground, off the main thread.
                    i.putExtra("screenModel", apiRequestManager.getScreenJSON(String.valueOf(screenId), activity));
                    i.putExtra("screenType", screenType);
                    i.putExtra("screenId", screenId);
                    mActivity.startActivity(i);
                    mActivity.finish();
                } else {
                    Intent mainPage = new Intent(mActivity, StageSplashActivity.class);
                    mainPage.putExtra("liveObj", apiRequestManager.getMainJSON(sharedPrefHelper.getUsernameForPreview()));
                    mainPage.putExtra("navObj", apiRequestManager.getNavigationJSON(sharedPrefHelper.getUsernameForPreview(), activity));
                    mActivity.startActivity(mainPage);
                    mActivity.finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Dismissed after the new activity has been started and the current one finished.
                progressViewHelper.dismiss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void takeScreenShot() {
        // Cleared before anything else, so neither the permission redirect nor a failed save
        // repeats on the next menu hide.
        mTakeScreenShot = false;
        // Without write permission, StoragePermissionActivity opens with the screenshot extra set,
        // and nothing is captured this time.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mActivity.startActivity(new Intent(mActivity, StoragePermissionActivity.class)
                    .putExtra(StoragePermissionActivity.sScreenshot, true));
            return;
        }
        // Hidden during capture so the button is left out of the image, then shown again.
        previewButton.setVisibility(View.GONE);
        View rootView = mActivity.getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        // Copied into a new bitmap before the cache is disabled, because disabling it can discard
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        previewButton.setVisibility(View.VISIBLE);

        // The formatted time is stored as the gallery image's description.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String currentTimeStamp = formatter.format(date);

        // A failed insert, thrown or returned as null, shows no "saved" toast.
        try {
            // insertImage returns the new image's URI string, or null when the insert did not
            // happen.
            if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Screenshot", currentTimeStamp) != null) {
                Toast.makeText(mActivity, com.betatv.R.string.info_screenshot_saved, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drag state kept between touch events of one gesture and reset on ACTION_UP or ACTION_CANCEL
     * after a drag.
     */
    float startPositionX;
    float startPositionY;
    boolean ableToStartDragging = false;
    boolean isDragging = false;
    /**
     * Set from the ACTION_DOWN position; ACTION_MOVE compares against it to apply the 10 px
     * threshold.
     */
    float lastMotionX = -1;
    float lastMotionY = -1;
    private boolean needToCalculateStartPositions = true;

    /**
     * Index 0 starts the reload at once; index 1 only sets the flag, and onBoomDidHide takes the
     * screenshot after the menu closes.
     */
    @Override
    public void onBoomButtonClick(int index) {
        switch (index) {
            case 0: {
                onClickReload();
                break;
            }
            case 1: {
                mTakeScreenShot = true;
                break;
            }
        }
    }

    // Keeps the button inside the parent's edge insets and animates it back if it was moved
    private void preventDragOutside(BoomMenuButton bmb) {
        // Works on a copy of the position and animates the button only if a rule changed it.
        float x = bmb.getX();
        float y = bmb.getY();
        boolean changed = false;
        ViewGroup parent = ((ViewGroup) bmb.getParent());
        // An x or y of exactly 0 counts as no saved position: on a 1080x1920 display with an 88 px
        // item height this gives x 992 and y 960, which the bounds below may still pull in.
        if (x == 0 || y == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            x = width - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_height);
            // Integer division, so an odd display height rounds down.
            y = height / 2;
            changed = true;
        }
        if (x < edgeInsetsInParentView.left) {
            x = edgeInsetsInParentView.left;
            changed = true;
        }
        if (y < edgeInsetsInParentView.top) {
            y = edgeInsetsInParentView.top;
            changed = true;
        }
        // The right bound is parent width minus right inset minus item width, for example 1080 -
        // 20 - 88 = 972, so x 1000 becomes 972; when that bound is negative, such as a parent not
        // yet laid out with width 0, no clamp is applied.
        if (parent.getWidth() - edgeInsetsInParentView.right - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_width) >= 0
                && x > parent.getWidth() - edgeInsetsInParentView.right - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_width)) {
            x = parent.getWidth() - edgeInsetsInParentView.right - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_width);
            changed = true;
        }
        // The same rule for the bottom edge, using the parent height, the bottom inset and the
        // item height.
        if (parent.getHeight() - edgeInsetsInParentView.bottom - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_height) >= 0
                && y > parent.getHeight() - edgeInsetsInParentView.bottom - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_height)) {
            y = parent.getHeight() - edgeInsetsInParentView.bottom - activity.getResources().getDimension(com.betatv.R.dimen.default_bmb_text_inside_circle_height);
            changed = true;
        }
        // The target is saved rather than the dropped position, so the next setPreviewButton
        // restores it; both axes then animate from the current position to the target over 300 ms.
        if (changed) {
            sharedPrefHelper.setMotionHeight((int) y);
            sharedPrefHelper.setMotionWidth((int) x);
            AnimationManager.animate(bmb, "x", 0, 300, Ease.getInstance(EaseEnum.EaseOutBack), new float[]{bmb.getX(), x});
            AnimationManager.animate(bmb, "y", 0, 300, Ease.getInstance(EaseEnum.EaseOutBack), new float[]{bmb.getY(), y});
        }
        parent.requestLayout();
    }

    @Subscribe
    public void onPostScreenshotEvent(ScreenshotEvent event) {
        takeScreenShot();
    }
}
