/*
 * Lenticular first-run delegate that never shows a bumper: the visibility check always returns
 * false and every other call does nothing.
 */
package com.amazon.camera.lenticular;

/**
 * No-op delegate for lenticular first run experience
 */
public class NoOpLenticularFirstRunDelegate implements LenticularFirstRunDelegate
{

    @Override
    public boolean firstRunBumperVisible()
    {
        return false;
    }

    @Override
    public void setBumperCallback(LenticularFirstRunBumperCallback bumperCallback)
    {

    }

    @Override
    public void setOrientation(int orientation, boolean animate)
    {

    }

    @Override
    public void displayNextDisclosureWindow(int count)
    {

    }

    @Override
    public void cancelFirstRunBumper()
    {

    }
}
