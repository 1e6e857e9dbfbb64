/*
 * Runs the camera screen together with a media carousel called Mission Control and a detail view;
 * both are fragments that are reused from the fragment manager if they already exist. Capture
 * callbacks for pictures, bursts, lenticular images and videos wrap each result as a media object,
 * add it to the shared MediaList on the UI thread, and refresh both views. A set of boolean flags
 * decides when the carousel shows: on launch if it was visible at the last pause, after the first
 * capture of the first session, when the phone turns back to landscape, or on returning to camera
 * or video mode. Portrait orientation hides the carousel and remembers to show it again. onPause
 * stores whether it was active and clears the media list unless a share chooser was opened, and
 * onResume rebuilds it.
 */
package com.amazon.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.android.view.AmazonScreenModes;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.capture.ExtendedImageDescriptor;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.stubs.StubMissionControlInterface;
import com.amazon.camera.ui.PopupManager;
import com.amazon.missioncontrol.poc.adapters.MediaList;
import com.amazon.missioncontrol.poc.domain.Burst;
import com.amazon.missioncontrol.poc.domain.LenticularImage;
import com.amazon.missioncontrol.poc.domain.Video;
import com.amazon.missioncontrol.poc.fragments.CarouselHorizListFragment;
import com.amazon.missioncontrol.poc.fragments.DetailFragment;
import com.amazon.missioncontrol.poc.interfaces.ActivityInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.CarouselInterface;
import com.amazon.missioncontrol.poc.interfaces.DetailInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AmazonCameraActivity extends CameraActivity implements ActivityInterface, MissionControlInterface,
		StubMissionControlInterface
{
	private static final String TAG = AmazonCameraActivity.class.getSimpleName();
	private static final int REQUEST_CODE = 1;
	// Mission Control Carousel
	private CarouselInterface mCarousel;
	/**
	 * Set in onCreate to the carousel fragment's tag, which is used both to look up an existing
	 * fragment and to add a new one.
	 */
	private String mCarouselTag;
	// Detail Fragment
	private DetailInterface mDetail;
	// Flag indicates we will show Mission Control if phone stays at portrait
	private boolean mShouldShowMissionControlOnPortraitRotation = false;
	// Flag indicate we should show Mission Control at first shutter
	private boolean mShouldShowMissionControlOnFirstShutter = false;
	// Flag used to indicate Mission Control has been shown at first shutter
	private boolean mHasFirstShutterEvent = false;
	// Flag for the first shutter for current session
	private boolean mHasDisplayedMissionControl = false;
	// flag to determine if Mission Control was on visible at suspend
	private boolean mLaunchMissionControlOnStartup = false;
	/**
	 * Means "show the carousel the next time camera or video mode becomes active". It is set when
	 * the carousel is shown, when showing is asked for in another mode, and when leaving for
	 * panorama or lenticular mode; onPause also counts it as active.
	 */
	private volatile boolean mResumeMissionControlOnSwitchToAvailableMode = false;
	/**
	 * Becomes true as soon as a show is started, before the carousel's own onShow has run on the
	 * UI thread. It becomes false only inside the posted hide runnable, and it is the value
	 * isMissionControlVisible reports.
	 */
	private boolean mIsMissionControlBecomingVisible = false;
	// Marks that no item index should be shown in the detail view after a delete
	private static final int DISABLE_DETAIL_SCROLL = -1;
	// Cache the media objects to be displayed in Mission Control
	private MediaList mMediaList;
	/**
	 * Recreated on every resume; its directory is handed to FileUtils, to every new image
	 * descriptor and to each delete.
	 */
	private StorageProvider mStorageProvider;
	/**
	 * True from the moment a share chooser is started until the next onResume, so the pause it
	 * causes keeps the media list and the detail view intact.
	 */
	private boolean mWasSharingActive;
	private MissionControlMetrics mMetrics;

    @Override
	public boolean isMissionControlAvailable()
    {
    	// Always true for this activity; whether the carousel may show in the current mode is
    	// checked separately by isMissionControlAvailableInActiveMode.
    	return true;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before the fragments because both fragments receive it through setMetrics.
		mMetrics = new MissionControlMetrics(Metrics.MetricsSession.MISSION_CONTROL_SESSION, this);
		AmazonScreenModes.setAmazonSystemUi(findViewById(R.id.app_container), 1);

		ComboPreferences cameraPrefs = new ComboPreferences(this);

		SharedPreferences globalPrefs = cameraPrefs.getGlobal();

		// Determine if we should enable Mission Control behaviors at first camera session
		mShouldShowMissionControlOnFirstShutter = !globalPrefs.getBoolean("pref_is_first_snapshot_behavior_triggered", false);
		// Check if we should show Mission Control on launch
		mLaunchMissionControlOnStartup = globalPrefs.getBoolean("pref_display_mission_control_on_launch", false);

		// Initialize the carousel
		mCarouselTag = CarouselHorizListFragment.TAG;
        // The fragment manager can already hold the fragment when the activity is recreated;
        // reusing it keeps a second carousel from being added.
        mCarousel = (CarouselInterface) getFragmentManager().findFragmentByTag(mCarouselTag);
		if (mCarousel == null)
		{
			mCarousel = new CarouselHorizListFragment(mOrientationModel);
			mCarousel.setMetrics(mMetrics);
			mCarousel.setLayoutToInflate(R.id.carousel_layout);
			// getContainerViewId maps this same tag to carousel_layout.
			mCarousel.onAdd(this, mCarouselTag);
		}

		// Initialize the detail view
		mDetail = (DetailInterface) getFragmentManager().findFragmentByTag(DetailFragment.TAG);
		if (mDetail == null)
		{
			mDetail = new DetailFragment(mOrientationModel);
			mDetail.setMetrics(mMetrics);
			mDetail.setLayoutToInflate(R.id.detail_layout);
			mDetail.onAdd(this, DetailFragment.TAG);
		}

		// Set initial sharing activity state
		mWasSharingActive = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Returning from sharing: keep the session below the lock screen
		if (mWasSharingActive)
		{
			// The flag is set by onSharedHelper, and it is cleared here so that a later ordinary
			// pause clears the media list again.
			mSecureSession.stayBelowLockScreen();
			mWasSharingActive = false;
		}

		// Update the storage provider and reset the directory override of the FileUtils class.
		mStorageProvider = mStorageProviderFactory.createStorageProvider(this);
		// The provider is rebuilt on each resume, so FileUtils and new captures use the directory
		// of the current provider.
		FileUtils.setDirectoryOverride(mStorageProvider.getDirectory());

		if (mMediaList == null)
		{
			// The first resume gets the shared instance. Later resumes re-read the gallery,
			// because onPause normally cleared the list; the secure-mode flag is passed both
			// times.
			mMediaList = MediaList.getInstance(getApplicationContext(), mSecureSession.inSecureMode());
		}
		else
		{
			mMediaList.refreshFromGallery(getApplicationContext(), mSecureSession.inSecureMode());
		}

		mCarousel.refreshMedia();
		mDetail.refreshMedia();

		// Registered on each resume; when any other popup appears, the detail view and the
		// carousel menu are closed.
		mDetail.registerPopupListener(new PopupManager.OnOtherPopupShowedListener()
			{
				@Override
				public void onOtherPopupShowed()
				{
					onHidePopUps();
				}
			});

		// Check if Mission Control should be shown on resume
		if (mLaunchMissionControlOnStartup && mCarousel != null)
		{
			// Ensure Mission Control is shown only in Camera and Video modes
			if (isMissionControlAvailableInActiveMode())
			{
				// In portrait (compensation 90 or 270) this only marks the carousel to appear on
				// the next landscape rotation.
				showMissionControlIfOrientedCorrectly(false, mOrientationModel.getOrientationCompensation());
			}
			else
			{
				// In panorama or lenticular mode, showing waits until switchToMode enters camera
				// or video mode.
				mResumeMissionControlOnSwitchToAvailableMode = true;
			}
			mMetrics.onMissionControlEnabled();
		}
		else
		{
			mMetrics.onMissionControlDisabled();
		}
	}

	@Override
	public void onPause()
	{
		// The stored value is true if the carousel is visible, is waiting for landscape, or is
		// waiting for a mode switch. For example, pausing in panorama mode after it hid the
		// carousel stores true, so the next launch shows it again.
		mLaunchMissionControlOnStartup = isMissionControlActive() || mResumeMissionControlOnSwitchToAvailableMode;
		mBaseCameraFragment.persistMissionControlStatus(mLaunchMissionControlOnStartup);
		// The first-shutter preference is written only if the carousel was really displayed and
		// the first-shutter show happened in this session.
		if (mHasDisplayedMissionControl && mShouldShowMissionControlOnFirstShutter && mHasFirstShutterEvent)
		{
			getBaseCameraFragment().setFirstShutterClickBehaviorTriggered();
		}
		if (!mWasSharingActive)
		{
			// When sharing, MediaList is not modified. Thus, no need to clear/regenerate.
			mMediaList.clear();
			mCarousel.refreshMedia(false);
		}

		// Reset the detail view
		if (mDetail != null)
		{
			// The detail view is hidden without animation on every pause, including pauses caused
			// by sharing.
			mDetail.onHide(this, false);
			if (!mWasSharingActive)
			{
				// When sharing, do not modify the detail fragment. Thus, no
				// need to clear/regenerate.
				mDetail.refreshMedia();
			}
		}
		mMetrics.onHideMissionControl();
		mMetrics.onPause();

		super.onPause();
		// Assigned after super.onPause and mirrors whether this pause came from opening the share
		// chooser.
		sDisableLaunchFromCover = mWasSharingActive;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public int getContainerViewId(String tag)
	{
		// Tags are compared with equals, so tag must be non-null.
		if (tag.equals(CarouselHorizListFragment.TAG))
		{
			return R.id.carousel_layout;
		}
		else if (tag.equals(DetailFragment.TAG))
		{
			return R.id.detail_layout;
		}
		// Any other tag gets 0, which is not a container id.
		return 0;
	}

	@Override
	public int getPreviewViewfinderBottomOffset()
	{
		// Returns the dimension already converted to whole pixels for the current display.
		return getResources().getDimensionPixelSize(R.dimen.viewfinder_bottom_offset);
	}

	@Override
	public int getPreviewViewfinderTopOffset()
	{
		return getResources().getDimensionPixelSize(R.dimen.viewfinder_top_offset);
	}

	private boolean isMissionControlAvailableInActiveMode()
	{
		// Camera and video are the only modes where the carousel may appear; switchToMode uses the
		// same two modes.
		return Mode.CAMERA.equals(getActiveMode()) || Mode.VIDEO.equals(getActiveMode());
	}

	@Override
	public boolean isLandscape()
	{
		// Always reports landscape; real rotation is handled through the orientation compensation
		// in updateViewOrientation.
		return true;
	}

	@Override
	public void refreshFilmstrip()
	{
		// Re-reads the gallery, then asks the carousel to refresh with true.
		mMediaList.refreshFromGallery(this, mSecureSession.inSecureMode());
		mCarousel.refreshMedia(true);
	}

	@Override
	public boolean onToggleMissionControl()
	{
		// Returns true whenever a show was requested, even if a portrait orientation turns that
		// request into a pending show.
		boolean didShow = true;

		// The choice follows the carousel fragment's own visible(), not
		// mIsMissionControlBecomingVisible.
		if (mCarousel.visible())
		{
			mMetrics.onToggleMissionControlOff();
			mMetrics.onMissionControlDisabled();
			hideMissionControlAndCloseMetrics();
			didShow = false;
		}
		else
		{
			mMetrics.onToggleMissionControlOn();
			mMetrics.onMissionControlEnabled();
			onShowMissionControl(true, mOrientationModel.getOrientationCompensation());
		}

		return didShow;
	}

	@Override
	public void onShowMissionControl()
	{
		onShowMissionControl(true, mOrientationModel.getOrientationCompensation());
	}

	private void onShowMissionControl(final boolean animate, final int orientation)
	{
		// The check runs on the UI thread, and the base fragment is told only when the carousel
		// was actually shown in landscape.
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (showMissionControlIfOrientedCorrectly(animate, orientation))
					{
						mBaseCameraFragment.onShowMissionControl(animate);
					}
				}
			});
	}

	private void setMissionControlToVisible(boolean animate)
	{
		// All flags are set before CarouselDisplayer is posted, so isMissionControlVisible already
		// returns true while the carousel is still being shown.
		mMetrics.onMissionControlBringUpStart(mSecureSession.inSecureMode(), animate);
		mHasDisplayedMissionControl = true;
		mResumeMissionControlOnSwitchToAvailableMode = true;
		mIsMissionControlBecomingVisible = true;
		runOnUiThread(new CarouselDisplayer(animate));
		mMetrics.onShowMissionControl(mSecureSession.inSecureMode());
	}

	@Override
	public void showMissionControlOnResume()
	{
		// Only sets the flag; the show happens in the next switchToMode into camera or video mode.
		mResumeMissionControlOnSwitchToAvailableMode = true;
	}

	@Override
	public void switchToMode(Mode m, boolean playModeSwitchAnimation)
	{
		super.switchToMode(m, playModeSwitchAnimation);
		if (mResumeMissionControlOnSwitchToAvailableMode && (Mode.CAMERA.equals(m) || Mode.VIDEO.equals(m)))
		{
			// The flag is reset after the call. If the phone is in portrait, the show becomes a
			// pending portrait-rotation show instead.
			showMissionControlIfOrientedCorrectly(true, mOrientationModel.getOrientationCompensation());
			// Reset the flag
			mResumeMissionControlOnSwitchToAvailableMode = false;
		}
		// Close camera UI in modes where it doesn't make sense to show Mission
		// Control.
		// Keep camera in active state so we can come back to that state when
		// transitioning into Camera mode.
		else if ((Mode.PANORAMA.equals(m) || Mode.LENTICULAR.equals(m)) && isMissionControlActive())
		{
			// Hiding clears the flag through onHideMissionControl, so it is set back to true
			// afterwards; returning to camera or video mode then shows the carousel again.
			hideMissionControlAndCloseMetrics();
			mResumeMissionControlOnSwitchToAvailableMode = true;
		}
	}

	@Override
	public void onHideMissionControl()
	{
		// An explicit hide cancels both kinds of pending show.
		mShouldShowMissionControlOnPortraitRotation = false;
		mResumeMissionControlOnSwitchToAvailableMode = false;
		// Animates only if the carousel was marked visible; hiding an already hidden carousel
		// happens without animation.
		hideMissionControlWithoutReset(isMissionControlVisible());
	}

	@Override
	public void hideMissionControlAndCloseMetrics()
	{
		onHideMissionControl();
		mMetrics.onHideMissionControl();
	}

	@Override
	public boolean isMissionControlVisible()
	{
		// The flag turns false only when the posted hide runnable runs, so between a hide call and
		// that moment this still returns true.
		return mIsMissionControlBecomingVisible;
	}

	@Override
	public boolean isMissionControlActive()
	{
		// Also true while the carousel is hidden only because the phone is in portrait.
		return isMissionControlVisible() || mShouldShowMissionControlOnPortraitRotation;
	}

	private void hideMissionControlWithoutReset(final boolean animate)
	{
		// The hide work is posted to the UI thread. It hides the detail view and closes the menu
		// first, then clears the visible flag, and only then hides the carousel and tells the base
		// fragment.
		mMetrics.onMissionControlBringDownStart(mSecureSession.inSecureMode(), animate);
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDetail.visible())
					{
						onHideDetail();
					}

					mCarousel.onHideMenu();
					mIsMissionControlBecomingVisible = false;
					mCarousel.onHide(AmazonCameraActivity.this, animate);

					mBaseCameraFragment.onHideMissionControl(animate);
				}
			});
	}

	@Override
	public void onShowDetail(MediaObjectInterface m)
	{
		// The detail view gets the object before the carousel centres it. The carousel is then
		// disabled for accessibility until onHideDetail enables it again.
		mDetail.setMediaObject(m);
		mCarousel.centerMediaObject(m);
		mCarousel.disableForAccessibility();
		m.recordOnPreviewMetric(mMetrics);
		// Shown without animation, while onHideDetail hides it with animation.
		mDetail.onShow(this, false);
	}

	@Override
	public void onHideDetail()
	{
		mCarousel.enableForAccessibility();
		mDetail.onHide(this, true);
	}

	@Override
	public void onHidePopUps()
	{
		// The work is posted to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onHideDetail();
					mCarousel.onHideMenu();
				}
			});
	}

	@Override
	public void onBurstTaken(List<ImageDescriptor> burstCollection)
	{
		// An empty collection adds nothing.
		if(!burstCollection.isEmpty())
		{
			ImageInterface firstImage = new ExtendedImageDescriptor(burstCollection.get(0), mStorageProvider.getDirectory());
			// A single image is treated as an ordinary picture rather than a burst.
			if (burstCollection.size() == 1)
			{
				onPictureTaken(firstImage, firstImage.getUri(), firstImage.getTitle());
			}
			else
			{
				// The first image is the burst's cover and supplies its size, date, orientation
				// and URI. The rest are appended in order, so five descriptors give one Burst
				// holding the cover plus four added images.
				Burst burst = new Burst(firstImage, firstImage.getWidth(), firstImage.getHeight(), firstImage.getDateTaken(), firstImage.getOrientation(), firstImage.getUri());

				for (ImageDescriptor image :  burstCollection.subList(1, burstCollection.size()))
				{
					burst.addImage(new ExtendedImageDescriptor(image, mStorageProvider.getDirectory()));
				}

				// Goes to the BurstInterface overload, which ignores null and then adds the burst
				// like any other media object.
				onBurstTaken(burst);
			}
		}
	}

	@Override
	public void onBurstTaken(BurstInterface burst)
	{
		if (burst != null)
		{
			addNewMediaObjectAndRefresh(burst);
		}
	}

	@Override
	public void onShared(MediaObjectInterface m)
	{
		mMetrics.onSingleItemShare(m);
		Intent shareIntent = m.getShareIntent();
		onSharedHelper(shareIntent);
	}

	@Override
	public void onShared(ArrayList<ImageInterface> images)
	{
		int count = images.size();
		// Only the number of images is passed to the metrics.
		mMetrics.onBulkPhotoShare(count);
		Intent shareIntent = createShareIntent(images);
		onSharedHelper(shareIntent);
	}

	private void onSharedHelper(Intent shareIntent)
	{
		// Keep the camera below the lock screen while sharing in secure mode
		if (mSecureSession.inSecureMode())
		{
			// Only in secure mode; onResume calls stayBelowLockScreen again whenever the share
			// flag is set.
			mSecureSession.stayBelowLockScreen();
		}
		// Must be set before startActivity, because the pause that follows reads it.
		mWasSharingActive = true;
		startActivity(Intent.createChooser(shareIntent, null));
	}

	private Intent createShareIntent(ArrayList<? extends ImageInterface> images)
	{
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// Every shared item is declared as JPEG.
		intent.setType("image/jpeg");

		ArrayList<Uri> intentUris = new ArrayList<Uri>();
		for (ImageInterface m : images)
		{
			Uri uri = m.getUri();
			intentUris.add(uri);
		}

		// The URIs are passed as a list under EXTRA_STREAM, in the same order as the images.
		intent.putExtra(Intent.EXTRA_STREAM, intentUris);
		return intent;
	}

	@Override
	public void onWanded(MediaObjectInterface m, String modeKey)
	{
		// The burst flag is set before the gallery editor opens; the edited result later triggers
		// a gallery refresh in onEditedImageReceivedFromGallery.
		mMediaList.expandBurstsOnRefresh();
		mMetrics.onEdit();
		editImageInGallery(m.getUri());
	}

	@Override
	protected void onEditedImageReceivedFromGallery(Uri uri)
	{
		// Re-reads the gallery on the UI thread so the edited image appears in the carousel.
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mMediaList.refreshFromGallery(getApplicationContext(), mSecureSession.inSecureMode());
					mCarousel.refreshMedia();
				}
			});
	}

	@Override
	public CarouselInterface getCarousel()
	{
		return mCarousel;
	}

	@Override
	public void onTrashed(final ArrayList<MediaObjectInterface> items)
	{
		// Only the delete loop and the thumbnail refresh fall inside this timing; the list update
		// is posted and runs later.
		Long startTime = android.os.SystemClock.elapsedRealtime();
		// Delete the media objects
		for (MediaObjectInterface m : items)
		{
			// Each item is deleted through the current storage provider, and its URI is reported
			// to the secure session.
			m.delete(mStorageProvider);
			mSecureSession.onItemDeleted(m.getUri());
		}

		final int itemIndex;
		// Remember the index only when a single item is deleted, so the
		// detail view can move to a neighbouring item.
		if (items.size() == 1)
		{
			// The index is taken before removeMediaObjects runs in the posted runnable, so it is
			// the item's position before removal.
			itemIndex = mMediaList.indexOf(items.get(0));
		}
		else
		{
			itemIndex = DISABLE_DETAIL_SCROLL;
		}

		// The thumbnail is refreshed at once, while the list and the views are updated later on
		// the UI thread.
		getBaseCameraFragment().refreshThumbnail();

		// Refresh the media after deleting item
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mMediaList.removeMediaObjects(getApplicationContext(), items);
					mCarousel.refreshMedia();
					mDetail.refreshMedia();

					// Only if deleting single object and in detailed view
					if (itemIndex != DISABLE_DETAIL_SCROLL && mDetail.visible())
					{
						// if all objects are deleted then hide detail.
						if (mMediaList.size() == 0)
						{
							// Deleting the last remaining item closes the detail view.
							onHideDetail();
						}
						// confirm that index is positive and that the next object is before the end of list
						else if (itemIndex >= 0 && itemIndex < mMediaList.size())
						{
							// The old index now points at the next item. Example: deleting index 3
							// of 10 leaves 9 items, and index 3 shows the item that followed the
							// deleted one.
							mDetail.setMediaObject(mMediaList.get(itemIndex));
						}
						// confirm that index is positive and that the next object is after the end of list
						else if (itemIndex >= 0 && itemIndex >= mMediaList.size())
						{
							// The deleted item was last. Example: deleting index 9 of 10 leaves 9
							// items, and 9 >= 9 selects index 8. A negative index matches neither
							// branch.
							mDetail.setMediaObject(mMediaList.get(mMediaList.size() - 1));
						}
					}
				}
			});
		Long endTime = android.os.SystemClock.elapsedRealtime();
		// Reports the elapsed milliseconds together with the number of items deleted.
		mMetrics.onDeleteComplete(endTime - startTime, items.size());
	}

	@Override
	public void onTrashed(MediaObjectInterface m)
	{
		// Unlike the list overload, this runs entirely on the caller's thread and removes the item
		// from the list directly.
		m.delete(mStorageProvider);
		mMediaList.removeMediaObject(getApplicationContext(), m);
		mSecureSession.onItemDeleted(m.getUri());
		getBaseCameraFragment().refreshThumbnail();
		mDetail.refreshMedia();
		mCarousel.refreshMedia();
	}

	@Override
	public void onTrashed(Uri uri)
	{
		// The URI is resolved to a media object held in the current list.
		onTrashed(mMediaList.getMediaObjectByUri(uri));
	}

	@Override
	public void onPictureTaken(ImageDescriptor image, Uri uri, String title, boolean isImageReviewEnabled)
	{
		mMetrics.onPictureTakenStart(mSecureSession.inSecureMode(), isMissionControlVisible(), isImageReviewEnabled);
		// The descriptor is wrapped with the storage directory; the two metrics calls bracket the
		// whole add.
		onPictureTaken(new ExtendedImageDescriptor(image, mStorageProvider.getDirectory()), uri, title);
		mMetrics.onPictureTakenEnd();
	}

	@Override
	public void onLenticularTaken(ImageDescriptor image, Uri uri, String title)
	{
		mMetrics.onLenticularTakenStart(mSecureSession.inSecureMode());
		// Built from the raw descriptor, the storage directory, the URI and the title, then added
		// like any other capture.
		LenticularImage lenticularImage = new LenticularImage(image, mStorageProvider.getDirectory(), uri, title);
		addNewMediaObjectAndRefresh(lenticularImage);
		mMetrics.onLenticularTakenEnd();
	}

	@Override
	public void onPictureTaken(ImageInterface image, Uri uri, String title)
	{
		// The URI and title are set on the object returned by copy(), not on the image passed in.
		ImageInterface cloneToModify = image.copy();
		// The values are overridden only when both are non-null; otherwise the copy keeps its own
		// URI and title.
		if (title != null && uri != null)
		{
			cloneToModify.setUri(uri);
			cloneToModify.setTitle(title);
		}

		addNewMediaObjectAndRefresh(cloneToModify);
	}

	@Override
	public void onCaptureAnimationComplete()
	{
		// The first-shutter carousel is shown only after the capture animation has finished.
		triggerFirstShutterBehaviorIfNeeded();
	}

	@Override
	public void onVideoTaken(File mediaFile, double duration, int width, int height, Date dateTaken, int orientation, Uri uri)
	{
		mMetrics.onVideoTakenStart(mSecureSession.inSecureMode());
		// The cameras report the duration in milliseconds; a Video holds seconds, as the gallery's.
		onVideoTaken(new Video(mediaFile, duration / 1000.0, width, height, dateTaken, orientation, uri));
		// Closes the metrics measurement started above, after the Video has been handed to the add
		// path.
		mMetrics.onVideoTakenEnd();
	}

	@Override
	public void onVideoTaken(VideoInterface video)
	{
		addNewMediaObjectAndRefresh(video);
	}

	@Override
	public void expandBurst(final BurstInterface burst)
	{
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The list is changed on the UI thread, and then both views refresh from it.
					mMediaList.expandBurst(burst);
					mCarousel.refreshMedia();
					mDetail.refreshMedia();
				}
			});
	}

	@Override
	public void contractBurst(final BurstInterface burst)
	{
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mMediaList.contractBurst(burst);
					mCarousel.refreshMedia();
					mDetail.refreshMedia();
				}
			});
	}

	@Override
	public void onFullscreen(MediaObjectInterface m)
	{
		// Each media object supplies its own full-screen intent.
		startActivity(m.getFullScreenIntent(this));
	}

	@Override
	public void handleBackEvent()
	{
		// go back from these to Mission Control
		if (mDetail != null && mDetail.visible())
		{
			// Back first closes the detail view, then a carousel menu not in the NORMAL state, and
			// only then falls through to the base behaviour.
			onHideDetail();
		}
		// close the carousel menu
		else if (mCarousel.getState() != CarouselHorizListFragment.SelectState.NORMAL)
		{
			mCarousel.onHideMenu();
		}
		else
		{
			super.handleBackEvent();
		}
	}

	@Override
	public void updateViewOrientation(int oldOrientation, int newSensorOrientation)
	{
		super.updateViewOrientation(oldOrientation, newSensorOrientation);

		// A compensation that is a multiple of 180 (0 or 180) is landscape; 90 or 270 is portrait.
		int orientationCompensation = mOrientationModel.getOrientationCompensation();
		// landscape orientations
		if (orientationCompensation % 180 == 0)
		{
			mCarousel.onOrientationUpdate();
			// Animates only when the turn crosses between portrait and landscape. Example: old 90,
			// new 0 gives 90 % 180 != 0, so it animates; old 0, new 180 gives 0, so it does not.
			if (mShouldShowMissionControlOnPortraitRotation)
			{
				// Only animate if the orientation changes between portrait and
				// landscape. Don't animate when rotating by 180 degrees.
				onShowMissionControl(((oldOrientation - newSensorOrientation) % 180 != 0), orientationCompensation);
			}

			mDetail.onOrientationUpdate();
		}
		else
		{
			// Turning to portrait closes the detail view first.
			if (mDetail.visible())
			{
				onHideDetail();
			}

			if (mCarousel.visible())
			{
				// Hidden with animation, with the flag set so that the next landscape update shows
				// the carousel again.
				hideMissionControlWithoutReset(true);
				mShouldShowMissionControlOnPortraitRotation = true;
			}
		}
	}

	@Override
	public boolean overrideImageReviewOnFirstCapture()
	{
		// Image review is overridden only for the first-shutter capture and only in landscape.
		return isMissionControlFirstCapture() && (mOrientationModel.getOrientationCompensation() % 180 == 0);
	}

	private void triggerFirstShutterBehaviorIfNeeded()
	{
		if (isMissionControlFirstCapture())
		{
			onShowMissionControl(true, mOrientationModel.getOrientationCompensation());
			// Set after the show request, so the first-shutter show happens once per session;
			// onPause then stores it as triggered.
			mHasFirstShutterEvent = true;
		}
	}

	private boolean isMissionControlFirstCapture()
	{
		// All three must hold: the preference has not been triggered, no first-shutter show has
		// happened in this session, and the base fragment allows Mission Control.
		return mShouldShowMissionControlOnFirstShutter &&
			   !mHasFirstShutterEvent &&
			   mBaseCameraFragment.shouldEnableMissionControl();
	}

	private void addNewMediaObjectAndRefresh(final MediaObjectInterface mediaObject)
	{
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread: the list gains the object, open popups close, both
					// views refresh, and the carousel goes back to its first item.
					mMediaList.addMediaObject(mediaObject);
					onHidePopUps();
					mDetail.refreshMedia();
					mCarousel.refreshMedia();
					mCarousel.resetToFirstItemOnMediaRefresh();
				}
			});
	}

	private boolean showMissionControlIfOrientedCorrectly(boolean animate, int orientation)
	{
		boolean shown = false;
		// Both 90 and 270 give 90 here. In portrait the carousel is hidden without animation,
		// marked for the next landscape rotation, and false is returned.
		if (orientation % 180 == 90)
		{
			hideMissionControlWithoutReset(false);
			mShouldShowMissionControlOnPortraitRotation = true;
		}
		else
		{
			setMissionControlToVisible(animate);
			shown = true;
		}
		return shown;
	}

	@Override
	public void showAlertDialog(String title, String message, String btn1Txt, Runnable btn1Runnable, String btn2Txt, Runnable btn2Runnable)
	{
		// A RotateDialogController gets the extended call with an extra true argument; any other
		// controller gets the six-argument call.
		if (mDialogController instanceof RotateDialogController)
		{
			((RotateDialogController) mDialogController).showAlertDialog(title, message, btn1Txt, btn1Runnable, btn2Txt, btn2Runnable, true);
		}
		else
		{
			mDialogController.showAlertDialog(title, message, btn1Txt, btn1Runnable, btn2Txt, btn2Runnable);
		}
	}

	/**
	 * Keeps the animate choice so that the show can be posted to the UI thread as a Runnable.
	 */
	private class CarouselDisplayer implements Runnable
	{
		private boolean mDoAnimation;

		public CarouselDisplayer(boolean animate)
		{
			mDoAnimation = animate;
		}

		@Override
		public void run()
		{
			mCarousel.onShow(AmazonCameraActivity.this, mDoAnimation);
		}
	}
}
