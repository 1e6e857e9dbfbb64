/*
 * Shows the selected media item full screen in a swipeable pager, with share, edit, delete and
 * fullscreen buttons. Its views come from a ViewStub in the activity layout rather than a view of
 * its own. onCreateView only locates the stub, and the first onShow inflates it through
 * unstubView, which wires up the pager, the button listeners and the orientation. After that,
 * setMediaObject moves the pager and refreshes the burst counter and the button set. Showing and
 * hiding change the inflated root's visibility instead of running fragment transactions, and
 * hiding pauses the video on the current page. Clicks go to the hosting activity, which must
 * implement MissionControlInterface.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.settings.CameraMuteManager;
import com.amazon.camera.settings.CameraMuteManagerImpl;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.Rotatable;
import com.amazon.missioncontrol.poc.adapters.ImagePreviewAdapter;
import com.amazon.missioncontrol.poc.interfaces.ActivityInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.DetailInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.ConfirmDeleteItemsDialog;

/**
 * Detail fragment which displays the items selected on a full screen with
 * actions.
 */
public class DetailFragment extends BaseMCFragment implements View.OnClickListener, DetailInterface {

    public static final String TAG = DetailFragment.class.getSimpleName();
    private ViewPager mViewPager;
    private MissionControlInterface mMC;
    /**
     * Index of the page last selected; onPageSelected reads it before overwriting it so it can
     * pause the video of the page being left.
     */
    private int mCurrentPage = 0;
    private ImagePreviewAdapter mPreviewAdapter;
    /**
     * May be null until setMediaObject runs; it is kept even before inflation so unstubView can
     * apply it once the views exist.
     */
    private MediaObjectInterface mMediaObject = null;
    private ViewStub mStubToInflate;
    private View mRootView;
    private ImageView mWandBtn;
    private ImageView mShareBtn;
    private ImageView mTrashBtn;
    private ImageView mFullScreenBtn;
    private View mGradient;
    private View mBurstFrame;
    private View mBurstTextFrame;
    private TextView mBigText;
    private TextView mSmallText;
    private ViewGroup mAction;
    /**
     * Makes unstubView inflate only once; onCreateView clears it when it finds a new stub.
     */
    private boolean mIsViewInflated = false;
    private MissionControlMetrics mMetrics;
    /**
     * Read once in onResume; when true, onShow moves focus to the share button instead of giving
     * it a focus background.
     */
    private boolean mIsTouchToExploreEnabled = false;

    /**
     * The same instance is handed to the preview adapter and reset on every pause.
     */
    private final CameraMuteManager mCameraMuteManager = new CameraMuteManagerImpl();

    private Rotatable mDetailRotatable;
    /**
     * Gives the rotation applied to the inflated root, both at inflation and on each orientation
     * update.
     */
    private final OrientationModel mOrientationModel;

    public DetailFragment(OrientationModel orientationModel) {
        // Default stub id; setLayoutToInflate can replace it before onCreateView looks it up.
        mLayoutToInflate = R.id.detail_fragment_root_layout;
        mOrientationModel = orientationModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as the current item and the metrics across
        // activity recreation, and onCreateView then looks up the new activity's stub.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        final AccessibilityManager am = (AccessibilityManager) this.getActivity().getSystemService(
                Context.ACCESSIBILITY_SERVICE);

        // Touch exploration counts only when accessibility itself is also enabled.
        mIsTouchToExploreEnabled = am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Pass in analytics metrics implementation.
     * 
     * @param metrics
     */
    @Override
    public void setMetrics(MissionControlMetrics metrics) {
        mMetrics = metrics;
    }

