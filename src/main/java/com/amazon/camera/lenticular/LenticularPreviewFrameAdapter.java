/*
 * Binds LenticularPreviewFrame items to thumbnail rows of a list widget and reuses rows through a
 * ViewHolder stored in the view tag. Filled frames show their bitmap and hide the number, and
 * empty ones show a shared background with the one-based number. Taps and long presses report the
 * frame's index to the callback, which must be set before any click. One-shot animation flags on
 * each frame are cleared once used, so rebinding the same frame does not replay them.
 */
package com.amazon.camera.lenticular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amazon.camera.common.R;
import com.amazon.camera.ui.RotateImageView;

import java.util.List;

public class LenticularPreviewFrameAdapter extends ArrayAdapter<LenticularPreviewFrame> {

    LenticularPreviewFrame.LenticularPreviewSelectedCallback mLenticularCallback;
    /**
     * Decoded once per adapter and shared by every empty slot.
     */
    private final Bitmap mBlankFrameBackground = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lent_bg);

    public LenticularPreviewFrameAdapter(Context context, int resource, List<LenticularPreviewFrame> objects) {
        super(context, resource, objects);
    }

    public void setLenticularCallback(LenticularPreviewFrame.LenticularPreviewSelectedCallback callback) {
        mLenticularCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LenticularPreviewFrame frame = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the holder keeps the two child views in the tag so
            // recycled rows skip the lookups.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lenticular_preview_frame, null);

            holder.image = (RotateImageView) convertView.findViewById(R.id.lenticular_thumb);
            holder.num = (TextView) convertView.findViewById(R.id.lenticular_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int orientation = frame.getOrientation();
        // The label is one-based: index 0 shows "1".
        String indexToText = String.format("%d", (frame.mIndex + 1));

        holder.num.setText(indexToText);
        if (frame.mThumbnail != null) {
            holder.image.setBitmap(frame.mThumbnail, frame.mShouldAnimate);
            // Cleared after use, so later rebinds of the same frame, for example on scroll, set
            // the bitmap without animating.
            frame.mShouldAnimate = false;
            holder.num.setVisibility(View.GONE);
            holder.image.setOrientation(orientation, frame.shouldOrientationAnimate());
            // Keeps the orientation but drops the animate flag, so only the first bind after
            // setOrientation(..., true) animates.
            frame.setOrientation(orientation, false);

            convertView.setContentDescription(getContext().getResources().getString(R.string.accessibility_lenticular_thumbnail, indexToText));
        } else {
            holder.image.setBitmap(mBlankFrameBackground, false);
            convertView.setContentDescription(getContext().getResources().getString(R.string.accessibility_lenticular_blank_thumbnail, indexToText));
            holder.num.setVisibility(View.VISIBLE);
            holder.image.setOrientation(orientation, false);
        }

        // The number is rotated by the negative orientation; for example, 90 gives -90.
        holder.num.setRotation(-orientation);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLenticularCallback.previewFrameSelected(frame.mIndex);

            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                mLenticularCallback.setOverlayFrame(frame.mIndex);
                return true;
            }
        });

        // Fades in once per frame object, because new frames start with the flag set and it is
        // cleared here.
        if (frame.mShouldFadeIn) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fadein_background);
            convertView.startAnimation(animation);
            frame.mShouldFadeIn = false;
        }

        return convertView;
    }

    private static class ViewHolder {
        RotateImageView image;
        TextView num;
    }
}
