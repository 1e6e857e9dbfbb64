/*
 * Shows a single media item from the shared media list as a full preview, choosing a layout by
 * media type and loading its bitmap off the UI thread. It is built through newInstance, which
 * stores the list position in the arguments and hands over the metrics object. onCreate then
 * resolves the media item, and onCreateView inflates the matching layout and sets accessibility
 * text. onActivityCreated picks the target pixel size and starts BitmapWorkerTask, which reads
 * that size in the background. For videos, the embedded VideoLayout receives the bitmap instead of
 * the image view and can be paused from outside.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.camera.R;
import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.settings.CameraMuteManager;
import com.amazon.missioncontrol.poc.adapters.MediaList;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.ui.VideoLayout;
import com.amazon.missioncontrol.poc.utilities.BitmapUtils;
import com.amazon.missioncontrol.poc.utilities.StringUtils;
import com.amazon.missioncontrol.poc.utilities.VideoUtils;

/**
 * Library Preview Fragment.
 * <ul>
 * <li>packaging photos, videos, burst, and lenticular for preview in Mission Control</li>
 * <li>manages the layout for video preview</li>
 * </ul>
 */
public class PreviewFragment extends Fragment implements View.OnClickListener {
	/**
	 * Argument key under which newInstance stores the list position and onCreate reads it back.
	 */
	private static final String MEDIA_POSITION_EXTRA = "position";

	/**
	 * Target decode size in pixels, set in onActivityCreated before the worker task starts,
	 * because the task reads both fields when it decodes.
	 */
	private int ReqWidth;
	private int ReqHeight;

	private int mPosition;
	private MissionControlMetrics mMetrics;
	private ImageView mImageView;
    private View mRootView;
    private VideoLayout mVideoLayout;
    private TouchToExploreInfoProvider mTouchToExploreInfoProvider;

    /**
     * Resolved from MediaList in onCreate, so every later callback depends on onCreate having run
     * first.
     */
    private MediaObjectInterface mMedia;
    private final CameraMuteManager mCameraMuteManager;

	/**
	 * The metrics object is not kept in the arguments bundle, so it is set directly on the
	 * instance; onCreateView uses it right away and needs it to be non-null.
	 */
	public static PreviewFragment newInstance(int position, MissionControlMetrics metrics, CameraMuteManager cameraMuteManager) {
		PreviewFragment f = new PreviewFragment(cameraMuteManager);
		Bundle args = new Bundle();
		args.putInt(MEDIA_POSITION_EXTRA, position);
		f.setArguments(args);
		f.setMetrics(metrics);
		return f;
	}

    public PreviewFragment(final CameraMuteManager cameraMuteManager)
    {
        mCameraMuteManager = cameraMuteManager;
    }

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // With no arguments bundle the fragment falls back to the first item in the list, at
        // position 0.
        mPosition = getArguments() != null ? getArguments().getInt(MEDIA_POSITION_EXTRA) : 0;
		
		mMedia = MediaList.getInstance(getActivity()).get(mPosition);
		
