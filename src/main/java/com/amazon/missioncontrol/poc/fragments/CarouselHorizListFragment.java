/*
 * Shows the camera's media as a horizontal filmstrip that slides on and off screen, and runs a
 * multi-select menu for sharing or deleting items. Its layout is inflated lazily from a ViewStub
 * on the first onShow: onCreateView only finds the stub, and the view-touching methods expect
 * unstubView to have run. The SelectState field decides what item clicks do, and updateMenuState
 * rebuilds the menu and enables or disables the list to match it. Show and hide animations
 * coordinate through volatile flags, so a pending or playing animation blocks or cancels the
 * opposite one. User actions go to the host activity through MissionControlInterface and are
 * counted through MissionControlMetrics.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.ui.Rotatable;
import com.amazon.missioncontrol.poc.adapters.CarouselHorizListAdapter;
import com.amazon.missioncontrol.poc.interfaces.ActivityInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.CarouselInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.ConfirmDeleteItemsDialog;
import com.amazon.missioncontrol.poc.views.CarouselHorizontalListView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the adapter's callback (it passes itself as the CarouselInterface), as the click
 * listener for every multi-select menu control, and as the list's scroll listener.
 */
public class CarouselHorizListFragment extends BaseMCFragment implements CarouselInterface, View.OnClickListener, AbsHListView.OnScrollListener {
    public static final String TAG = CarouselHorizListFragment.class.getSimpleName();

    // Orientation compensation at which the top show/hide animations are used.
    private static final int TOP_ANIMATION_ORIENTATION = 180;

    // The maximum number of photos we can share at a time.
    private static final int SHARE_PHOTOS_MAX = 50;

    // Transparency constants
    private static final float ALPHA_FULL = 1.0f;
    /**
     * Both alphas are compared with == against the list's alpha: touches are consumed unless the
     * alpha is exactly ALPHA_FULL, and item clicks are ignored when it is exactly ALPHA_HALF.
     */
    private static final float ALPHA_HALF = 0.5f;

    /**
     * NORMAL is plain browsing; a long press moves to PICK_ACTION, which shows the share, delete
     * and close icons and disables the list; DELETE_ITEMS and SHARE_ITEMS make item clicks toggle
     * a check mark.
     */
    public enum SelectState {
        NORMAL, PICK_ACTION, DELETE_ITEMS, SHARE_ITEMS
    }

    /**
     * Set only at the end of unstubView, so it stays null until the carousel is first shown;
     * onOrientationUpdate checks for that.
     */
    private Rotatable mCarouselRotatable;
    /**
     * The host activity, cast in onAttach; every share, trash, burst and detail request goes
     * through it.
     */
    private MissionControlInterface mMC;
    /**
     * Injected by setMetrics and used without null checks in unstubView, deleteItems and the
     * animation listeners, so it must be set before the carousel is shown.
     */
    private MissionControlMetrics mMetrics;
    /**
     * Created once in onAttach and kept across activity recreation because the instance is
     * retained.
     */
    private CarouselHorizListAdapter mAdapter;

    /**
     * Loaded by buildCustomAnimations during unstubView; the top pair is used only at orientation
     * compensation 180, the bottom pair at every other value.
     */
    private Animation mBottomShowAnimator;
    private Animation mBottomHideAnimator;
    private Animation mTopShowAnimator;
    private Animation mTopHideAnimator;

    // Ensures animation play order
    private volatile boolean mIsPlayingHideAnimation = false;
    /**
     * A pending flag is set when startAnimation is called and cleared in onAnimationStart,
     * covering the gap before the first frame; a playing flag lasts from start to end or until
     * cancelRunningAnimations.
     */
    private volatile boolean mHasPendingHideAnimation = false;
    private volatile boolean mIsPlayingShowAnimation = false;
    private volatile boolean mHasPendingShowAnimation = false;
    /**
     * Mirrors the last disableListView call; both scroll callbacks read it to decide whether to
     * react.
     */
    private volatile boolean mDisableFilmstrip = false;
    /**
     * True from a non-idle scroll state until SCROLL_STATE_IDLE arrives.
     */
    private volatile boolean mIsScrolling = false;

    /**
     * Becomes true when the stub is inflated and is reset when onCreateView finds a fresh stub.
     */
    private boolean mViewIsInflated = false;

    /**
     * Supplies the orientation compensation in degrees; only multiples of 180 get slide animations
     * on hide.
     */
    private final OrientationModel mOrientationModel;
    private View mRootView;
    private View mMoreItemsToTheLeftGradient;
    private View mMoreItemsToTheRightGradient;
    private CarouselHorizontalListView mListView;
    private TextView mEmptyRoll;
    /**
     * Non-null only between onCreateView finding the stub and unstubView inflating it.
     */
    private ViewStub mStubToInflate;
    /**
     * A collapse button fixed at the list's edge, shown while a non-first image of an expanded
     * burst is the last visible item.
     */
    private ImageView mFixedBurstClose;

