/*
 * Shows a video preview with a thumbnail, a texture view for playback, a play/pause overlay, a
 * seek bar, a duration label and a mute button. initialize must run after the layout's children
 * exist: it binds the views and installs listeners, and the MediaPlayer is created once the
 * texture's surface is available. The player is prepared asynchronously, can only start after
 * onPrepared sets the prepared flag, and is released when the surface is destroyed. While playing,
 * a polling runnable moves the seek bar forward; while paused, seek-bar drags load a still frame
 * in the background into the thumbnail. Mute state is held by the CameraMuteManager and pushed to
 * the player.
 */
package com.amazon.missioncontrol.poc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.camera.AccessibilityAsyncAnnouncementManager;
import com.amazon.camera.AccessibilityManagerProvider;
import com.amazon.camera.R;
import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.settings.CameraMuteManager;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.StringUtils;
import com.amazon.missioncontrol.poc.utilities.VideoUtils;

import java.io.IOException;

/**
 * Custom component for @link Video views.
 */
public class VideoLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = VideoLayout.class.getSimpleName();
    /**
     * Created in the constructor; its touch-to-explore flag decides whether the thumbnail gets a
     * click listener.
     */
    private final TouchToExploreInfoProvider mTouchToExploreInfoProvider;
    private TextureView mVideoTextureView;
    private VideoInterface mVideo;
    /**
     * A new player is built each time a surface becomes available; it is null before that, after a
     * setup failure and after release, so each use checks for null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set only in onPrepared and cleared on creation and release; start() refuses to play until it
     * is true, because starting an unprepared MediaPlayer is invalid.
     */
    private boolean mMediaPlayerPrepared;
    private TextureViewListener mTextureViewListener;
    private VideoListener mVideoListener;
    private TextView mDuration;
    private SeekBar mSeekbar;
    private ImageView mPlayPauseBtn;
    private ImageView mMute;
    private ImageView mImageView;
    private View mErrorImage;
    private MissionControlMetrics mMetrics;
    private CameraMuteManager mCameraMuteManager;
    private AccessibilityAsyncAnnouncementManager mAccessibilityManager;

    @SuppressWarnings("unused")
    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No views are looked up here, so initialize must be called before any click, pause or
        // bitmap update reaches this layout.
        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(context);
    }

    public void initialize(VideoInterface videoObj, MissionControlMetrics metrics,
                           CameraMuteManager cameraMuteManager) {
        mVideo = videoObj;
        mMetrics = metrics;
        mCameraMuteManager = cameraMuteManager;
        // Portrait thumbnails are drawn centered without scaling.
        if (mVideo.isPortrait()) {
            ImageView thumbnail = findViewById(R.id.detail_video_image);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        }

        mPlayPauseBtn = findViewById(R.id.play_overlay);
        mPlayPauseBtn.setOnClickListener(this);

        mDuration = findViewById(R.id.duration);
        // Shows the full length until playback starts; the play tracker then replaces it with the
        // current position.
        mDuration.setText(StringUtils.getFormattedDuration(VideoUtils.getDuration(mVideo)));

        mErrorImage = findViewById(R.id.error_image);
        mVideoTextureView = findViewById(R.id.video_view);

        mTextureViewListener = new TextureViewListener();
        mVideoListener = new VideoListener();
        // The listener is installed first; if the surface already exists, the callback will not
        // fire again, so it is invoked by hand, otherwise no player would ever be created.
        mVideoTextureView.setSurfaceTextureListener(mTextureViewListener);
        if (mVideoTextureView.isAvailable()) {
            mTextureViewListener.onSurfaceTextureAvailable(mVideoTextureView.getSurfaceTexture(),
                    mVideoTextureView.getWidth(),
                    mVideoTextureView.getHeight());
        }

        mSeekbar = findViewById(R.id.seekbar);
        // Only the start is set here; the range is set in onPrepared once the player knows the
        // duration.
        mSeekbar.setProgress(0);
        mSeekbar.setOnSeekBarChangeListener(mVideoListener);

        mMute = findViewById(R.id.mute_btn);
        mMute.setOnClickListener(this);

        mImageView = findViewById(R.id.detail_video_image);
        // With touch-to-explore enabled the thumbnail is not clickable, so the preview metric is
        // recorded only when it is off.
        if (!mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
            mImageView.setOnClickListener(this);
        }
        mImageView.setContentDescription(StringUtils.formatVideoPhrase(getContext(), mVideo,
                                                                       VideoUtils.getDuration(mVideo)));
        // The hosting context must implement AccessibilityManagerProvider, or this cast throws
        // ClassCastException.
        mAccessibilityManager = ((AccessibilityManagerProvider) getContext()).getAccessibilityManager();
        updateMuteButtonUx();
    }

    @Override
    public void onClick(View v) {
        // Toggle playback on click of play button.
        if (v.getId() == R.id.play_overlay) {
            // Decides from the live player state; start() does nothing until the player is
            // prepared.
            if (!isVideoPlaying()) {
                mVideoListener.start();
            } else {
                mVideoListener.pause();
            }
        } else if (v.getId() == R.id.detail_video_image) {
            mMetrics.onPreviewClicked();
        } else if (v.getId() == R.id.mute_btn) {
            // Mute clicks are ignored while there is no player, so the shared state never changes
            // without a player to apply it to.
            if (mMediaPlayer != null) {
                //Change the actual object first, then pass it to the manager to get the UI updated
                if (mCameraMuteManager.isMuted()) {
                    mCameraMuteManager.unmute();
                } else {
                    mCameraMuteManager.mute();
                }
                mCameraMuteManager.updateMuteStatus(mMediaPlayer);
                updateMuteButtonUx();
            }
        }
    }

    /**
     * The icon shows the current state and the description names the action a tap will take, so
     * muted gives the unmute description.
     */
    private void updateMuteButtonUx() {
        if (mCameraMuteManager.isMuted()) {
            mMute.setImageResource(R.drawable.video_volume_mute_on);
            mMute.setContentDescription(getResources().getString(R.string.accessibility_unmute_video));
        } else {
            mMute.setImageResource(R.drawable.btn_mc_video_mute_off);
            mMute.setContentDescription(getResources().getString(R.string.accessibility_mute_video));
        }
    }

    // Pause the video.
    public void pauseVideo() {
        // Null before initialize has run, so calls made that early are ignored.
        if (mVideoListener != null) {
            mVideoListener.pause();
        }
    }

    /**
     * A null bitmap means a frame could not be loaded: the thumbnail and controls are hidden and
     * the error image shown, but only when the error view exists.
     */
    public void updateImageBitmap(Bitmap result) {
        if (result != null) {
            if (mErrorImage != null) {
                mErrorImage.setVisibility(View.GONE);
            }
            mImageView.setImageBitmap(result);
        } else {
            if (mErrorImage != null) {
                mImageView.setVisibility(View.GONE);
                findViewById(R.id.video_controls).setVisibility(View.GONE);

                mErrorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isVideoPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // Allow system to reclaim resources.
            try {
                // stop() throws IllegalStateException in states where stopping is invalid, such as
                // before preparation; it is caught so release() still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "MediaPlayer stop failed: ", e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Cleared so a later player must be prepared again before start() accepts it.
            mMediaPlayerPrepared = false;
        }
    }

    /**
     * Listener to handle video player events.
     */
    private class VideoListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

        /**
         * Poll interval for the seek bar, about five updates per second.
         */
        private static final int POLL_MS = 200;
        /**
         * Resume position in milliseconds: saved on pause, set by user drags, reset to 0 on
         * completion, and sought to by start().
         */
        private int mSeekPosition = 0;

        // Track current seek position of media video and update seek bar.
        private Runnable playTracker = new Runnable() {
            @Override
            public void run() {
                // Update video seek bar position.
                if (isVideoPlaying()) {
                    // If the texture view is hidden while playing, playback is paused and polling
                    // ends.
                    if (mVideoTextureView.getVisibility() != View.VISIBLE) {
                        pause();
                    } else {
                        if (mSeekbar != null) {
                            // Progress is in milliseconds to match the max from getDuration(); the
                            // label gets seconds, so 12500 ms becomes 12.5.
                            mSeekbar.setProgress(mMediaPlayer.getCurrentPosition());
                            mDuration.setText(StringUtils.getFormattedDuration((double) mMediaPlayer.getCurrentPosition() / 1000));
                        }
                        // Reposts only while playing and visible; once paused, the next run posts
                        // nothing and the loop ends.
                        mSeekbar.postDelayed(this, POLL_MS);
                    }
                }
            }
        };

        public void start() {
            // Does nothing if already playing, if there is no player or if preparation has not
            // finished.
            if (!isVideoPlaying() && mMediaPlayer != null && mMediaPlayerPrepared) {
                mVideoTextureView.setVisibility(View.VISIBLE);
                mVideoTextureView.requestFocus();

                // Resumes from the saved position, for example 4200 ms after a pause there, or 0
                // after completion.
                mMediaPlayer.seekTo(mSeekPosition);
                mMediaPlayer.start();

                mImageView.setVisibility(View.INVISIBLE);
                mPlayPauseBtn.setImageResource(R.drawable.video_pause);
                mPlayPauseBtn.announceForAccessibility(getResources().getString(
                        R.string.accessibility_play_video_announce));
                mPlayPauseBtn.setContentDescription(getResources().getString(
                        R.string.accessibility_pause_video));
                mSeekbar.postDelayed(playTracker, POLL_MS);
                // Async announcements are turned off during playback; pause and completion turn
                // them back on.
                mAccessibilityManager.disableAsyncAnnouncements();
                Log.i(TAG, "Video Playback Started");
            }
        }

        public void pause() {
            if (isVideoPlaying()) {
                mMediaPlayer.pause();
                // Read after pausing so the saved position matches the frame shown.
                mSeekPosition = mMediaPlayer.getCurrentPosition();
                // Update video seek bar position.
                mSeekbar.setProgress(mSeekPosition);

                mPlayPauseBtn.setImageResource(R.drawable.btn_mc_video_play);
                mPlayPauseBtn.setContentDescription(getResources().getString(R.string.accessibility_play_video));
                mPlayPauseBtn.announceForAccessibility(getResources().getString(
                        R.string.accessibility_pause_video_announce));
                mAccessibilityManager.enableAsyncAnnouncements();
                Log.i(TAG, "Video Playback Paused");
            }
        }

        // Handle completion of the video playback. Revert seek bar position
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reset so the next start() replays from the beginning.
            mSeekPosition = 0;
            mSeekbar.setProgress(0);
            mPlayPauseBtn.setImageResource(R.drawable.btn_mc_video_play);
            mPlayPauseBtn.announceForAccessibility(getResources().getString(
                    R.string.accessibility_end_video_announce));
            mPlayPauseBtn.setContentDescription(getResources().getString(R.string.accessibility_play_video));
            mAccessibilityManager.enableAsyncAnnouncements();

            // Reloads the thumbnail off the UI thread; onPostExecute runs on the UI thread, shows
            // it and hides the texture view.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return VideoUtils.getVideoThumbnail(getContext(), mVideo);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    mImageView.setImageBitmap(result);
                    mImageView.setVisibility(View.VISIBLE);
                    mVideoTextureView.setVisibility(View.INVISIBLE);
                }
            }.execute();

            Log.i(TAG, "Video Playback Complete");
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false reports that info events are not handled.
            return false;
        }

        /* Apply the current mute state to the prepared player */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marks the player startable and applies the current mute state before any start.
            mMediaPlayerPrepared = true;
            mCameraMuteManager.updateMuteStatus(mMediaPlayer);

            // Set seek bar range.
            mSeekbar.setMax(mMediaPlayer.getDuration());

            // Display duration of video.
            mDuration.setText(StringUtils.getFormattedDuration(mVideo.getDuration()));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Handle manual progress of video seek bar change.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The tracker's own setProgress calls arrive with fromUser false and are ignored, so
            // they never seek the player back.
            if (fromUser) {
                mSeekPosition = progress;

                if (isVideoPlaying()) {
                    // While playing, the player seeks directly; while paused, only a preview frame
                    // is loaded.
                    mMediaPlayer.seekTo(progress);
                } else {
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // The millisecond position is scaled by 1000 before the call, so 3000
                            // becomes 3000000.
                            return VideoUtils.getVideoFrame(mVideo, (long) mSeekPosition * 1000);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            // A null result switches the view to its error state.
                            updateImageBitmap(result);
                        }
                    }.execute();
                }
            }
        }
    }

    private class TextureViewListener implements TextureView.SurfaceTextureListener {
        /**
         * Kept so the surface wrapping the texture can be released when the texture is destroyed.
         */
        private Surface mSurface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Surface videoSurface = new Surface(surface);
            mSurface = videoSurface;
            try {
                // A new player for each available surface, marked unprepared until onPrepared
                // fires.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayerPrepared = false;
                mMediaPlayer.setDataSource(getContext(), mVideo.getUri());
                // Resizes the view from the video's stored dimensions before playback begins.
                scaleVideoLayoutForVideoSize();
                mMediaPlayer.setSurface(videoSurface);
                mMediaPlayer.setOnCompletionListener(mVideoListener);
                mMediaPlayer.setOnInfoListener(mVideoListener);
                mMediaPlayer.setOnPreparedListener(mVideoListener);
                mMediaPlayer.setLooping(false);
                // Returns at once; onPrepared later sets the prepared flag and the seek-bar range.
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "MediaPlayer Exception: ", e);
                releaseMediaPlayer();
            } catch (IllegalStateException e) {
                Log.e(TAG, "MediaPlayer Exception: ", e);
                releaseMediaPlayer();
            } catch (IOException e) {
                Log.e(TAG, "MediaPlayer Exception: ", e);
                releaseMediaPlayer();
            }
        }

        private void scaleVideoLayoutForVideoSize() {
            // The float cast avoids integer division: 1920x1080 gives about 1.778, so a view 1080
            // wide gets height 607; 1080x1920 gives 0.5625, so a view 1600 tall gets width 900.
            float videoAspectRatio = (float) mVideo.getWidth() / mVideo.getHeight();
            ViewGroup.LayoutParams videoLayoutParams = mVideoTextureView.getLayoutParams();
            // Square videos take the else branch, so the width is set equal to the view height.
            if (mVideo.getWidth() > mVideo.getHeight()) {
                //wider than tall, scale down height to match aspect ratio
                int scaledHeight = (int) (mVideoTextureView.getWidth() / videoAspectRatio);
                videoLayoutParams.height = scaledHeight;
            } else {
                //taller than wide, scale down width to match aspect ratio
                int scaledWidth = (int) (mVideoTextureView.getHeight() * videoAspectRatio);
                videoLayoutParams.width = scaledWidth;
            }
            mVideoTextureView.setLayoutParams(videoLayoutParams);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releaseMediaPlayer();
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            // Returning true lets the view release the SurfaceTexture itself after this callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
