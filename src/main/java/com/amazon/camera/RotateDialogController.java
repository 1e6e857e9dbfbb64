/*
 * Shows one themed alert dialog drawn inside the activity's own window instead of a separate
 * dialog window, so it can rotate with the rest of the UI. The layout is inflated into the decor
 * view the first time a dialog is shown, and the view references and fade animations are then kept
 * for reuse. showAlertDialog fills in the title, message and up to two buttons, then fades the
 * dialog in; dismissDialog fades it out. setOrientation and onStop either rotate the dialog or,
 * when the last show asked for it, dismiss it first.
 */
package com.amazon.camera;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.camera.common.R;
import com.amazon.camera.ui.Rotatable;
import com.amazon.camera.ui.RotateLayout;

/**
 * A class that makes and manages RotateLayout dialogues
 */
public class RotateDialogController implements Rotatable, DialogControllerInterface {
    private final static String TAG = "RotateDialogController";
    /**
     * Length in milliseconds given to both the fade-in and the fade-out animation.
     */
    private static final long ANIM_DURATION = 150;

    private final Activity mActivity;
    private final int mLayoutResourceID;

    private View mDialogRootLayout;
    private RotateLayout mRotateDialog;
    private View mRotateDialogTitleLayout;
    private View mRotateDialogButtonLayout;
    private TextView mRotateDialogTitle;
    private TextView mRotateDialogText;
    private TextView mRotateDialogButton1;
    private TextView mRotateDialogButton2;
    private View mRotateDialogParent;
    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;
    /**
     * Last orientation passed to setOrientation, kept so that a dialog inflated later starts in
     * that orientation instead of the layout's default.
     */
    private int mOrientationToInflate;
    /**
     * Set again by each showAlertDialog call; when true, setOrientation and onStop dismiss the
     * dialog before doing anything else.
     */
    private boolean mDismissOnOrientationChangeOrStop;

    /**
     * Construct alert dialog using the given activity and layout
     * @param activity Activity to use
     * @param dialogLayout resource id of layout to use
     */
    public RotateDialogController(Activity activity, int dialogLayout) {
        mActivity = activity;
        mLayoutResourceID = dialogLayout;
    }

    /**
     * Inflates only once, guarded by the null check on mDialogRootLayout, so later calls reuse the
     * same views. Passing the decor view as root attaches the layout to the window and returns the
     * decor view, so the lookups below search the whole window.
     */
    private void inflateDialogLayout() {
        if(mDialogRootLayout == null) {

            Log.v(TAG, "Inflating Dialog Layout");

            // Wrapping the activity in the dialog style and cloning the inflater with that context
            // applies the style only to views inflated here, not to the activity's other views.
            Context context = new ContextThemeWrapper(mActivity, R.style.RotateDialogStyle);
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            LayoutInflater inflater = mActivity.getLayoutInflater().cloneInContext(context);
            View rootView = inflater.inflate(mLayoutResourceID, decorView);

            mDialogRootLayout = rootView.findViewById(R.id.rotate_dialog_root_layout);
            mRotateDialog = (RotateLayout) rootView.findViewById(R.id.rotate_dialog_layout);
            mRotateDialogTitleLayout = rootView.findViewById(R.id.rotate_dialog_title_layout);
            mRotateDialogButtonLayout = rootView.findViewById(R.id.rotate_dialog_button_layout);
            mRotateDialogTitle = (TextView) rootView.findViewById(R.id.rotate_dialog_title);
            mRotateDialogText = (TextView) rootView.findViewById(R.id.rotate_dialog_text);
            mRotateDialogButton1 = (Button) rootView.findViewById(R.id.rotate_dialog_button1);
            mRotateDialogButton2 = (Button) rootView.findViewById(R.id.rotate_dialog_button2);
            mRotateDialogParent = rootView.findViewById(R.id.rotate_dialog_parent);

            mFadeInAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
            mFadeOutAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
            mFadeInAnim.setDuration(ANIM_DURATION);
            mFadeOutAnim.setDuration(ANIM_DURATION);

            // Applies the orientation saved before inflation, without animation, so the dialog
            // first appears already rotated.
            mRotateDialog.setOrientation(mOrientationToInflate, false);
        }
    }

    /**
     * Call this from the controlling activity's onStop method
     */
    @Override
    public void onStop() {
        // Before the first inflation there is nothing to dismiss; after dismissing, focus is
        // requested on the root layout.
        if(mDialogRootLayout != null && mDismissOnOrientationChangeOrStop) {
            dismissDialog();
            mDialogRootLayout.requestFocus();
        }
    }

