/*
 * Pages through the shared MediaList with one PreviewFragment per position, each built from its
 * index, the metrics and the mute manager. Created fragments are remembered in a SparseArray so
 * getFragment can return the live page. destroyItem drops the entry when the pager releases the
 * page, so getFragment returns null for pages not currently held.
 */
package com.amazon.missioncontrol.poc.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.amazon.camera.settings.CameraMuteManager;
import com.amazon.missioncontrol.poc.fragments.PreviewFragment;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

public class ImagePreviewAdapter extends FragmentStatePagerAdapter {

    private final MediaList mMediaList;
    private final CameraMuteManager mCameraMuteManager;
    private final SparseArray<PreviewFragment> mFragments = new SparseArray<PreviewFragment>();
    private final MissionControlMetrics mMetrics;

    public ImagePreviewAdapter(Context context, FragmentManager fm, MissionControlMetrics metrics,
                               CameraMuteManager cameraMuteManager) {
        super(fm);
        mMetrics = metrics;
        mCameraMuteManager = cameraMuteManager;
        mMediaList = MediaList.getInstance(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragments.remove(position);
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    public PreviewFragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        PreviewFragment previewFragment = PreviewFragment.newInstance(position, mMetrics, mCameraMuteManager);
        // Recorded here so getFragment can reach the page the pager is about to add.
        mFragments.put(position, previewFragment);
        return previewFragment;
    }

    /**
     * Looks the given object up in the media list. A missing object yields POSITION_NONE, which
     * makes the pager remove and recreate that page after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = mMediaList.indexOf(object);
        return (index < 0 ? POSITION_NONE : index);
    }

    public MediaObjectInterface getMediaObject(int position) {
        return mMediaList.get(position);
    }

}