    // Select State Variables
    private ViewGroup mSelectMenu;
    /**
     * Items checked in DELETE_ITEMS or SHARE_ITEMS. A burst is one entry here, but
     * getTrueSelectionCount counts each of its images. Cleared whenever the state returns to
     * NORMAL and after a share.
     */
    private ArrayList<MediaObjectInterface> mSelectedItems;
    private SelectState mSelectState = SelectState.NORMAL;
    private TextView mSelectText;
    private ImageView mShareIcon;
    private ImageView mDeleteIcon;
    private ImageView mCloseIcon;
    private Button mShareItems;
    private Button mDeleteItems;
    private Button mCancel;
    /**
     * Overlay faded in by disableListView(true); its touch listener swallows touches so the list
     * underneath cannot be used.
     */
    private View mShadow;

    /**
     * The layout id defaults to the carousel layout and can be replaced by setLayoutToInflate
     * before onCreateView, which looks up a stub by that same id.
     */
    public CarouselHorizListFragment(final OrientationModel orientationModel) {
        mSelectedItems = new ArrayList<MediaObjectInterface>();
        mLayoutToInflate = R.layout.carousel_horiz_list_fragment;
        mOrientationModel = orientationModel;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps the adapter, selection and animation flags across activity recreation;
        // onCreateView then drops the retained views, which belong to the old activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Only the first attach creates the adapter. It is handed mMetrics as it stands at that
        // moment, so it gets null unless setMetrics ran earlier.
        if (mAdapter == null) {
            mAdapter = new CarouselHorizListAdapter(activity, this, mMetrics);
        }

        // Rethrown with a message that names the activity and the interface it lacks.
        try {
            mMC = (MissionControlInterface) activity;
        } catch (final ClassCastException e) {
            // Activity does not implement the interface.
            throw new ClassCastException(activity.toString() + " must implement MissionControlInterface");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mLayoutToInflate is used as the id of a ViewStub in the activity's own hierarchy; the
        // inflater argument is not used.
        mStubToInflate = (ViewStub) getActivity().findViewById(mLayoutToInflate);
        if (mStubToInflate != null) {
            // A new stub means the activity was recreated, so the retained views are stale.
            mViewIsInflated = false;
            mRootView = null;
        }
        // The fragment contributes no view of its own; its UI lives in the activity's stub once it
        // is inflated.
        return null;
    }

    /*
     * Unstub the view the first time the carousel is shown.
     */
    private void unstubView() {
        // onShow calls this on every show, but only the first call after a new stub is found
        // inflates anything.
        if (!mViewIsInflated) {
            mViewIsInflated = true;
            mMetrics.onCarouselCreateViewStart();

            // A ViewStub can be inflated only once because it replaces itself in its parent, hence
            // the reference is dropped right after.
            final View v = mStubToInflate.inflate();
            mStubToInflate = null;

            mRootView = v.findViewById(R.id.horiz_fragment_for_mc);
            mListView = (CarouselHorizontalListView) v.findViewById(R.id.carousel_horiz_list);

            mListView.setAdapter(mAdapter);
            // A transparent selector removes the list's default pressed highlight.
            mListView.setSelector(android.R.color.transparent);

            mShadow = v.findViewById(R.id.disabled_shadow);
            // Needed to be able to disable the list view
            mShadow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    // Returning true consumes every touch that reaches the shadow, so the list
                    // underneath gets none while the shadow is visible.
                    return true;
                }
            });

            mListView.setOnScrollListener(this);
            mMoreItemsToTheLeftGradient = v.findViewById(R.id.more_left_gradient);
            mMoreItemsToTheRightGradient = v.findViewById(R.id.more_right_gradient);

            mEmptyRoll = (TextView) v.findViewById(R.id.empty_roll);
            mFixedBurstClose = (ImageView) v.findViewById(R.id.fixed_contract);
            // Starts hidden; onScroll decides when it appears.
            mFixedBurstClose.setVisibility(View.INVISIBLE);

            // Must run before any onShow or onHide animation, since those read the animation
            // fields directly.
            buildCustomAnimations();

