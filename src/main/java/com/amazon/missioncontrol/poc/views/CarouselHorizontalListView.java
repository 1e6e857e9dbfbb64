/*
 * Scrolls this horizontal carousel to a given media item, either centring it or just bringing it
 * on screen. Both methods find the item by scanning the adapter in order with equals and stop at
 * the first match. An absent item causes no scroll.
 */
package com.amazon.missioncontrol.poc.views;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.camera.R;
import com.amazon.camera.ui.AmazonStyledHListView;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

public class CarouselHorizontalListView extends AmazonStyledHListView
{
    public CarouselHorizontalListView( final Context context, final AttributeSet attributeSet )
    {
        super( context, attributeSet );
    }

    public void centerMediaObject( MediaObjectInterface mediaObject )
    {
        // The first matching check picks the width, so a portrait item gets the portrait width
        // even if it is also a video. Extra-wide images use the video width.
        int width;
        if( mediaObject.isPortrait() )
        {
            width = getContext().getResources().getDimensionPixelSize( R.dimen.carousel_portrait_width );
        }
        else if( mediaObject.isLandscapePanorama() )
        {
            width = getContext().getResources().getDimensionPixelSize( R.dimen.carousel_panorama_width );
        }
        else if( mediaObject.isExtraWideImage() )
        {
            width = getContext().getResources().getDimensionPixelSize( R.dimen.carousel_video_width );
        }
        else if( mediaObject instanceof VideoInterface )
        {
            width = getContext().getResources().getDimensionPixelSize( R.dimen.carousel_video_width );
        }
        else
        {
            width = getContext().getResources().getDimensionPixelSize( R.dimen.carousel_photo_width );
        }
        // Left inset that centres the item: a 1080 px list and a 600 px item give (1080 - 600) / 2
        // = 240. An item wider than the list gives a negative inset.
        int offset = (getWidth() - width)/2;

        for( int currentPosition=0; currentPosition < getAdapter().getCount(); currentPosition++ )
        {
            if( mediaObject.equals(getAdapter().getItem(currentPosition)) )
            {
                smoothScrollToPositionFromLeft( currentPosition, offset);
                break;
            }
        }
    }

    public void ensureVisible(MediaObjectInterface mediaObject )
    {
        for( int currentPosition=0; currentPosition < getAdapter().getCount(); currentPosition++ )
        {
            if( mediaObject.equals(getAdapter().getItem(currentPosition)) )
            {
                smoothScrollToPosition(currentPosition);
                break;
            }
        }
    }
}
