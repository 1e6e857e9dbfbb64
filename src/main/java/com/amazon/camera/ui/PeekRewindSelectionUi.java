/*
 * Shows the stored rewind images as pages of a ViewPager and lets the user pick which ones get
 * written to device storage. An image counts as saved exactly when its entry in
 * mPeekRewindImageContents has a non-null URI. Each store or delete updates that URI in memory and
 * through the database helper at the same index, then reports to the camera callback. The
 * constructor loads every image from the helper, builds one view per image and wires the pager and
 * buttons. The pager's page changes set mCurrentImageIndex, and the select toggle then stores or
 * deletes that image. Closing always leaves at least one image saved, or asks the user first.
 */
package com.amazon.camera.ui;

import amazon.dialog.AmazonAlertDialog;
import amazon.dialog.AmazonOnDialogButtonClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.amazon.camera.Camera;
import com.amazon.camera.Storage;
import com.amazon.camera.common.R;
import com.amazon.camera.utils.PeekRewindImagesDatabaseHelper;
import com.amazon.camera.utils.PeekRewindImagesDatabaseHelper.PeekRewindImageContent;

import java.util.ArrayList;

/**
 * UI that allows the user to review the images in the Peek Rewind capture and select the image to
 * be saved.
 */
public class PeekRewindSelectionUi {

    /**
     * Down scale factor for the imported image.
     */
    private static final int PEEK_REWIND_IMAGE_DOWN_SCALE_VALUE = 4;

    private final Context mContext;
    private final Resources mResources;
    private final PeekRewindImagesDatabaseHelper mPeekRewindImagesDatabaseHelper;
    private final Camera.PeekRewindSelectionUiCallback mPeekRewindSelectionUiCallback; 

    /**
     * Loop bound for initialize(), deleteAllImagesAndExit() and isNoPictureSelected(); in the test
     * constructor it is the size of the list passed in.
     */
    private int mNumPeekRewindImages;
    private final RotateLayout mPeekRewindSelectionUiView;
    private final ViewPager mPeekRewindViewPager;
    private final ToggleButton mImageSelectButton;
    private final Button mDeselectAllButton;

    /**
     * Position i matches database index i and pager page i, so one index addresses the same image
     * in the list, the helper and the pager.
     */
    private final ArrayList<PeekRewindImageContent> mPeekRewindImageContents;
    private final PeekRewindViewPagerAdapter mPeekRewindPagerAdapter;

    /**
     * Image stored by close() or the reminder dialog when the user leaves with nothing saved.
     */
    private final int mDefaultImageIndex;
    /**
     * Page currently shown in the pager; the select toggle stores or deletes this image.
     */
    private int mCurrentImageIndex;

    /**
     * Both dialogs are created on first show and then reused.
     */
    private AmazonAlertDialog mDeselectAllConfirmationDialog;
    private AmazonAlertDialog mNoPictureSelectedReminderDialog;

    /**
     * Public constructor.
     *
     * @param context The Android {@link Context} in which the {@link PeekRewindSelectionUi}
     *            instance will execute.
     * @param peekRewindSelectionUiView The {@link RotateLayout} in which the UI is to be inflated.
     * @param peekRewindImagesDatabaseHelper The {@link PeekRewindImagesDatabaseHelper} that
     *            retrieves and stores Peek Rewind images.
     * @param defaultImageIndex The default image to save when the UI is closed without any pictures
     *            selected.
     * @param peekRewindSelectionUiCallback The {@link Camera.PeekRewindSelectionUiCallback} that
     *            associate the actions of the main {@link Camera} from the
     *            {@link PeekRewindSelectionUi}.
     */
    public PeekRewindSelectionUi(final Context context, final RotateLayout peekRewindSelectionUiView,
            final PeekRewindImagesDatabaseHelper peekRewindImagesDatabaseHelper,
            final int defaultImageIndex,
            final Camera.PeekRewindSelectionUiCallback peekRewindSelectionUiCallback) {
        mContext = context;
        mResources = mContext.getResources();
        mPeekRewindSelectionUiView = peekRewindSelectionUiView;
        mPeekRewindViewPager = (ViewPager) mPeekRewindSelectionUiView
                .findViewById(R.id.peek_rewind_view_pager);
        mImageSelectButton = (ToggleButton) mPeekRewindSelectionUiView
                .findViewById(R.id.peek_rewind_image_select_button);
        mDeselectAllButton = (Button) mPeekRewindSelectionUiView
                .findViewById(R.id.peek_rewind_image_deselect_all_button);
        mPeekRewindImageContents = new ArrayList<PeekRewindImageContent>();
        mPeekRewindPagerAdapter = new PeekRewindViewPagerAdapter();

        mPeekRewindImagesDatabaseHelper = peekRewindImagesDatabaseHelper;
        // Read before initialize(), which loops over this count to fetch each image.
        mNumPeekRewindImages = (int) mPeekRewindImagesDatabaseHelper
                .getNumberOfStoredRewindImages();
        mPeekRewindSelectionUiCallback = peekRewindSelectionUiCallback;
        mDefaultImageIndex = defaultImageIndex;
        // Must run last, since it uses the views, adapter, helper and count assigned above.
        initialize();
    }