    /**
     * Sets the orientation of the dialog.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Stored before the null check, so an orientation set before the first show is still
        // applied when the layout is inflated.
        mOrientationToInflate = orientation;
        if(mDialogRootLayout != null) {

            if(mDismissOnOrientationChangeOrStop) {
                dismissDialog();
                mDialogRootLayout.requestFocus();
            }

            // Rotation is never animated when the dismiss flag is set, because the dialog has just
            // been faded out; otherwise the caller's animation flag is used.
            mRotateDialog.setOrientation(orientation,
                    !mDismissOnOrientationChangeOrStop && animation);
        }
    }

    /**
     * Hides the title row, both buttons and the button row, so that each show starts blank and
     * only the parts passed to showAlertDialog reappear.
     */
    private void resetRotateDialog() {
        if(mDialogRootLayout != null) {
            inflateDialogLayout();
            mRotateDialogTitleLayout.setVisibility(View.GONE);
            mRotateDialogButton1.setVisibility(View.GONE);
            mRotateDialogButton2.setVisibility(View.GONE);
            mRotateDialogButtonLayout.setVisibility(View.GONE);
        }
    }

    private void fadeOutDialog() {
        mDialogRootLayout.startAnimation(mFadeOutAnim);
        // GONE is set right after the animation starts; dismissDialog checks for GONE to tell
        // whether the dialog is already closed.
        mDialogRootLayout.setVisibility(View.GONE);
    }

    private void fadeInDialog() {
        mDialogRootLayout.startAnimation(mFadeInAnim);
        mDialogRootLayout.setVisibility(View.VISIBLE);
        // The message text is announced to accessibility services, and requestFocusFromTouch lets
        // the parent take focus even while the device is in touch mode.
        mDialogRootLayout.announceForAccessibility(mRotateDialogText.getText());
        mRotateDialogParent.requestFocusFromTouch();
    }

    public void dismissDialog() {
        Log.v(TAG, "Dismissing Dialog");
        // Skipping a dialog that is already hidden keeps repeated dismissals, from a button click,
        // an orientation change or onStop, from replaying the fade-out.
        if(mDialogRootLayout != null && mDialogRootLayout.getVisibility() != View.GONE) {
            fadeOutDialog();
        }
    }

    /**
     * Shows an alert dialog
     *
     * when button is pressed, dialog  will be dismissed
     *
     * @param title null for no title
     * @param msg required
     * @param button1Text null for no button 1
     * @param button1Action action to take when button 1 pressed
     * @param button2Text  null for no button 2, if only one button is desired, use
     * button1
     * @param button2Action action to take when button 2 is pressed
     */
    @Override
    public void showAlertDialog(String title, String msg, String button1Text, final Runnable button1Action,
            String button2Text, final Runnable button2Action) {
        // The six-argument form never dismisses the dialog on an orientation change or on stop.
        showAlertDialog(title, msg, button1Text, button1Action, button2Text, button2Action, false);
    }

    /**
     * Shows an alert dialog with up to two buttons
     *
     * on button press, dialog will be dismissed; if dismissOnOrientationChangeOrStop is set,
     * it is also dismissed on orientation change or stop
     */
    public void showAlertDialog(String title, String msg, String button1Text, final Runnable button1Action,
                                String button2Text, final Runnable button2Action, boolean dismissOnOrientationChangeOrStop) {

        // The message is the only required part, and it is also the text that fadeInDialog
        // announces.
        if(msg == null) {
            throw new IllegalArgumentException("Msg can not be null");
        }

        if(mDialogRootLayout == null) {
            inflateDialogLayout();
        }

        // Clears whatever an earlier show left visible before the new content is applied.
        resetRotateDialog();

        mDismissOnOrientationChangeOrStop = dismissOnOrientationChangeOrStop;

        if(title != null) {
            mRotateDialogTitle.setText(title);
            mRotateDialogTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mRotateDialogTitleLayout.setVisibility(View.GONE);
        }

        mRotateDialogText.setText(msg);

        // A null label leaves that button hidden by resetRotateDialog. Example: button1Text "OK"
        // with button2Text null shows one button and the button row.
        if(button1Text != null) {
            mRotateDialogButton1.setText(button1Text);
            mRotateDialogButton1.setContentDescription(button1Text);
            mRotateDialogButton1.setVisibility(View.VISIBLE);
            mRotateDialogButton1.setClickable(true);
            mRotateDialogButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are disabled first so a second tap during the fade-out is ignored.
                    // The action then runs before the dismissal starts, and a null action only
                    // dismisses.
                    mRotateDialogButton1.setClickable(false);
                    if (button1Action != null) {
                        button1Action.run();
                    }
                    dismissDialog();
                }
            });
            mRotateDialogButtonLayout.setVisibility(View.VISIBLE);
        }

        if(button2Text != null) {
            mRotateDialogButton2.setText(button2Text);
            mRotateDialogButton2.setContentDescription(button2Text);
            mRotateDialogButton2.setClickable(true);
            mRotateDialogButton2.setVisibility(View.VISIBLE);
            mRotateDialogButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same order as button 1: block repeat taps, run the optional action, then
                    // dismiss.
                    mRotateDialogButton2.setClickable(false);
                    if (button2Action != null) {
                        button2Action.run();
                    }
                    dismissDialog();
                }
            });
            mRotateDialogButtonLayout.setVisibility(View.VISIBLE);
        }

        // Fading in last makes the dialog visible only after all its text and listeners are in
        // place.
        fadeInDialog();
    }

    @Override
    public void dismissOpenDialog() {
        dismissDialog();
    }
}