            mSelectMenu = (ViewGroup) v.findViewById(R.id.multi_select_menu);
            mSelectText = (TextView) v.findViewById(R.id.multi_select_text);
            mShareIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_share_icon);
            mDeleteIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_delete_icon);
            mCloseIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_close_icon);

            mShareItems = (Button) mSelectMenu.findViewById(R.id.multi_select_share_items);
            mDeleteItems = (Button) mSelectMenu.findViewById(R.id.multi_select_delete_items);
            mCancel = (Button) mSelectMenu.findViewById(R.id.multi_select_cancel);

            mShareIcon.setOnClickListener(this);
            mDeleteIcon.setOnClickListener(this);
            mCloseIcon.setOnClickListener(this);

            mShareItems.setOnClickListener(this);
            mDeleteItems.setOnClickListener(this);
            mCancel.setOnClickListener(this);

            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consume touches while the filmstrip is not fully opaque.
                    return !(mListView.getAlpha() == ALPHA_FULL);
                }
            });

            // Runs after the menu views and mShadow are found because it touches them without null
            // checks; it also applies a select state retained from an earlier activity to the new
            // views.
            updateMenuState();

            mMetrics.onCarouselCreateViewStop();
            // mViewIsInflated is already true here, so refreshMedia updates the list and the
            // empty-roll message instead of returning early.
            refreshMedia();

            // The inflated root must implement Rotatable, otherwise this cast throws.
            mCarouselRotatable = (Rotatable) v;
            // On first render, apply the initial orientation without animation.
            mCarouselRotatable.setOrientation(mOrientationModel.getOrientationCompensation(), false);
        }
    }

    @Override
    public void setMetrics(final MissionControlMetrics metrics) {
        mMetrics = metrics;
    }

    /**
     * In PICK_ACTION the icons choose a mode; in the share and delete modes the buttons act on
     * mSelectedItems; close, cancel and the root view all leave select mode.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.horiz_fragment_for_mc) {
            onHideMenu();
        } else if (id == R.id.multi_select_delete_icon) {
            mSelectState = SelectState.DELETE_ITEMS;
            updateMenuState();
            // notifyDataSetChanged makes the adapter redraw its rows, which can read the new mode
            // through getState.
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.multi_select_share_icon) {
            mSelectState = SelectState.SHARE_ITEMS;
            updateMenuState();
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.multi_select_close_icon) {
            onHideMenu();
        } else if (id == R.id.multi_select_share_items) {
            // The share button can be clicked with NO items selected.
            // We just do nothing in this case.
            if (mSelectedItems.size() != 0) {
                // Only the first selected item is inspected to tell a video share from an image
                // share.
                final MediaObjectInterface first = mSelectedItems.iterator().next();
                if (first instanceof VideoInterface) {
                    // There's only one when we're looking at a video.
                    mMC.onShared(first);
                } else {
                    // Bursts are flattened into their images. Example: a burst of 3 plus one photo
                    // gives 4 images and the list overload of onShared; a lone photo gives 1 image
                    // and the single-item overload.
                    final ArrayList<ImageInterface> items = new ArrayList<ImageInterface>();
                    for (final MediaObjectInterface item : mSelectedItems) {
                        if (item instanceof BurstInterface) {
                            final BurstInterface burst = (BurstInterface) item;
                            items.addAll(burst.getImages());
                        } else {
                            items.add((ImageInterface) item);
                        }
                    }
                    if (items.size() > 1) {
                        mMC.onShared(items);
                    } else {
                        mMC.onShared(items.get(0));
                    }
                }

                // After sharing, the state goes back to PICK_ACTION rather than NORMAL, so the
                // share and delete icons stay on screen.
                mSelectState = SelectState.PICK_ACTION;
                mSelectedItems.clear();
                mAdapter.unselectAll();
                updateMenuState();
            }
        } else if (id == R.id.multi_select_delete_items) {
            if (mSelectedItems.isEmpty()) {
                //Delete was clicked without photos selected
                Log.i(TAG, "Delete button pressed with no items selected");
            } else {
                // Confirming routes to deleteItems; cancelling routes to cancelDelete, which does
                // nothing, so the selection and mode stay as they were.
                final ConfirmDeleteItemsDialog confirm = new ConfirmDeleteItemsDialog(mSelectedItems, mMC) {
                    @Override
                    protected void onConfirm() {
                        CarouselHorizListFragment.this.deleteItems(mDeleteItems);
                    }

                    @Override
                    protected void onCancel() {
                        CarouselHorizListFragment.this.cancelDelete();
                    }
                };
                confirm.show(getActivity());
            }
        } else if (id == R.id.multi_select_cancel) {
            onHideMenu();
        }

    }

    @Override
    public void onScrollStateChanged(final AbsHListView view, final int scrollState) {
        // While the filmstrip is disabled, this can only end a scroll already in progress, never
        // start one.
        if (mIsScrolling || !mDisableFilmstrip) {
            // Example: if the list is disabled while flinging, mIsScrolling stays true until IDLE
            // arrives, then turns false and cannot turn true again until the list is re-enabled.
            mIsScrolling = (scrollState != AbsHListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onScroll(final AbsHListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
        // While the list is disabled, the edge gradients and fixed burst button update only to
        // finish a scroll already under way.
        if (mDisableFilmstrip && !mIsScrolling) {
            return;
        }

        if (visibleItemCount > 0) {
            // Example: firstVisibleItem 3 with 4 items visible gives lastVisibleItem 6.
            final int lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;

            // At position 0 the left gradient hides only when the first child's left edge is
            // exactly 0; any other first position means items lie off to the left.
            if (firstVisibleItem == 0) {
                final View firstView = mListView.getChildAt(firstVisibleItem);
                // If the amount of the left item that is visible is 0,
                // then we're completely scrolled to the left.
                if (firstView.getLeft() == 0) {
                    // We completely scrolled to the left.
                    mMoreItemsToTheLeftGradient.setVisibility(View.GONE);
                }
                else {
                    mMoreItemsToTheLeftGradient.setVisibility(View.VISIBLE);
                }
            } else {
                mMoreItemsToTheLeftGradient.setVisibility(View.VISIBLE);
            }

            if (totalItemCount >= visibleItemCount) {
                // The right gradient hides only when the adapter's last item is on screen and its
                // right edge, less one divider width, fits in the list. Example: width 1080, right
                // edge 1100, divider 20 gives 1080 >= 1080, so it hides.
                if (firstVisibleItem + visibleItemCount == mAdapter.getCount()) {
                    final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);

                    // If the width of the listview is greater than the right-hand position of the
                    // view at the end of the carousel, we're scrolled all the way to the right.
                    if (mListView.getWidth() >= lastView.getRight() - getResources().getDimensionPixelSize(R.dimen.carousel_divider_width)) {
                        mMoreItemsToTheRightGradient.setVisibility(View.GONE);
                    } else {
                        mMoreItemsToTheRightGradient.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMoreItemsToTheRightGradient.setVisibility(View.VISIBLE);
                }
            } else {
                mMoreItemsToTheRightGradient.setVisibility(View.GONE);
            }

            final MediaObjectInterface mediaObject;
            // A last visible position past the adapter's count is treated as no media, which hides
            // the fixed burst button.
            if (lastVisibleItem < mAdapter.getCount()) {
                mediaObject = (MediaObjectInterface) mAdapter.getItem(lastVisibleItem);
            } else {
                mediaObject = null;
            }
            if (mediaObject == null || !(mediaObject instanceof BurstImageInterface)) {
                if (mFixedBurstClose != null) {
                    mFixedBurstClose.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mSelectState != SelectState.NORMAL) {
                    // Outside NORMAL, the last child's own collapse button is hidden too, so no
                    // burst collapse control shows during selection.
                    mListView.getChildAt(mListView.getChildCount() - 1).findViewById(R.id.contract).setVisibility(View.INVISIBLE);
                }
                final BurstImageInterface burstImage = (BurstImageInterface) mediaObject;
                // Index 1 is the first image of a burst and an index equal to the image count is
                // its last. For a later image, the fixed button shows unless this is the burst's
                // last image and the list is scrolled fully right.
                if (burstImage.getIndex() != 1) {
                    final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
                    //Do not show over share icon if last item
                    if (burstImage.getIndex() == burstImage.getParent().getImages().size()
                            && mListView.getWidth() >= lastView.getRight() - getResources().getDimensionPixelSize(R.dimen.carousel_divider_width)) {
                        mFixedBurstClose.setVisibility(View.GONE);
                    } else {
                        showFixedBurstCloseButton(burstImage);
                    }
                } else {
                    // We're at the beginning of the burst.
                    final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
                    // We only want to show the fixed close button if it's not going to overlap
                    // the original collapse icon in the burst's first image.
                    final int leftMargin = getResources().getDimensionPixelSize(R.dimen.carousel_burst_close_width);
                    // Example: width 1080, last child's left edge 1000 and close width 100 give
                    // 80, which is not above 100, so the fixed button stays hidden rather than
                    // covering the first image's own icon.
                    if ((mListView.getWidth() - lastView.getLeft()) > leftMargin) {
                        showFixedBurstCloseButton(burstImage);
                    } else {
                        mFixedBurstClose.setVisibility(View.INVISIBLE);

                    }
                }
            }
        } else {
            if (mFixedBurstClose != null) {
                mFixedBurstClose.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing outside NORMAL. The listener is replaced on every call, so a tap collapses the
     * parent of the burst image that was last visible when this ran.
     */
    private void showFixedBurstCloseButton(final BurstImageInterface burstImage) {
        if (mSelectState == SelectState.NORMAL) {
            mFixedBurstClose.setVisibility(View.VISIBLE);
            mFixedBurstClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBurstContracted(burstImage.getParent());
                }
            });
        }
    }

    /**
     * Covers only the children currently laid out in the list.
     */
    private void hideFloatingCloseButtons() {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            final View contractButton = mListView.getChildAt(i).findViewById(R.id.contract);
            if (contractButton != null) {
                contractButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The selection is reset only when the carousel is visible; visible() also guarantees the
        // views exist for updateMenuState.
        if (visible()) {
            mSelectState = SelectState.NORMAL;
            updateMenuState();
            mSelectedItems.clear();
        }
    }

    public CarouselHorizontalListView getHorizontalListView() {
        return mListView;
    }

    public CarouselHorizListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Left empty, so a cancelled delete keeps the current selection and mode.
     */
    @Override
    public void cancelDelete() {
    }

    @Override
    public void centerMediaObject(final MediaObjectInterface m) {
        mListView.centerMediaObject(m);
    }

    @Override
    public void deleteItems(final ArrayList<MediaObjectInterface> items) {
        // The host trashes the items first; the metrics below are computed from the same list.
        mMC.onTrashed(items);
        // Counts individually selected burst images per parent burst. Example: two images of burst
        // A and one of burst B give A to 2 and B to 1.
        final Map<BurstInterface, Integer> burstImageToDeletionCount = new HashMap<BurstInterface, Integer>();

        for (final MediaObjectInterface m : items) {
            if (m instanceof BurstImageInterface) {
                final BurstInterface parentBurst = ((BurstImageInterface) m).getParent();
                if (burstImageToDeletionCount.get(parentBurst) == null) {
                    burstImageToDeletionCount.put(parentBurst, 0);
                }
                burstImageToDeletionCount.put(parentBurst, burstImageToDeletionCount.get(parentBurst) + 1);
            }
        }

        int deletedPhotoCount = 0;
        int deletedVideoCount = 0;

        // An item matching ImageInterface is counted once before the burst branch is tried; a
        // selected whole burst counts each of its images as a photo.
        for (final MediaObjectInterface item : items) {
            if (item instanceof ImageInterface) {
                deletedPhotoCount++;
            } else if (item instanceof VideoInterface) {
                deletedVideoCount++;
            } else if (item instanceof BurstInterface) {
                deletedPhotoCount += ((BurstInterface) item).getImages().size();
            }
        }

        if (items.size() > 0) {
            mMetrics.onBulkDelete(items.size());
        }
        if (deletedPhotoCount > 0) {
            mMetrics.onBulkPhotoDelete(deletedPhotoCount);
        }
        if (deletedVideoCount > 0) {
            mMetrics.onBulkVideoDelete(deletedVideoCount);
        }

        // Each affected burst reports how many of its images were selected for deletion, then how
        // many images its getImages call returns after onTrashed.
        for (final Integer count : burstImageToDeletionCount.values()) {
            mMetrics.onMultiselectBurstCleanupDelete(count);
        }

        for (final BurstInterface burst : burstImageToDeletionCount.keySet()) {
            mMetrics.onMultiselectBurstCleanupRemaining(burst.getImages().size());
        }
        // Unlike sharing, a delete ends select mode entirely.
        mSelectState = SelectState.NORMAL;
        mSelectedItems.clear();
        mAdapter.unselectAll();
        updateMenuState();
    }

    @Override
    public SelectState getState() {
        return mSelectState;
    }

    @Override
    public void onBurstContracted(final BurstInterface burst) {
        // Collapsing is ignored while items are being picked for sharing or deletion.
        if ((mSelectState == SelectState.NORMAL) || (mSelectState == SelectState.PICK_ACTION)) {
            mMC.contractBurst(burst);
        }
    }

    @Override
    public void onHide(final ActivityInterface a, final boolean shouldAnimate) {
        // Ignored before inflation or while a hide is already playing; it proceeds when the
        // carousel is visible or a show is still pending, so a queued show is cancelled.
        if ((mRootView != null) && (!mIsPlayingHideAnimation)) {
            if ((mRootView.getVisibility() == View.VISIBLE) || (mHasPendingShowAnimation)) {
                // If we're facing a decent orientation, we convey with animations; otherwise we don't.
                if (((mOrientationModel.getOrientationCompensation() % 180) == 0) && shouldAnimate) {
                    // Example: at compensation 90 or 270 the view becomes INVISIBLE at once with
                    // the metric reporting false; an animated hide ends with the view GONE.
                    cancelRunningAnimations();
                    Animation hideAnimator;
                    if (mOrientationModel.getOrientationCompensation() == TOP_ANIMATION_ORIENTATION) {
                        hideAnimator = mTopHideAnimator;
                    } else {
                        hideAnimator = mBottomHideAnimator;
                    }

                    hideAnimator.setAnimationListener(getHideAnimationListener());
                    // The pending flag lets onShow interrupt this hide before its first frame,
                    // while visible() still reports true.
                    mHasPendingHideAnimation = true;

                    mRootView.startAnimation(hideAnimator);
                } else {
                    mRootView.setVisibility(View.INVISIBLE);
                    mMetrics.onMissionControlBringDownEnd(shouldAnimate);
                }
            }
        }
    }

    @Override
    public void onHideMenu() {
        // Only acts outside NORMAL; the menu views are refreshed only when an adapter exists.
        if (mSelectState != SelectState.NORMAL) {
            mSelectState = SelectState.NORMAL;
            if (mAdapter != null) {
                mAdapter.unselectAll();
                mSelectedItems.clear();
                updateMenuState();
            }
            // Re-enables the list even when the adapter is null and updateMenuState was skipped.
            disableListView(false);
        }
    }

    @Override
    public void onMediaObjectClicked(final MediaObjectInterface mediaObject) {
        // If the listview is animating or otherwise visibly doing something, ignore the click.
        if (mListView.getAlpha() == ALPHA_HALF) {
            return;
        }

        // NORMAL and PICK_ACTION behave the same here: a burst expands, any other item opens its
        // detail view.
        if (mSelectState == SelectState.NORMAL) {
            if (mediaObject instanceof BurstInterface) {
                mMC.expandBurst((BurstInterface) mediaObject);
            } else {
                mMC.onShowDetail(mediaObject);
            }
        } else if (mSelectState == SelectState.PICK_ACTION) {
            if (mediaObject instanceof BurstInterface) {
                mMC.expandBurst((BurstInterface) mediaObject);

            } else {
                mMC.onShowDetail(mediaObject);
            }
        } else if (mSelectState == SelectState.DELETE_ITEMS) {
            // Toggle the current item
            mediaObject.setChecked(!mediaObject.isChecked());
            // The check is toggled before the adapter redraws, and the new checked state decides
            // whether the item joins or leaves mSelectedItems; deletion has no size cap.
            mAdapter.notifyDataSetChanged();

            if (mediaObject.isChecked()) {
                mSelectedItems.add(mediaObject);
            } else {
                mSelectedItems.remove(mediaObject);
            }

            updateMenuState();
        } else if (mSelectState == SelectState.SHARE_ITEMS) {
            boolean selectionChanged = false;
            // Counted before this click changes anything, and in photos, with bursts expanded.
            final int selectionCount = getTrueSelectionCount(mSelectedItems);
            if (mediaObject.isChecked()) {
                // "Uncheck" the current item
                mediaObject.setChecked(false);
                selectionChanged = true;
            } else if (mediaObject instanceof VideoInterface || mediaObject instanceof LenticularImageInterface) {
                // Do nothing for video, only allow 1 at a time
                // Do nothing for lenticular images, they can only be shared one at a time now.
            } else if (mediaObject instanceof BurstInterface) {
                // A whole burst is accepted only if its images fit under the cap. Example: 45
                // photos selected and a burst of 6 gives 51, rejected; a burst of 5 gives exactly
                // 50, accepted.
                final BurstInterface burst = (BurstInterface) mediaObject;
                // We'll check against what the combined total sharable items would be.
                if ((burst.getImages().size() + selectionCount) <= SHARE_PHOTOS_MAX) {
                    mediaObject.setChecked(true);
                    selectionChanged = true;
                }
            }
            // Only allow up to SHARE_PHOTOS_MAX
            else if (selectionCount < SHARE_PHOTOS_MAX) {
                // A single image is accepted while the count is below the cap, so the total can
                // reach exactly SHARE_PHOTOS_MAX.
                mediaObject.setChecked(true);
                selectionChanged = true;
            }

            // A rejected click leaves the adapter, the selection list and the menu untouched.
            if (selectionChanged) {
                mAdapter.notifyDataSetChanged();

                if (mediaObject.isChecked()) {
                    mSelectedItems.add(mediaObject);
                } else {
                    mSelectedItems.remove(mediaObject);
                }

                updateMenuState();
            }
        }
    }

    @Override
    public void onMediaObjectLongClicked(final MediaObjectInterface mediaObject) {
        // A long press enters PICK_ACTION only from NORMAL; in any other mode it is ignored.
        if (mSelectState == SelectState.NORMAL) {
            mSelectState = SelectState.PICK_ACTION;
            updateMenuState();
        }
    }

    @Override
    public void onShow(final ActivityInterface a, final boolean animate) {
        // Inflates on the first show, which relies on onCreateView having found the stub.
        unstubView();
        if (!mIsPlayingShowAnimation) {
            // Proceeds when hidden, including during a playing hide, which visible() reports as
            // not visible, or when a hide is queued but not started; a playing show blocks it.
            if (!visible() || mHasPendingHideAnimation) {
                cancelRunningAnimations();
                if (animate) {
                    Animation showAnimator;
                    if (mOrientationModel.getOrientationCompensation() == TOP_ANIMATION_ORIENTATION) {
                        showAnimator = mTopShowAnimator;
                    } else {
                        showAnimator = mBottomShowAnimator;
                    }

                    showAnimator.setAnimationListener(getShowAnimationListener());
                    // The pending flag lets onHide cancel this show before its first frame.
                    mHasPendingShowAnimation = true;

                    mRootView.startAnimation(showAnimator);
                } else {
                    // Without animation the carousel appears at once and the metric records false.
                    mRootView.setVisibility(View.VISIBLE);
                    mMetrics.onMissionControlBringUpEnd(animate);
                }
            }
        }
    }

    @Override
    public void refreshMedia() {
        refreshMedia(true);
    }

    @Override
    public void refreshMedia(final boolean updateEmptyRollStatus) {
        // A no-op before inflation; unstubView calls it once inflation is done.
        if (mViewIsInflated && mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            // The empty message appears only when asked for; refreshMedia(false) with an empty
            // adapter keeps the list visible and hides the message.
            if ((mAdapter.getCount() == 0) && updateEmptyRollStatus) {
                mListView.setVisibility(View.GONE);
                mEmptyRoll.setVisibility(View.VISIBLE);
            } else {
                mEmptyRoll.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setLayoutToInflate(final int layoutId) {
        // Must be called before onCreateView, which looks up the stub by this id.
        mLayoutToInflate = layoutId;
    }

    @Override
    public void onOrientationUpdate() {
        if (mCarouselRotatable != null) {
            // When the orientation updates, we always want to use animation
            mCarouselRotatable.setOrientation(mOrientationModel.getOrientationCompensation(), true);
        } // else, the carousel is not enabled, and there's nothing to set the orientation for.
    }

    @Override
    public void resetToFirstItemOnMediaRefresh() {
        if (mListView != null) {
            // A no-op before inflation.
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean visible() {
        // Reports false while a hide animation plays, so onShow may interrupt a hide in progress.
        return ((mRootView != null) && (mRootView.getVisibility() == View.VISIBLE) && !mIsPlayingHideAnimation);
    }

    private void updateMenuState() {
        // Needs the inflated menu views, which it uses without null checks; every state sets the
        // visibility of each control it shows so switching between states leaves nothing stale.
        switch (mSelectState) {
        case PICK_ACTION:
            // disableForAccessibility already calls disableListView(true); the later call repeats
            // it after the buttons change.
            disableForAccessibility();
            mSelectMenu.setVisibility(View.VISIBLE);
            mShareIcon.setVisibility(View.VISIBLE);
            mDeleteIcon.setVisibility(View.VISIBLE);
            mCloseIcon.setVisibility(View.VISIBLE);
            mSelectText.setVisibility(View.GONE);
            mDeleteItems.setVisibility(View.GONE);
            mShareItems.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);
            mFixedBurstClose.setVisibility(View.GONE);

            hideFloatingCloseButtons();
            disableListView(true);
            // Announced every time PICK_ACTION is applied, including when a share returns to it.
            mSelectMenu.announceForAccessibility(getResources().getString(R.string.accessibility_multiselect_pick_action));
            break;
        case DELETE_ITEMS:
            enableForAccessibility();
            mSelectMenu.setVisibility(View.VISIBLE);
            mShareIcon.setVisibility(View.GONE);
            mDeleteIcon.setVisibility(View.GONE);
            mCloseIcon.setVisibility(View.GONE);

            mSelectText.setVisibility(View.VISIBLE);
            mDeleteItems.setVisibility(View.VISIBLE);
            mShareItems.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);
            mFixedBurstClose.setVisibility(View.GONE);

            // We need to have a string appear...
            // and it needs to be different depending on
            // how many things are selected.
            if (mSelectedItems.size() == 0) {
                // With nothing selected the delete button stays disabled and a generic prompt
                // shows.
                mSelectText.setText(R.string.delete_items);
                mDeleteItems.setEnabled(false);
                mSelectMenu.announceForAccessibility(getResources().getString(R.string.accessibility_multiselect_delete_chosen));
            } else {
                // The count is in photos. Example: one burst of 4 selects the plural format with
                // 4, and a single photo selects the singular format.
                final int count = getTrueSelectionCount(mSelectedItems);
                String formatString = getString(R.string.delete_items_selected_format);

                if (count == 1) {
                    formatString = getString(R.string.delete_single_item_selected_format);
                }

                mSelectText.setText(String.format(formatString, count));
                mDeleteItems.setEnabled(true);
            }

            mSelectText.setVisibility(View.VISIBLE);
            hideFloatingCloseButtons();
            disableListView(false);
            break;
        case SHARE_ITEMS:
            enableForAccessibility();
            mSelectMenu.setVisibility(View.VISIBLE);
            mShareIcon.setVisibility(View.GONE);
            mDeleteIcon.setVisibility(View.GONE);
            mCloseIcon.setVisibility(View.GONE);
            mSelectText.setVisibility(View.VISIBLE);
            mDeleteItems.setVisibility(View.GONE);
            mShareItems.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mFixedBurstClose.setVisibility(View.GONE);
            hideFloatingCloseButtons();

            if (mSelectedItems.size() == 0) {
                mSelectText.setText(R.string.share_photos);
                mShareItems.setEnabled(false);
                mSelectMenu.announceForAccessibility(getResources().getString(R.string.accessibility_multiselect_share_chosen));
            } else {
                final int count = getTrueSelectionCount(mSelectedItems);
                final String formatString = getString(R.string.share_photos_selected_format);

                // Shows the photo count against the cap, for example 12 and 50.
                mSelectText.setText(String.format(formatString, count, SHARE_PHOTOS_MAX));
                mShareItems.setEnabled(true);
            }
            mSelectText.setVisibility(View.VISIBLE);
            disableListView(false);
            break;
        // Hides the whole menu but leaves mFixedBurstClose as PICK_ACTION set it; onScroll may
        // show it again on a later scroll.
        case NORMAL:
        default:
            enableForAccessibility();
            mSelectMenu.setVisibility(View.GONE);

            disableListView(false);
            break;

        }
    }

    @Override
    public void disableForAccessibility() {
        // Only the children currently laid out are changed; nothing happens before inflation.
        if (mViewIsInflated) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                final View child = mListView.getChildAt(i);
                if (child != null) {
                    child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    final View image = child.findViewById(R.id.image);
                    if (image != null) {
                        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    final View collapseBurstButton = child.findViewById(R.id.contract);
                    if (collapseBurstButton != null) {
                        collapseBurstButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                }
            }

            disableListView(true);
        }
    }

    @Override
    public void enableForAccessibility() {
        if (mViewIsInflated) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                final View child = mListView.getChildAt(i);
                if (child != null) {
                    child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    final View image = child.findViewById(R.id.image);
                    if (image != null) {
                        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                    final View collapseBurstButton = child.findViewById(R.id.contract);
                    if (collapseBurstButton != null) {
                        collapseBurstButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                }
            }

            disableListView(false);
        }
    }

    /**
     * Walks the collection with one iterator, bounded by its size. Example: a photo, a burst of 3
     * and a video give 5.
     */
    private static int getTrueSelectionCount(final Collection<MediaObjectInterface> items) {
        int count = 0;
        final Iterator<MediaObjectInterface> iterator = items.iterator();
        for (int i = 0; i < items.size(); i++) {
            final MediaObjectInterface mediaObject = iterator.next();
            if (mediaObject instanceof BurstInterface) {
                final BurstInterface burst = (BurstInterface) mediaObject;
                count += burst.getImages().size();
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Loaded from the activity, so it needs the fragment to be attached.
     */
    private void buildCustomAnimations() {
        mBottomShowAnimator = AnimationUtils.loadAnimation(getActivity(), R.anim.horizontal_carousel_slide_in_from_bottom);
        mBottomHideAnimator = AnimationUtils.loadAnimation(getActivity(), R.anim.horizontal_carousel_slide_out_to_bottom);
        mTopShowAnimator = AnimationUtils.loadAnimation(getActivity(), R.anim.horizontal_carousel_slide_in_from_top);
        mTopHideAnimator = AnimationUtils.loadAnimation(getActivity(), R.anim.horizontal_carousel_slide_out_to_top);
    }

    /**
     * Rewinds all four so whichever runs next starts from its first frame.
     */
    private void resetCustomAnimations() {
        mBottomShowAnimator.reset();
        mBottomHideAnimator.reset();
        mTopShowAnimator.reset();
        mTopHideAnimator.reset();
    }

    private Animation.AnimationListener getShowAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // The view becomes visible on the first frame rather than at startAnimation, and
                // the pending flag turns into the playing flag.
                mRootView.setVisibility(View.VISIBLE);
                mIsPlayingShowAnimation = true;
                mHasPendingShowAnimation = false;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mIsPlayingShowAnimation = false;
                // Clearing the animation and rewinding all four lets a later show or hide reuse
                // them.
                mRootView.clearAnimation();

                resetCustomAnimations();
                mMetrics.onMissionControlBringUpEnd(true);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
    }

    private Animation.AnimationListener getHideAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                mIsPlayingHideAnimation = true;
                mHasPendingHideAnimation = false;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // An animated hide ends with GONE, while an unanimated hide in onHide uses
                // INVISIBLE.
                mRootView.setVisibility(View.GONE);
                mIsPlayingHideAnimation = false;
                mRootView.clearAnimation();

                resetCustomAnimations();
                mMetrics.onMissionControlBringDownEnd(true);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
    }

    /**
     * Clears both pending flags. If an animation is attached, its listener is removed first so
     * cancelling it does not trigger the end callback's visibility change and metric; returns
     * whether one was cancelled.
     */
    private boolean cancelRunningAnimations() {
        boolean cancelled = false;
        mHasPendingShowAnimation = false;
        mHasPendingHideAnimation = false;

        if (mRootView.getAnimation() != null) {
            mRootView.getAnimation().setAnimationListener(null);
            mRootView.getAnimation().cancel();
            mRootView.clearAnimation();
            mRootView.setAnimation(null);
            mIsPlayingHideAnimation = false;
            mIsPlayingShowAnimation = false;
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Sets the flag read by the scroll callbacks, fades the shadow, and sets setEnabled to stop
     * clicks and scrolling.
     */
    private void disableListView(final boolean disable) {
        mDisableFilmstrip = disable;
        animateShadow(disable);
        if (disable) {
            mListView.setContentDescription(getString(R.string.accessibility_filmstrip));
        } else {
            // The whole strip carries an accessibility description only while it is disabled.
            mListView.setContentDescription(null);
        }
        // Disable clicking and scrolling
        mListView.setEnabled(!disable);
    }

    /**
     * Runs only when the shadow is not already in the target state. Example: disabling while the
     * shadow is GONE fades it from 0 to 1; disabling again while it is VISIBLE does nothing.
     */
    private void animateShadow(final boolean disable) {
        // Only animate if the shadow is not already in the target state
        if (disable && mShadow.getVisibility() != View.VISIBLE || !disable && mShadow.getVisibility() != View.GONE) {
            // Set up the fade animation
            final float startAlpha = disable ? 0.0f : 1.0f;
            final float endAlpha = disable ? 1.0f : 0.0f;
            // Fade duration comes from the platform's medium animation time.
            final Animation shadowAnimation = new AlphaAnimation(startAlpha, endAlpha);
            shadowAnimation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            shadowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // The final visibility is set only at the end, so during a fade-out the shadow
                    // stays VISIBLE and keeps swallowing touches.
                    mShadow.setVisibility(disable ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });

            // Run the animation
            mShadow.setVisibility(View.VISIBLE);
            // The shadow is made visible first so the fade is drawn in either direction.
            mShadow.startAnimation(shadowAnimation);
        }
    }
}
