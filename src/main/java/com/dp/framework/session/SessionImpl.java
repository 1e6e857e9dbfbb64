package com.dp.framework.session;

import android.util.Log;

/**
 * DP framework implementation of Session.
 *
 * @param <T> a type extending SessionEntity.
 */
public class SessionImpl<T extends SessionEntity> implements Session<T>
{
	private final String TAG = SessionImpl.class.getSimpleName();

	private final String mIdentifier;
	protected final T mData;
	private boolean mIsReady;
	private SessionStatusNotification mSessionStatusNotification;
	private long mSessionStart;
	private long mSessionEntityLastObservableAccess;

	/**
	 * Constructor.
	 *
	 * @param identifier is a non-null, non-empty string that uniquely identifies the session.
	 * @param data       is the entity that will be protected by this session and shared among listeners.
	 */
	public SessionImpl( String identifier, T data )
	{
		mIdentifier = identifier;
		mData = data;
		mIsReady = false;
		mSessionStatusNotification = null;
		mSessionStart = System.currentTimeMillis();
		mSessionEntityLastObservableAccess = 0L;
	}

	/**
	 * Registers interface to perform notifications of session status.
	 *
	 * @param sessionStatusNotification is the interface by which the session will perform status notifications.
	 * @throws IllegalStateException when the session has already been given an interface to perform status notifications.
	 */
	@Override
	public void setSessionStatusNotification( SessionStatusNotification sessionStatusNotification )
		throws IllegalStateException
	{
		// Only one notifier is held. Replacing a non-null one with another non-null one throws.
		// Passing null clears it so a new one can be set.
		if( mSessionStatusNotification != null && sessionStatusNotification != null )
		{
			throw new IllegalStateException( "I am already tracking a SessionStatusNotification" );
		}
		mSessionStatusNotification = sessionStatusNotification;
	}

	public void setSessionStartTime( long sessionStartTime )
	{
		mSessionStart = sessionStartTime;
	}

	public void setSessionEntityLastObservableAccessTime( long sessionEntityLastObservableAccessTime )
	{
		mSessionEntityLastObservableAccess = sessionEntityLastObservableAccessTime;
	}

	/**
	 * Notifies only when set to true, and again each time it is set to true. Setting false is
	 * silent.
	 */
	public void setIsReadyForUse( boolean value )
	{
		mIsReady = value;
		if( mIsReady && mSessionStatusNotification != null )
		{
			Log.d( TAG, "setIsReadyForUse: going to perform notification isReady; mIdentifier = " + mIdentifier );
			mSessionStatusNotification.notifySessionIsReady();
			Log.d( TAG, "setIsReadyForUse: back from performing notification of isReady; mIdentifier = " + mIdentifier );
		}
	}

	@Override
	public boolean isReadyForUse()
	{
		return mIsReady;
	}

	@Override
	public T getSessionEntity()
	{
		// The entity is withheld as null until the session is ready.
		T value = mIsReady ? mData : null;
		if( mIsReady )
		{
			Log.i( TAG, String.format( "getSessionEntity: returning the data; mIdentifier = %s, mData = %s", mIdentifier, mData ) );
			if( mSessionStatusNotification != null )
			{
				// The access time is recorded only when a notifier is registered. Otherwise it
				// keeps its previous value.
				mSessionEntityLastObservableAccess = System.currentTimeMillis();
				Log.d( TAG, "getSessionEntity: going to perform notification of access; mIdentifier = " + mIdentifier );
				mSessionStatusNotification.notifySessionAccessed();
				Log.d( TAG, "getSessionEntity: back from performing notification of access; mIdentifier = " + mIdentifier );
			}
		}
		return value;
	}

	@Override
	public String getIdentifier()
	{
		return mIdentifier;
	}

	@Override
	public long getSessionStartTime()
	{
		return mSessionStart;
	}

	@Override
	public long getSessionEntityLastObservableAccessTime()
	{
		return mSessionEntityLastObservableAccess;
	}

	@Override
	public void resetSession()
	{
		// Resetting marks the session ready without notifying, unlike setIsReadyForUse(true). This
		// needs mData to be non-null.
		mIsReady = true;
		mSessionStart = System.currentTimeMillis();
		mSessionEntityLastObservableAccess = 0L;
		mData.resetSessionEntityState();
	}
}
