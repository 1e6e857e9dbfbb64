/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (the support-v13 library, which
 * no registry serves), written from its caller ImagePreviewAdapter on top of support-v4's
 * PagerAdapter. Each page is an android.app.Fragment from getItem. A page that leaves the pager is
 * removed from the FragmentManager and only its saved state is kept, so that the fragment made
 * for that position again starts from it. The changes of one pager update run in one transaction.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATE_POSITIONS = "statePositions";
    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT = "fragment";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private final SparseArray<Fragment.SavedState> mSavedStates = new SparseArray<Fragment.SavedState>();
    private Fragment mPrimaryItem;

    public FragmentStatePagerAdapter(final FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** A new fragment for the page at position. */
    public abstract Fragment getItem(int position);

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        return mTransaction;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        fragment = getItem(position);
        final Fragment.SavedState state = mSavedStates.get(position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(position, fragment);
        // No container without an id is caught here, since startUpdate is not overridden; the
        // support library's startUpdate throws IllegalStateException for a ViewPager with no view
        // id.
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment.isAdded()) {
            mSavedStates.put(position, mFragmentManager.saveFragmentInstanceState(fragment));
        } else {
            mSavedStates.remove(position);
        }
        if (mFragments.get(position) == fragment) {
            mFragments.remove(position);
        }
        transaction().remove(fragment);
        if (fragment == mPrimaryItem) {
            mPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment == mPrimaryItem) {
            return;
        }
        if (mPrimaryItem != null) {
            mPrimaryItem.setMenuVisibility(false);
            mPrimaryItem.setUserVisibleHint(false);
        }
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        mPrimaryItem = fragment;
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // A Bundle is returned even when no page has saved state and no fragment is added; the
        // support library's class returns null in that case.
        final Bundle state = new Bundle();
        final int[] positions = new int[mSavedStates.size()];
        final Fragment.SavedState[] states = new Fragment.SavedState[mSavedStates.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = mSavedStates.keyAt(i);
            states[i] = mSavedStates.valueAt(i);
        }
        state.putIntArray(KEY_STATE_POSITIONS, positions);
        state.putParcelableArray(KEY_STATES, states);
        for (int i = 0; i < mFragments.size(); i++) {
            final Fragment fragment = mFragments.valueAt(i);
            if (fragment.isAdded()) {
                mFragmentManager.putFragment(state, KEY_FRAGMENT + mFragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        if (state == null) {
            return;
        }
        final Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedStates.clear();
        mFragments.clear();
        final int[] positions = bundle.getIntArray(KEY_STATE_POSITIONS);
        final Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (positions != null && states != null) {
            for (int i = 0; i < positions.length; i++) {
                mSavedStates.put(positions[i], (Fragment.SavedState) states[i]);
            }
        }
        for (final String key : bundle.keySet()) {
            if (key.startsWith(KEY_FRAGMENT)) {
                final Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    mFragments.put(Integer.parseInt(key.substring(KEY_FRAGMENT.length())), fragment);
                }
            }
        }
    }
}