    /**
     * Intended for testing only. Public constructor.
     *
     * @param context The Android {@link Context} in which the {@link PeekRewindSelectionUi}
     *            instance will execute.
     * @param peekRewindSelectionUiView The {@link RotateLayout} in which the UI is to be inflated.
     * @param peekRewindImagesDatabaseHelper The {@link PeekRewindImagesDatabaseHelper} that
     *            retrieves and stores Peek Rewind images.
     * @param peekRewindImageContents The list of captured Peek Rewind image contents.
     * @param testDefaultImageIndex The default image to save when the UI is closed without any
     *            pictures selected.
     * @param peekRewindSelectionUiCallback The {@link Camera.PeekRewindSelectionUiCallback} that
     *            associate the actions of the main {@link Camera} from the
     *            {@link PeekRewindSelectionUi}.
     */
    public PeekRewindSelectionUi(final Context context, final RotateLayout peekRewindSelectionUiView,
            final PeekRewindImagesDatabaseHelper peekRewindImagesDatabaseHelper,
            final ArrayList<PeekRewindImageContent> peekRewindImageContents,
            final int testDefaultImageIndex,
            final Camera.PeekRewindSelectionUiCallback peekRewindSelectionUiCallback) {
        // Skips initialize(), so the pager, buttons, adapter and resources stay null and the given
        // list is used as the image list itself; mCurrentImageIndex keeps its default of 0.
        mContext = context;
        mResources = null;
        mPeekRewindSelectionUiView = peekRewindSelectionUiView;
        mPeekRewindViewPager = null;
        mImageSelectButton = null;
        mDeselectAllButton = null;
        mPeekRewindImagesDatabaseHelper = peekRewindImagesDatabaseHelper;
        mPeekRewindImageContents = peekRewindImageContents;
        mPeekRewindPagerAdapter = null;
        mPeekRewindSelectionUiCallback = peekRewindSelectionUiCallback;

        mDefaultImageIndex = testDefaultImageIndex;
        mNumPeekRewindImages = peekRewindImageContents.size();
    }