    /**
     * @see DetailInterface
     */
    @Override
    public void onOrientationUpdate() {
        if (mDetailRotatable != null) {
            // Applies only after inflation; before that, unstubView applies the current
            // compensation itself.
            mDetailRotatable.setOrientation(mOrientationModel.getOrientationCompensation(), false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach time makes a host without MissionControlInterface fail at once
            // with a clear message, not on the first click.
            mMC = (MissionControlInterface) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                    + " must implement MissionControlInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // set up ViewStub
        mStubToInflate = (ViewStub) getActivity().findViewById(mLayoutToInflate);
        if (mStubToInflate != null) {
            // A new stub means a new activity layout, so views from any earlier inflation are stale.
            mIsViewInflated = false;
            mRootView = null;
        }
        // Returning null gives the fragment no view of its own; everything it shows lives in the
        // inflated stub inside the activity layout.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview adapter holds this same manager, so this reset reaches the state the
        // previews share.
        mCameraMuteManager.reset();
    }

    /**
     * Initialize the control button listeners and set the media item for this preview.
     */
    private void unstubView() {
        // Runs only once: the stub can be inflated a single time and is nulled below, so a second
        // pass would dereference null.
        if (!mIsViewInflated) {
            mIsViewInflated = true;
            // Inflate DetailFragment layout to viewStub
            mRootView = mStubToInflate.inflate();

            // Release ViewStub object for GC
            mStubToInflate = null;

            mShareBtn = (ImageView) mRootView.findViewById(R.id.share_btn);
            mWandBtn = (ImageView) mRootView.findViewById(R.id.edit_btn);
            mTrashBtn = (ImageView) mRootView.findViewById(R.id.trash_btn);
            mFullScreenBtn = (ImageView) mRootView.findViewById(R.id.fullscreen_btn);
            mGradient = mRootView.findViewById(R.id.gradient);
            mBurstFrame = mRootView.findViewById(R.id.burst_frame);
            mBurstTextFrame = mRootView.findViewById(R.id.burst_text_frame);
            mBigText = (TextView) mRootView.findViewById(R.id.big_text);
            mSmallText = (TextView) mRootView.findViewById(R.id.small_text);
            mAction = (ViewGroup) mRootView.findViewById(R.id.actions_layout);
            mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
            // The adapter takes the metrics set so far, so setMetrics must run before the first
            // onShow for the previews to receive them.
            mPreviewAdapter = new ImagePreviewAdapter(getActivity(), getFragmentManager(),
                    mMetrics, mCameraMuteManager);
            mViewPager.setAdapter(mPreviewAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Not used but implemented
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    // Not used but implemented
                }

                @Override
                public void onPageSelected(int position) {
                    // Sets the new item first, then pauses the video on the page being left, whose
                    // index is still in mCurrentPage. For example, swiping from page 2 to page 3
                    // pauses page 2's fragment before mCurrentPage becomes 3.
                    DetailFragment.this.setMediaObject(mPreviewAdapter.getMediaObject(position));
                    PreviewFragment pf = mPreviewAdapter.getFragment(mCurrentPage);
                    // The adapter may hold no fragment for that page.
                    if (pf != null) {
                        pf.pauseVideo();
                    }
                    mCurrentPage = position;
                }
            });
            mShareBtn.setOnClickListener(this);
            mWandBtn.setOnClickListener(this);
            mTrashBtn.setOnClickListener(this);
            mFullScreenBtn.setOnClickListener(this);

            // Clicks on the root or on the visible layout fall through to onClick's final branch
            // and close the detail view.
            mRootView.setOnClickListener(this);
            mRootView.findViewById(R.id.detail_fragment_visible_layout)
                    .setOnClickListener(this);

            // Applies any item set before inflation, when updateUI had no views to update.
            setMediaObject(mMediaObject);

            // Initialize orientation
            mDetailRotatable = (Rotatable) mRootView;
            mDetailRotatable.setOrientation(mOrientationModel.getOrientationCompensation(), false);
        }
    }

