/*
 * Common lifecycle for fragments that the activity adds, replaces, shows or hides by tag through
 * an ActivityInterface.
 */
package com.amazon.missioncontrol.poc.interfaces;

import android.app.FragmentTransaction;

public interface FragmentInterface {
	String getFragmentTag();
	void onAdd(ActivityInterface parentActivity, String tag);
	void onReplace(ActivityInterface parentActivity, String tag);
	/**
	 * Both hide and show take a flag that chooses between a full and a partial transition.
	 */
	void onHide(ActivityInterface activity, boolean full);
	void onShow(ActivityInterface activity, boolean full);
	boolean visible();
	boolean added();
	void setCustomAnimations(ActivityInterface activity, FragmentTransaction transaction);
}
