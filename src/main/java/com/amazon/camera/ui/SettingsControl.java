package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.amazon.camera.CameraActivity;
import com.amazon.camera.common.R;
import com.amazon.camera.model.settings.SettingsModelImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * View that shows current settings and provides an easy way to configure camera
 * options
 */
public class SettingsControl extends RelativeLayout implements Rotatable,
        View.OnTouchListener, View.OnKeyListener, PopupManager.OnOtherPopupShowedListener,
        AbstractSettingsMenu.Listener {

    /**
     * Marks that no menu parent was configured; the popup then attaches to R.id.app_root.
     */
    private static final int DEFAULT_PARENT = -1;

    /**
     * Model providing the available settings.
     */
    protected SettingsModelImpl mSettingsModel;

    /**
     * The only code MainHandler acts on. Show and dismiss both remove it, so a queued dismissal
     * cannot close a menu that was just opened.
     */
    private static final int MSG_DISMISS_POPUP = 0;

    /**
     * Settings menu
     */
    private AbstractSettingsMenu mPopup;

    /**
     * Kept so a popup inflated later starts in the current orientation.
     */
    private int mLastOrientation;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this view.
     */
    private final Handler mHandler = new MainHandler();

    private View mSettingsIcon;

    private int mMenuParentId = DEFAULT_PARENT;

    private final Animation mSettingsPopupEnter;
    private final Animation mSettingsPopupExit;

    // Chrome view elements to hide when menu is shown
    private int[] mTopChromeIds;
    private List<View> mTopChromeViews = new ArrayList<View>();

    public SettingsControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mSettingsPopupEnter = AnimationUtils.loadAnimation(context, R.anim.group_setting_popup_enter);
        mSettingsPopupEnter.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // mPopup is set before this animation starts, in showPopup.
            public void onAnimationEnd(Animation animation) {
                mPopup.getAccessibilityFocusTarget().requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSettingsPopupExit = AnimationUtils.loadAnimation(context, R.anim.group_setting_popup_exit);

        if (context instanceof CameraActivity) {
            ((CameraActivity) context).registerFragmentPopup(this, this);
        }

        final TypedArray chromeArray = context.obtainStyledAttributes(
                attrs, R.styleable.SettingsControl);

        int topChromeResourceId = 0;
        // getIndexCount counts only attributes actually set, so absent ones keep their defaults: 0
        // for the chrome array and DEFAULT_PARENT for the parent.
        final int attributeCount = chromeArray.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            final int attr = chromeArray.getIndex(i);
            // SettingsControl_top_chrome_views is the top chrome array,
            // SettingsControl_menu_parent_id the menu parent
            if (attr == R.styleable.SettingsControl_top_chrome_views) {
                topChromeResourceId = chromeArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.SettingsControl_menu_parent_id) {
                mMenuParentId = chromeArray.getResourceId(attr, 0);
            }
        }
        chromeArray.recycle();

        // 0 means no chrome array was given. The empty array makes setTopChromeVisibility do
        // nothing.
        if (topChromeResourceId == 0) {
            mTopChromeIds = new int[0];
        } else {
            // Lookup the chrome views
            final TypedArray topsArray = context.getResources().obtainTypedArray(topChromeResourceId);
            final int idCount = topsArray.length();
            mTopChromeIds = new int[idCount];
            for (int i = 0; i < idCount; i++) {
                mTopChromeIds[i] = topsArray.getResourceId(i, 0);
            }
            topsArray.recycle();
        }

        // onFinishInflate gives the icon the same listeners, so touches and keys on either end in
        // onTouchEvent and onKey.
        setOnTouchListener(this);
        setOnKeyListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Needs onFinishInflate to have run, since the icon is looked up there.
        mSettingsIcon.setEnabled(enabled);
    }

    @Override
    public void onSettingChanged() {
        // Posted rather than run inline, so the menu closes after the current callback returns.
        // Repeated changes coalesce into one pending message.
        dismissPopupDelayed();
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        mSettingsIcon = findViewById(R.id.settings_icon);
        mSettingsIcon.setOnTouchListener(this);
        mSettingsIcon.setOnKeyListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        mLastOrientation = orientation;
        if (mPopup != null) {
            mPopup.setOrientation(orientation, animation);
        }
        if (mSettingsIcon != null && mSettingsIcon instanceof Rotatable) {
            ((Rotatable)mSettingsIcon).setOrientation(orientation, animation);
        }
    }

    /**
     * Initializes the control for the current device.
     *
     * @param settingsModel The model used to determine the available settings
     * @param isIntentMode
     *            Indicates if the camera is in MediaStore.ACTION_IMAGE_CAPTURE
     *            or MediaStore.ACTION_VIDEO_CAPTURE
     */
    public void initialize(final SettingsModelImpl settingsModel, final boolean isIntentMode) {
        mSettingsModel = settingsModel;

        // Hide the menu button if no settings menu items are available
        if (!mSettingsModel.hasSettingsMenuItems()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Lazily initializes the settings popup menu.
     */
    private void initializePopup() {
        // Inflated and attached once, on first show. Every later call only re-binds the model and
        // listeners.
        if (mPopup == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewGroup root = (ViewGroup) getRootView().findViewById(
                    (mMenuParentId == DEFAULT_PARENT) ? R.id.app_root : mMenuParentId);

            mPopup = (AbstractSettingsMenu) inflater.inflate(R.layout.group_setting_popup, root, false);
            root.addView(mPopup);
        }

        // Runs on every show, so the rows reflect what the model offers now.
        mPopup.initialize(mSettingsModel
        );
        mPopup.setSettingChangedListener(this);
        mPopup.setAccessibilityClosedListener(new AbstractSettingsMenu.AccessibilityMenuClosingListener() {
            @Override
            public void onPopupHideRequested() {
                dismissSettingPopup();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setVisibility(int visibility) {

        // Hide button if no items are available
        if (mSettingsModel == null || !mSettingsModel.hasSettingsMenuItems()) {
            // Any requested visibility becomes GONE until a model with menu items is set. That
            // covers calls made before initialize.
            visibility = View.GONE;
        }

        super.setVisibility(visibility);
    }

    /**
     * Public wrapper around {@link #dismissPopup()}, which is protected.
     *
     * @return true if the popup was visible and has been dismissed.
     */
    public boolean dismissSettingPopup() {
        boolean dismissed = false;
        if (dismissPopup()) {
            invalidate();
            dismissed = true;
        }
        return dismissed;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return onTouchEvent(motionEvent);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Only key release acts, so a press toggles the menu once. Every other action returns
        // false.
        final int action = keyEvent.getAction();
        boolean handled = true;
        if (action == KeyEvent.ACTION_UP) {
            final int code = keyEvent.getKeyCode();
            if ((code == KeyEvent.KEYCODE_ENTER
                    || code == KeyEvent.KEYCODE_NUMPAD_ENTER
                    || code == KeyEvent.KEYCODE_SPACE)) {
                if (isPopupHidden()) {
                    showPopup();
                } else {
                    dismissPopup();
                }
            } else {
                handled = super.onKeyUp(keyCode, keyEvent);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * @return the View that represents this {@link SettingsControl} after the settings
     *         popup is shown.
     */
    public View getActiveSettingPopup() {
        // Null until the popup is first shown.
        return mPopup;
    }

    /**
     * Shows the settings popup menu.
     */
    protected void showPopup() {
        // Does nothing until initialize has supplied a model.
        if (mSettingsModel != null) {
            setPressed(true);
            // Drops any pending delayed dismissal so it cannot close the menu being opened.
            mHandler.removeMessages(MSG_DISMISS_POPUP);
            initializePopup();

            setTopChromeVisibility(View.GONE);

            mPopup.setVisibility(View.VISIBLE);
            // Applies an orientation saved while the popup was hidden or not yet inflated.
            mPopup.setOrientation(mLastOrientation, false);
            // Stops a running exit animation so the enter animation starts from its beginning.
            mPopup.clearAnimation();
            mPopup.startAnimation(mSettingsPopupEnter);
            PopupManager.getInstance(getContext()).notifyShowPopup(this);
        }
    }

    /**
     * Hides the settings popup menu.
     *
     * @return true if the popup was visible and has been dismissed.
     */
    protected boolean dismissPopup() {
        boolean dismissed = false;
        if (mSettingsModel != null) {
            setPressed(false);
            mHandler.removeMessages(MSG_DISMISS_POPUP);
            // Chrome is restored even if the popup was already hidden.
            setTopChromeVisibility(View.VISIBLE);

            if (!isPopupHidden()) {
                mPopup.clearAnimation();
                mPopup.startAnimation(mSettingsPopupExit);
                // Visibility drops to GONE at once, so isPopupHidden reports hidden straight away,
                // not after the exit animation.
                mPopup.setVisibility(View.GONE);
                invalidate();
                ((View) getParent()).invalidate();
                dismissed = true;
            }
        }
        return dismissed;
    }

    /**
     * Hides (and shows) chrome while the group control pop-up menu is open.
     *
     * @param visibility The visibility to use (likely GONE or VISIBLE)
     */
    private void setTopChromeVisibility(final int visibility) {
        // If the top chrome views haven't been located yet, lookup their ids
        if (mTopChromeViews.isEmpty()) {
            // Looked up only while the list is empty. After that, found views stay cached and
            // missing ones remain null and are skipped below.
            for (int i = 0; i < mTopChromeIds.length; i++) {
                mTopChromeViews.add(getRootView().findViewById(mTopChromeIds[i]));
            }
        }

        // Apply the visibility to each top chrome item
        for (final View view : mTopChromeViews) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean handled = false;
        // A disabled control consumes no touch events.
        if (isEnabled()) {
            final int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (isPopupHidden()) {
                    showPopup();
                } else {
                    dismissPopup();
                }
                handled = true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                dismissPopup();
                handled = true;
            } else if (action == MotionEvent.ACTION_DOWN) {
                // Consuming ACTION_DOWN is what gets the later ACTION_UP delivered here.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Posts a message to dismiss the popup, unless one is already pending.
     */
    protected void dismissPopupDelayed() {
        if (!mHandler.hasMessages(MSG_DISMISS_POPUP)) {
            mHandler.sendEmptyMessage(MSG_DISMISS_POPUP);
        }
    }

    @Override
    public void onOtherPopupShowed() {
        dismissPopup();
    }

    /**
     * Returns whether popup is hidden.
     *
     * @return Whether popup is hidden.
     */
    public boolean isPopupHidden() {
        // A popup never inflated counts as hidden.
        return mPopup == null || mPopup.getVisibility() != View.VISIBLE;
    }

    /** {@inheritDoc} */
    @Override
    public void setFocusable(final boolean enable) {
        // Only the icon's focusability changes, not this layout's.
        mSettingsIcon.setFocusable(enable);
    }

    /**
     * Handler for dealing with hiding of popups.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_POPUP:
                    dismissPopup();
                    break;

            }
        }
    }
}
