/*
 * Holds one service object per class key and lets threads block until the whole registry, or one
 * particular service, is ready. ConfigModule instances fill it in during init. Readiness is
 * signalled through CountDownLatch objects: one for the registry as a whole, released at the end
 * of init, and one per class, created lazily by whichever of a waiter or add gets there first.
 * clear releases every latch and resets the state so init can run again.
 */
package com.ixtator.identifies;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstractServiceRegistry
{
	public static final String TAG = "ServiceRegistry";
	private Map<Class<?>, Object> mClassToService = new ConcurrentHashMap<Class<?>, Object>();
	/**
	 * One-shot latch per class key. putIfAbsent makes waiters and add share the same latch
	 * whatever order they run in.
	 */
	private ConcurrentMap<Class<?>,CountDownLatch> mClassToInitializedLatch = new ConcurrentHashMap<Class<?>,CountDownLatch>();
	private volatile boolean mInitialized = false;
	private CountDownLatch mInitializeLatch = new CountDownLatch( 1 );

	public synchronized void init( Context context, ConfigModule ... modules )
	{
		// init runs once until clear resets the flag. Because init is synchronized, two concurrent
		// callers cannot both run the modules.
		if( mInitialized )
		{
			throw new ConfigException( "Registry has already been initialized" );
		}

	    Log.v( TAG, "Initializing Registry: " + this.toString() + "..." );
        final long startTime = SystemClock.elapsedRealtime();

		if( !mClassToService.isEmpty() )
		{
			// A previous init did not complete; clear the old registry and start over.
			Log.w( TAG, "Registry was only partially initialized on previous boot. Clearing." );
			mClassToService.clear();
		}

		if( modules != null )
		{
			for( ConfigModule m : modules )
			{
			    final String moduleName = m.getClass().getSimpleName();
		        final long moduleStartTime = SystemClock.elapsedRealtime();

			    Log.v( TAG, "Initializing ConfigModule: " + moduleName + "..." );
				// Modules run in array order and each one calls back into add, so a module can get
				// services that earlier modules already added.
				m.configure( context, this );
			    Log.v( TAG, "   ... initialization complete for ConfigModule: " + moduleName + ". Init time: " + (SystemClock.elapsedRealtime() - moduleStartTime) + "(ms)" );
			}
		}

		// Allow anyone waiting on us to be initialized to continue.
		mInitializeLatch.countDown();
		mInitialized = true;

        Log.v( TAG, "Registry initialization complete. Total time: " + (SystemClock.elapsedRealtime() - startTime) + "(ms)" );
	}

	public boolean isInitialized()
	{
		return mInitialized;
	}

	public void waitForInitialized() throws InterruptedException
	{
        final long startTime = SystemClock.elapsedRealtime();
        Log.v( TAG, "Waiting for Registry init complete." );
		mInitializeLatch.await();
        Log.v( TAG, "   ... Registry is initialized. Waited " + (SystemClock.elapsedRealtime() - startTime) + " (ms)" );
	}

	public void waitForInitialized( Class<?> clazz )
	{
        final long startTime = SystemClock.elapsedRealtime();
	    Log.v( TAG, "Waiting for Service: " + clazz.toString() );

		final ConcurrentMap<Class<?>,CountDownLatch> latches = mClassToInitializedLatch;
		latches.putIfAbsent( clazz, new CountDownLatch( 1 ) );
		try
		{
			// Blocks with no timeout until add stores this class, or until clear releases the
			// latch; in the second case the service may still be absent.
			latches.get( clazz ).await();
		}
		catch( InterruptedException e )
		{
			throw new ConfigException( "Thread interrupted while waiting for init", e );
		}
		
        Log.v( TAG, "   ... service is initialized: " + clazz.toString() + ". Waited " + (SystemClock.elapsedRealtime() - startTime) + " (ms)" );
	}
	
	public void waitForInitialized( Class<?> clazz, long timeoutMilliseconds )
	{
        final long startTime = SystemClock.elapsedRealtime();
	    Log.v( TAG, "Waiting for Service: " + clazz.toString() + " for up to " + timeoutMilliseconds + " ms." );

		final ConcurrentMap<Class<?>,CountDownLatch> latches = mClassToInitializedLatch;
		latches.putIfAbsent( clazz, new CountDownLatch( 1 ) );
		try
		{
			// A timeout returns normally without throwing, so has() is how a caller learns whether
			// the service arrived.
			latches.get( clazz ).await( timeoutMilliseconds, TimeUnit.MILLISECONDS );
		}
		catch( InterruptedException e )
		{
			throw new ConfigException( "Thread interrupted while waiting for init", e );
		}
		
        Log.v( TAG, "   ... service is initialized: " + clazz.toString() + ". Waited " + (SystemClock.elapsedRealtime() - startTime) + " (ms)" );
	}


	@SuppressWarnings("unchecked")
	public <T> T get( Class<T> clazz )
	{
		// The unchecked cast holds because add only stores a service under a key that its type
		// extends.
		T service = (T)mClassToService.get( clazz );
		if( service == null )
		{
			throw new ConfigException( "No Service registered for key: " + clazz.getName() );
		}
		return service;
	}

	public <T> boolean has( Class<T> clazz )
	{
		return mClassToService.get( clazz ) != null;
	}

	public <T,S extends T> void add( Class<T> clazz, S service )
	{
		add( clazz, service, false );
	}

	public <T,S extends T> void add( Class<T> clazz, S service, boolean allowReplace )
	{
		if( clazz == null || service == null )
		{
			throw new IllegalArgumentException( "cannot store null service" );
		}

		Log.v( TAG, "Adding Service: " + clazz.toString() );
		
		// With allowReplace false, a second add for the same key throws. With true, the service is
		// swapped and the latch, already at zero, is counted down again with no further effect.
		if( !allowReplace && mClassToService.containsKey( clazz ) )
		{
			throw new ConfigException( "Service already keyed against " + clazz );
		}

		mClassToService.put( clazz, service );
		// Allow anyone waiting on this service to be initialized to continue.
		final ConcurrentMap<Class<?>,CountDownLatch> latches = mClassToInitializedLatch;
		latches.putIfAbsent( clazz, new CountDownLatch( 1 ) );
		latches.get( clazz ).countDown();
	}

	public synchronized void clear()
	{
		mClassToService.clear();
		
		// Allow anyone waiting on us to be initialized to continue.
		ConcurrentMap<Class<?>,CountDownLatch> oldIntializedMap = mClassToInitializedLatch;
		// A fresh map is swapped in before the old latches are released, so waiters that arrive
		// after clear block on new latches until the next add.
		mClassToInitializedLatch = new ConcurrentHashMap<Class<?>,CountDownLatch>();
		for( CountDownLatch latch : oldIntializedMap.values() )
		{
			latch.countDown();
		}
		
		// Releases anyone waiting on the previous init, then installs a new unreleased latch for
		// the next one.
		mInitializeLatch.countDown();
		mInitializeLatch = new CountDownLatch( 1 );
		mInitialized = false;
	}
}