		// used to check whether touch to explore is enabled
        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(getActivity());
    
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with onPreviewCreateViewStop below, so the metrics bracket the time spent
		// inflating and setting up the view.
		mMetrics.onPreviewCreateViewStart(mMedia);
		// Single burst images and whole bursts share the same burst layout.
		if (mMedia instanceof BurstImageInterface || mMedia instanceof BurstInterface) {
			mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_burst, container, false);
		} else if (mMedia instanceof VideoInterface) {
            // new view for video layout
            VideoInterface video = (VideoInterface) mMedia;
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_video, container, false);
            // Only the video branch sets mVideoLayout, so elsewhere a non-null mVideoLayout means
            // this preview shows a video.
            mVideoLayout = (VideoLayout) mRootView.findViewById(R.id.right_frame);
            mVideoLayout.initialize(video, mMetrics, mCameraMuteManager);
        } else if (mMedia instanceof LenticularImageInterface) {
            // Extra-wide lenticular images get their own layout variant.
            if (mMedia.isExtraWideImage()) {
                mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_lenticular_extra_wide, container,
						false);
			} else {
				mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_lenticular, container, false);
			}
		} else {
			mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_photo, container, false);
		}

        mImageView = (ImageView) mRootView.findViewById(R.id.detail_image);
        // The click listener is only attached while touch-to-explore is off, so in that mode a tap
        // on the image records no preview-click metric.
        if (mImageView != null
                && !mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
            mImageView.setOnClickListener(this);
        }

		// BurstImageInterface is tested before the other image types because it is also an
		// ImageInterface and would otherwise fall through to the plain photo text.
		if (mMedia instanceof BurstImageInterface) {
			mImageView.setContentDescription(StringUtils.formatBurstImagePhrase(getActivity(), (BurstImageInterface) mMedia));
		} else if (mMedia instanceof BurstInterface) {
			mImageView.setContentDescription(StringUtils.formatBurstPhrase(getActivity(), (BurstInterface) mMedia));
        } else if (mMedia instanceof LenticularImageInterface) {
            mImageView.setContentDescription(StringUtils.formatLenticularPhrase(getActivity(),
                    (LenticularImageInterface) mMedia));
        } else if (mMedia instanceof VideoInterface) {
            // no content description is set for video here
        } else {
			// Every type not matched above is cast to ImageInterface here.
			mImageView.setContentDescription(StringUtils.formatPhotoPhrase(getActivity(), (ImageInterface) mMedia));
		}
		
		mMetrics.onPreviewCreateViewStop(mMedia);
		return mRootView;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Lenticular and other image types are checked in their own chain below, so an image item
		// can be given different dimensions after this block.
		if (mMedia instanceof BurstImageInterface || mMedia instanceof BurstInterface) {
			ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_burst_width);
			ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_burst_height);
		}
        if (mMedia instanceof LenticularImageInterface) {
            LenticularImageInterface lenticular = (LenticularImageInterface) mMedia;
            // An extra-wide lenticular image reuses the video preview size; the others use the
            // photo size.
            if (lenticular.isExtraWideImage()) {
                ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_width);
                ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_height);
            } else {
                ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_photo_width);
				ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_photo_height);
			}
		} else if (mMedia instanceof ImageInterface) {
			ImageInterface image = (ImageInterface) mMedia;
			// Order matters: a landscape panorama wins over extra-wide, which wins over portrait,
			// so an image that is both panoramic and portrait gets the panorama size.
			if (image.isLandscapePanorama()) {
				ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_panorama_width);
				ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_panorama_height);
			} else if (image.isExtraWideImage()) {
	            ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_width);
                ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_height);
			} else if (image.isPortrait()) {
				ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_portrait_width);
				ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_portrait_height);
			} else {
				ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_photo_width);
				ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_photo_height);
			}
		} else if (mMedia instanceof VideoInterface) {
			ReqWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_width);
			ReqHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.preview_video_height);
		}

		// Started last, so ReqWidth and ReqHeight already hold the size for this media type when
		// the background decode reads them.
		new BitmapWorkerTask(mImageView).execute(mMedia);
	}
	  
	/* (non-Javadoc)
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts a fixed entry into the bundle before the superclass saves its state, so the saved
		// bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only a click on the preview image counts; any other view id is ignored.
		switch (v.getId()) {
		case R.id.detail_image:
			mMetrics.onPreviewClicked();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing for previews that are not videos, because mVideoLayout is only set when a video
	 * layout was inflated.
	 */
	public void pauseVideo() {
	    if (mVideoLayout != null) {
	        mVideoLayout.pauseVideo();
        }
	}

	/**
	 * AsyncTask that loads the preview bitmap (or video thumbnail) off the UI thread
	 * and puts it into the preview image view.
	 */
	private class BitmapWorkerTask extends AsyncTask<MediaObjectInterface, Void, Bitmap> {
		/**
		 * Shadows the fragment's own mImageView; holds the same view that onActivityCreated passed
		 * in.
		 */
		private final ImageView mImageView;

		private BitmapWorkerTask(ImageView imageView) {
			mImageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(MediaObjectInterface... params) {
			Bitmap bitmap = null;
			// execute is called with exactly one media item, so only the first parameter is read.
			MediaObjectInterface media = params[0];
            // A BurstImageInterface is also an ImageInterface, so a single burst frame loads
            // through this branch.
            if (media instanceof ImageInterface) {
                ImageInterface image = (ImageInterface) mMedia;
                bitmap = BitmapUtils.loadOrientedBitmapFromDisk(getActivity(), image, ReqWidth, ReqHeight);
            } else if (media instanceof BurstInterface) {
				BurstInterface burst = (BurstInterface) mMedia;
				// A burst is previewed by its first image; an empty image list would make get(0)
				// throw IndexOutOfBoundsException.
				ImageInterface image = burst.getImages().get(0);
				bitmap = BitmapUtils.loadOrientedBitmapFromDisk(getActivity(), image, ReqWidth, ReqHeight);
			} else if (media instanceof VideoInterface) {
				VideoInterface video = (VideoInterface) mMedia;
				// The video thumbnail is fetched without ReqWidth and ReqHeight.
				bitmap = VideoUtils.getVideoThumbnail(getActivity(), video);
			}
			// Stays null when the media matches none of the three branches, for example a burst
			// image with no matching branch does not apply, but any other type returns null.
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The video layout receives the result even when it is null; only the image-view path
			// skips a null bitmap.
			if (mVideoLayout != null) {
				mVideoLayout.updateImageBitmap(result);
			} else if (result != null) {
				mImageView.setImageBitmap(result);

				// The lenticular adorner is shown only once a bitmap is in place, and only if the
				// inflated layout contains that view.
				View adornerView = mRootView.findViewById(R.id.lenticular_image_adorner);
				if (adornerView != null) {
					adornerView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * @param m Set by the creator of this fragment for metrics tracking purposes.
	 */
	public void setMetrics(MissionControlMetrics m) {
		mMetrics = m;
	}
}