    /**
     * Listening for clicks on the action buttons and respond accordingly.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The edit button acts only for ImageInterface items, and any
        // id not matched, such as the two root layouts, hides the detail.
        if (v.getId() == R.id.share_btn) {
            // call share
            mMC.onShared(mMediaObject);
        } else if (v.getId() == R.id.edit_btn) {
            if (mMediaObject instanceof ImageInterface) {
                mMC.onWanded(mMediaObject, mMediaObject.getCaption());
            }
        } else if (v.getId() == R.id.trash_btn) {
            // Deleting goes through a confirmation dialog instead of reaching the host directly.
            onTrashed(mMediaObject);
        } else if (v.getId() == R.id.fullscreen_btn) {
            mMC.onFullscreen(mMediaObject);
        } else {
            mMC.onHideDetail();
        }
    }

    /**
     * Hide this preview fragment and hide the layout.
     */
    @Override
    public void onHide(ActivityInterface activityInterface, boolean shouldAnimate) {
        // Hides by changing visibility, without running the base-class transaction; the GONE check
        // stops the announcement from repeating.
        if (mRootView != null && mRootView.getVisibility() != View.GONE) {
            mRootView.setVisibility(View.GONE);

            // Announce to the accessibility service the fragment has been hidden.
            mRootView.announceForAccessibility(getResources().getString(
                    R.string.accessibility_hide_preview));
        }
        // stop current playing video.
        if (mPreviewAdapter != null) {
            // Runs even if the root was already hidden, so a repeated hide still pauses playback.
            PreviewFragment pf = mPreviewAdapter.getFragment(mCurrentPage);
            if (pf != null) {
                pf.pauseVideo();
            }
        }

    }

    /**
     * Show this detail fragment.
     */
    @Override
    public void onShow(ActivityInterface activityInterface, boolean animate) {
        // Inflation must come first so that the popup manager and the visibility change get the
        // real root view rather than null.
        unstubView();
        notifyPopup();
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);

            // Announce to the accessibility service the fragment has been shown.
            mRootView.announceForAccessibility(getResources().getString(
                    R.string.accessibility_show_preview));

