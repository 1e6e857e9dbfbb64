/*
 * Adds, replaces, shows and hides a fragment by building a fragment transaction, passing it to the
 * setCustomAnimations hook and committing it in one step. The added and visible state comes from
 * the framework's isAdded and isVisible. onAdd and onReplace get the fragment manager by casting
 * the ActivityInterface to Activity. onHide and onShow use the activity the fragment is attached
 * to. The animation hook is skipped only when onShow is called without animation.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.amazon.missioncontrol.poc.interfaces.ActivityInterface;
import com.amazon.missioncontrol.poc.interfaces.FragmentInterface;

public class BaseMCFragment extends Fragment implements FragmentInterface {
    
    /**
     * Resource id that subclasses use to find their layout; DetailFragment stores a ViewStub id
     * here.
     */
    protected int mLayoutToInflate;
    
	@Override
	public boolean added() {
	    return isAdded();
	}
	
	@Override
	public String getFragmentTag() {
		return super.getTag();
	}
	
	@Override
	public void onAdd(ActivityInterface activityInterface, String FragmentTag) {
		// The cast throws ClassCastException if the ActivityInterface passed in is not an
		// Activity.
		FragmentTransaction fragmentTrans = ((Activity) activityInterface)
				.getFragmentManager().beginTransaction();
		setCustomAnimations(activityInterface, fragmentTrans);
		fragmentTrans.add(this, FragmentTag);
		fragmentTrans.commit();
	}

    @Override
    public void onHide(ActivityInterface activityInterface, boolean shouldAnimate) {
        // Skipped while detached, since there is no activity whose fragment manager could commit
        // the hide.
        if(getActivity() != null) {
            final FragmentTransaction fragmentTrans = getActivity().getFragmentManager().beginTransaction();
            setCustomAnimations(activityInterface, fragmentTrans);
            fragmentTrans.hide(this);
            fragmentTrans.commit();
        }
    }

    @Override
    public void onReplace(ActivityInterface activityInterface, String FragmentTag) {
        final FragmentTransaction fragmentTrans = ((Activity)activityInterface).getFragmentManager().beginTransaction();
        setCustomAnimations(activityInterface, fragmentTrans);
        // The container view is chosen by the activity from the tag, so each tag can land in its
        // own container.
        fragmentTrans.replace(activityInterface.getContainerViewId(FragmentTag), this, FragmentTag);
        fragmentTrans.commit();
    }
    
    @Override
    public void onShow(ActivityInterface activityInterface, boolean animate) {
        final FragmentTransaction fragmentTrans = getActivity().getFragmentManager().beginTransaction();
        if (animate) {
            setCustomAnimations(activityInterface, fragmentTrans);
        }
        fragmentTrans.show(this);
        fragmentTrans.commit();
    }

    @Override
	public void setCustomAnimations(ActivityInterface activityInterface, FragmentTransaction transaction) {
		// Hook for animations on fragment changes; subclasses may override it
		// to add animations specific to that fragment.
	}
    
    @Override
    public boolean visible() {
        return isVisible();
    }
}