    /**
     * Initializes the {@link ViewPager} and {@link View.OnClickListener}s of the UI.
     */
    private void initialize() {
        // -1 means no already-saved image has been found yet.
        mCurrentImageIndex = -1;
        for (int i = 0; i < mNumPeekRewindImages; ++i) {
            // Get each image content from the database and add the views of the corresponding
            // images to be shown in the ViewPager.
            final PeekRewindImageContent peekRewindImageContent = mPeekRewindImagesDatabaseHelper
                    .getPeekRewindImageContent(i);
            mPeekRewindImageContents.add(peekRewindImageContent);
            // The first image that already has a URI becomes the start page. For example, with
            // five images where only 2 and 4 have URIs, the pager opens on page 2 with the toggle
            // checked.
            if (peekRewindImageContent.getUri() != null && mCurrentImageIndex == -1) {
                mCurrentImageIndex = i;
            }
            // Views are appended in loop order, so pager position equals list index.
            mPeekRewindPagerAdapter.appendView(createPeekRewindImageView(peekRewindImageContent
                    .getImageData()));
        }
        // When no image is saved yet, the pager opens on page 0 with the toggle unchecked.
        if (mCurrentImageIndex == -1) {
            mCurrentImageIndex = 0;
            mImageSelectButton.setChecked(false);
        } else {
            mImageSelectButton.setChecked(true);
        }

        mPeekRewindViewPager.setAdapter(mPeekRewindPagerAdapter);
        // false jumps straight to the page without a smooth-scroll animation.
        mPeekRewindViewPager.setCurrentItem(mCurrentImageIndex, false);
        mPeekRewindViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                    final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int currentImageIndex) {
                // Keeps the toggle in step with the saved state of the page just shown.
                updateSelectButton(currentImageIndex);
            }
        });
        mDeselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showDeselectAllConfirmationDialog();
            }
        });
        mImageSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A ToggleButton flips its checked state before onClick runs, so checked means the
                // user just selected this image.
                if (mImageSelectButton.isChecked()) {
                    storeImage(mCurrentImageIndex);
                } else {
                    deleteImage(mCurrentImageIndex);
                }
            }
        });

        mPeekRewindSelectionUiView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates an {@link ImageView} of the display image given the image data in JPEG format.
     *
     * @param jpegData The JPEG binary array of the image.
     * @return The corresponding {@link ImageView}.
     */
    private ImageView createPeekRewindImageView(final byte[] jpegData) {
        final ImageView resultPeekRewindImage = new ImageView(mContext);
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height. For example, a
        // 4000x3000 JPEG becomes a 1000x750 bitmap, which cuts memory sixteenfold.
        decodeOptions.inSampleSize = PEEK_REWIND_IMAGE_DOWN_SCALE_VALUE;
        // decodeByteArray returns null for data it cannot decode, and the view is then left
        // without an image.
        final Bitmap image = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
                decodeOptions);
        resultPeekRewindImage.setImageBitmap(image);
        return resultPeekRewindImage;
    }

    /**
     * Sets the current index and checks the toggle only if that image already has a URI.
     */
    protected void updateSelectButton(final int currentImageIndex) {
        mCurrentImageIndex = currentImageIndex;
        if (mPeekRewindImageContents.get(mCurrentImageIndex).getUri() == null) {
            mImageSelectButton.setChecked(false);
        } else {
            mImageSelectButton.setChecked(true);
        }
    }

    private void showDeselectAllConfirmationDialog() {
        if (null == mDeselectAllConfirmationDialog) {
            // The dialog title is the application's label.
            mDeselectAllConfirmationDialog = new AmazonAlertDialog(
                    mContext,
                    mResources.getString(mContext.getApplicationInfo().labelRes),
                    mResources.getString(R.string.peek_rewind_deselect_all_confirmation_message),
                    new AmazonOnDialogButtonClickListener() {
                        // Cancelling does nothing, so the UI stays open and every selection is
                        // unchanged.
                        public void onNegativeButtonClick(final DialogInterface dialog) {
                        }

                        public void onPositiveButtonClick(final DialogInterface dialog) {
                            deleteAllImagesAndExit();
                        }
                    }, true);
            // The dialog stays open on touches outside it, so the user must choose a button.
            mDeselectAllConfirmationDialog.setCanceledOnTouchOutside(false);
        }
        mDeselectAllConfirmationDialog.show();
    }

    private void showNoPictureSelectedReminderDialog() {
        if (null == mNoPictureSelectedReminderDialog) {
            mNoPictureSelectedReminderDialog = new AmazonAlertDialog(
                    mContext,
                    mResources.getString(mContext.getApplicationInfo().labelRes),
                    mResources.getString(R.string.peek_rewind_no_picture_selected_reminder_message),
                    new AmazonOnDialogButtonClickListener() {
                        public void onNegativeButtonClick(final DialogInterface dialog) {
                        }

                        // Confirming saves the default image and then closes the UI.
                        public void onPositiveButtonClick(final DialogInterface dialog) {
                            storeImage(mDefaultImageIndex);
                            dismissSelectionUi();
                        }
                    }, true);
            mNoPictureSelectedReminderDialog.setCanceledOnTouchOutside(false);
        }
        mNoPictureSelectedReminderDialog.show();
    }

    /**
     * deleteImage() skips unsaved images, so onPictureDeleted fires once for each image that was
     * actually saved.
     */
    protected void deleteAllImagesAndExit() {
        for (int i = 0; i < mNumPeekRewindImages; ++i) {
            deleteImage(i);
        }
        dismissSelectionUi();
    }

    /**
     * Acts only on a saved image, so deleting the same index twice does nothing the second time.
     * It removes the file through the content resolver, clears the URI in memory and in the
     * database, and then notifies the callback.
     */
    protected void deleteImage(final int imageIndex) {
        final PeekRewindImageContent peekRewindImageContent = mPeekRewindImageContents
                .get(imageIndex);
        if (peekRewindImageContent.getUri() != null) {
            Storage.deleteImage(mContext.getContentResolver(), peekRewindImageContent.getUri());
            peekRewindImageContent.setUri(null);
            mPeekRewindImagesDatabaseHelper.updateImageUri(imageIndex, null);
            mPeekRewindSelectionUiCallback.onPictureDeleted();
        }
    }

    /**
     * Acts only on an unsaved image, so repeated calls do not write duplicates. Storage.addImage
     * writes the JPEG with its name, time, location, orientation and size, and the returned URI is
     * recorded in both places and passed to the callback.
     */
    protected void storeImage(final int imageIndex) {
        final PeekRewindImageContent peekRewindImageContent = mPeekRewindImageContents
                .get(imageIndex);
        if (peekRewindImageContent.getUri() == null) {
            final Uri uri = Storage.addImage(mContext.getContentResolver(),
                    peekRewindImageContent.getImageName(), peekRewindImageContent.getTimestamp(),
                    peekRewindImageContent.getLocation(), peekRewindImageContent.getOrientation(),
                    peekRewindImageContent.getImageData(), peekRewindImageContent.getWidth(),
                    peekRewindImageContent.getHeight());
            peekRewindImageContent.setUri(uri);
            mPeekRewindImagesDatabaseHelper.updateImageUri(imageIndex, uri);
            mPeekRewindSelectionUiCallback.onPictureSaved(uri);
        }
    }

    /**
     * There are three outcomes: if anything is saved, the UI just closes; with the reminder flag,
     * the dialog asks; otherwise the default image is stored silently and the UI closes.
     */
    public void close(final boolean shouldShowNoPictureSelectedReminder) {
        if (!isNoPictureSelected()) {
            dismissSelectionUi();
        } else if (shouldShowNoPictureSelectedReminder) {
            showNoPictureSelectedReminderDialog();
        } else {
            storeImage(mDefaultImageIndex);
            dismissSelectionUi();
        }
    }

    /**
     * Hides the view and lets the camera know the selection UI is gone.
     */
    private void dismissSelectionUi() {
        mPeekRewindSelectionUiView.setVisibility(View.GONE);
        mPeekRewindSelectionUiCallback.onPeekRewindSelectionUiDismiss();
    }

    /**
     * True when every image has a null URI, and also when there are no images at all.
     */
    protected boolean isNoPictureSelected() {
        for (int i = 0; i < mNumPeekRewindImages; ++i) {
            if (mPeekRewindImageContents.get(i).getUri() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the page views in a list whose index is the pager position; each page's key object is
     * the view itself.
     */
    private class PeekRewindViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        @Override
        public int getItemPosition(final Object object) {
            // A view that is no longer in the list returns POSITION_NONE so the pager drops it;
            // any other view reports its current index.
            final int index = views.indexOf(object);
            if (index == -1) {
                return POSITION_NONE;
            } else {
                return index;
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Returns the view as the key, which matches the identity test in isViewFromObject.
            final View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position,
                final Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        public int appendView(final View v) {
            return insertView(v, views.size());
        }

        /**
         * Accepts positions 0 through size inclusive and returns -1 otherwise. For example, with 3
         * views, position 3 appends and position 4 returns -1.
         */
        public int insertView(final View v, final int position) {
            if (position < 0 || position > views.size()) {
                return -1;
            }
            views.add(position, v);
            return position;
        }

        public void removeView(final ViewPager pager, final View v) {
            removeView(pager, views.indexOf(v));
        }

        public void removeView(final ViewPager pager, final int position) {
            // Detaching and reattaching the adapter makes the pager rebuild its pages from the
            // shortened list.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
        }

        public View getView(final int position) {
            // Returns null for an out-of-range position instead of throwing.
            return position >= 0 && position < views.size() ? views.get(position) : null;
        }
    }
}