            // We set up a special focusable background for the 'share' button so the share button
            // retains its focus highlighting. If TouchToExplore is enabled, then we turn off the
            // focus highlighting effect and request focus the move to that button.
            if (mIsTouchToExploreEnabled) {
                mShareBtn.setBackground(null);
                mShareBtn.requestFocusFromTouch();
            } else {
                mShareBtn.setBackgroundResource(R.drawable.bg_focusable);
            }
        }
    }

    /**
     * Refresh the media adapter when data has changed.
     */
    @Override
    public void refreshMedia() {
        if (mPreviewAdapter != null) {
            // Before the first show there is no adapter, and the refresh is skipped.
            mPreviewAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Check if the detail fragment is visible.
     */
    @Override
    public boolean visible() {
        // The fragment has no framework view, so visibility is taken from the inflated root, which
        // makes this false before the first show.
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the media object in the preview detail.
     */
    @Override
    public void setMediaObject(MediaObjectInterface m) {
        mMediaObject = m;
        updateUI();
    }

    /**
     * Sets the layout for the detail fragment to inflate to.
     */
    @Override
    public void setLayoutToInflate(final int layoutId) {
        // Takes effect only if called before onCreateView looks up the stub; the id is not read
        // again after that.
        mLayoutToInflate = layoutId;
    }

    /**
     * Register a popup listener for showing popup dialogs.
     * 
     * @param popupListener {@link PopupManager.OnOtherPopupShowedListener}
     */
    @Override
    public void registerPopupListener(final PopupManager.OnOtherPopupShowedListener popupListener) {
        // Passes the root as it is now, which is null if this is called before the first show.
        PopupManager.getInstance(getActivity()).setOnOtherPopupShowedListener(this, mRootView,
                popupListener);
    }

    /**
     * Performs trashing of the media of the item provided.
     * 
     * @param m {@link MediaObjectInterface}
     */
    private void onTrashed(final MediaObjectInterface m) {
        // On confirm, the dialog's item list goes to the host. Metrics must have been set, since
        // the metrics field is dereferenced in onConfirm.
        final ConfirmDeleteItemsDialog confirm = new ConfirmDeleteItemsDialog(m, mMC) {

            @Override
            protected void onConfirm() {
                mMC.onTrashed(mDeleteItems);
                DetailFragment.this.mMetrics.onSingleItemDelete(m);
            }

            @Override
            protected void onCancel() {
                // on cancel, do nothing
            }
        };

        confirm.show(getActivity());
    }

    /**
     * Update UI when the media item has changed.
     */
    private void updateUI() {
        if (mRootView != null) {
            // Does nothing before inflation, and unstubView calls back here once the views exist.
            // The pager jumps to the item's adapter position without smooth scrolling, and a
            // selection event informs accessibility services.
            mViewPager.setCurrentItem(mPreviewAdapter.getItemPosition(mMediaObject), false);
            mViewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            updateControls();

            // A burst parent shows only its image count: a 10-image burst shows 10 with the small
            // text hidden. A burst child shows its index over the parent's count: image 3 of that
            // burst shows 3/ and 10.
            if (mMediaObject instanceof BurstInterface
                    || mMediaObject instanceof BurstImageInterface) {
                mBurstFrame.setVisibility(View.VISIBLE);
                if (mMediaObject instanceof BurstInterface) {
                    // This is the parent
                    mBigText.setText(String.format(
                            "%d", ((BurstInterface) mMediaObject).getImages().size()));

                    mSmallText.setVisibility(View.INVISIBLE);
                } else if (mMediaObject instanceof BurstImageInterface) {
                    // this is the child
                    final BurstImageInterface image = (BurstImageInterface) mMediaObject;
                    mBigText.setText(String.format("%d/", image.getIndex()));
                    mSmallText.setText(String.format("%d", image.getParent().getImages().size()));

                    mSmallText.setVisibility(View.VISIBLE);

                }
            } else {
                // INVISIBLE rather than GONE keeps the frame's space in the layout.
                mBurstFrame.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Update button controls for the current item in the media preview.
     */
    private void updateControls() {

        // Picks the buttons by item type, checked in order: burst, video, lenticular, then
        // everything else. The trash button's forward focus points at the next visible control so
        // traversal skips hidden buttons; for a video it goes to fullscreen because edit is gone.
        if (mMediaObject instanceof BurstInterface) {
            mFullScreenBtn.setVisibility(View.GONE);
            mWandBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.VISIBLE);

            mTrashBtn.setNextFocusForwardId(R.id.viewpager);

        } else if (mMediaObject instanceof VideoInterface) {
            mFullScreenBtn.setVisibility(View.VISIBLE);
            mWandBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.VISIBLE);

            mTrashBtn.setNextFocusForwardId(R.id.fullscreen_btn);

        } else if (mMediaObject instanceof LenticularImageInterface) {
            mFullScreenBtn.setVisibility(View.VISIBLE);
            mWandBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);

            mTrashBtn.setNextFocusForwardId(R.id.fullscreen_btn);

        } else {
            mFullScreenBtn.setVisibility(View.VISIBLE);
            mWandBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);

            mTrashBtn.setNextFocusForwardId(R.id.edit_btn);
        }

        // Adjust the margins of the child buttons
        // depending on the current number of buttons visible
        // to the user.
        boolean isFirstItem = true;
        // Top margins are set in order over the visible children. The first gets the top margin,
        // and later ones get the even or odd margin by their running count. With three visible
        // buttons they get top, even (count 2) and odd (count 3). Hidden children keep their
        // margins.
        int totalVisible = 0;
        for (int i = 0; i < mAction.getChildCount(); i++) {
            View currentItem = mAction.getChildAt(i);

            if (currentItem.getVisibility() == View.VISIBLE) {
                totalVisible++;
                // Each child of the action layout needs margin layout params, or this cast throws.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) currentItem
                        .getLayoutParams();

                if (isFirstItem) {
                    layoutParams.setMargins(
                            layoutParams.leftMargin,
                            getResources().getDimensionPixelSize(
                                    R.dimen.preview_controls_icon_margin_top),
                            layoutParams.rightMargin,
                            layoutParams.bottomMargin
                            );
                    isFirstItem = false;
                } else if (totalVisible % 2 == 0) {
                    layoutParams.setMargins(
                            layoutParams.leftMargin,
                            getResources().getDimensionPixelSize(
                                    R.dimen.preview_control_even_icon_margin_top),
                            layoutParams.rightMargin,
                            layoutParams.bottomMargin
                            );
                } else {
                    layoutParams.setMargins(
                            layoutParams.leftMargin,
                            getResources().getDimensionPixelSize(
                                    R.dimen.preview_control_odd_icon_margin_top),
                            layoutParams.rightMargin,
                            layoutParams.bottomMargin
                            );
                }

            }
        }
    }

    /**
     * Notify the popup manager that the popup dialog is shown.
     */
    private void notifyPopup() {
        // Passes the current root, which is set only after unstubView has run.
        PopupManager.getInstance(getActivity()).notifyShowPopup(mRootView);
    }
}
