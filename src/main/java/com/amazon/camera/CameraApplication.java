package com.amazon.camera;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.camera.config.CameraConfig;
import com.amazon.camera.config.CommonCameraActivityConfig;
import com.amazon.client.metrics.MetricEvent;
import com.ixtator.identifies.ConfigModule;
import com.ixtator.identifies.MutableServiceRegistryHelper;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.ServiceRegistryKeys;
import com.ixtator.identifies.metrics.MetricsManager;
import com.ixtator.identifies.metrics.MetricsManagerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper class for common functionality needed by derived devices.
 */
public class CameraApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = CameraApplication.class.getName();
	
	/**
	 * True while a registry load is scheduled or running; cleared after registry.init returns, or
	 * at once when the registry is already initialized. It keeps onActivityCreated and repeated
	 * calls from starting a second load.
	 */
	private final AtomicBoolean mInitializing = new AtomicBoolean(false);

	/**
	 * Set when a reinitialize is asked for while a load is running; the background task then
	 * reloads once its load is done.
	 */
	private final AtomicBoolean mReloadRequested = new AtomicBoolean(false);
    
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        Util.initialize(this);
        initializeServiceRegistry();
    }

    @Override
    public void onTerminate() {
    	Util.shutdown(this);
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
    public void onLowMemory() {
    	Log.i(TAG, "onLowMemory");
    	super.onLowMemory();
    }
    
    @Override
    public void onTrimMemory(int level) {
    	Log.i(TAG, "onTrimMemory: level = " + level);
    	super.onTrimMemory(level);
    }
    
    @Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    	Log.v(TAG, "onActivityCreated");

      	// If we have not already started, let's do it.
		if (!this.mInitializing.get() && !ServiceRegistry.isRegistryInitialized()) {
			this.initializeServiceRegistry();
        }
	}	

	@Override
	public void onActivityStarted(Activity activity) {//No-op
	}

	@Override
	public void onActivityResumed(Activity activity) {//No-op
	}

	@Override
	public void onActivityPaused(Activity activity) {//No-op
	}

	@Override
	public void onActivityStopped(Activity activity) {//No-op
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {//No-op
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {//No-op		
	}
	
	public synchronized void reinitializeServiceRegistry() {
		ServiceRegistry registry = MutableServiceRegistryHelper.getMutableRegistry();
		// Clearing happens before the initialization check, so initializeServiceRegistry sees an
		// uninitialized registry. If a load is still in flight, the reload is left to that task.
		if (this.mInitializing.get()) {
			this.mReloadRequested.set(true);
			return;
		}
		registry.clear();
		initializeServiceRegistry();
	}
	
	public synchronized void initializeServiceRegistry() {
		if (!this.mInitializing.compareAndSet(false, true)) {
			return;
		}
		
		// Taken before scheduling, so the recorded time includes the wait in the thread pool as
		// well as registry.init.
		final long registryInitStartTime = android.os.SystemClock.elapsedRealtime();
		
		final ServiceRegistry registry = MutableServiceRegistryHelper.getMutableRegistry();
		// An already initialized registry means nothing is scheduled and no timer is recorded.
		if(registry.isInitialized()) {
			this.mInitializing.set(false);
			return;
		}	
		
		// Asynchronously load static service registry.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Initialize static service registry.
				Log.v(TAG, "Initialize the registry.");
				registry.init(CameraApplication.this,
							  getConfigModules());
		    	// Cleared before the metrics lookup, so a later initialize call can proceed even
		    	// if the metrics steps below throw.
		    	final boolean reload;
		    	synchronized (CameraApplication.this) {
		    		mInitializing.set(false);
		    		reload = mReloadRequested.getAndSet(false);
		    	}
		    	if (reload) {
		    		reinitializeServiceRegistry();
		    		return;
		    	}
				
				// This relies on the registry just initialized to supply METRICS_MANAGER.
				MetricsManager metricsManager = ServiceRegistry.getService(ServiceRegistryKeys.METRICS_MANAGER);
				MetricEvent metricEvent = metricsManager.getSessionMetricEvent();
				
				metricEvent.addTimer(
						"service_registry_init_time", android.os.SystemClock.elapsedRealtime() - registryInitStartTime);
				
				Log.v(TAG, "END: Asynchronous initialization.");
			}
		});
	}

	/**
	 * Gets a set of {@link ConfigModule} to be used by this application.
	 * @return the config modules used to initialize the service registry
	 */
	protected ConfigModule[] getConfigModules() {
		// Subclasses override this to supply their own modules.
		return new ConfigModule[] {
			new CommonCameraActivityConfig("Camera", MetricsManagerImpl.MetricsManagerImplFactory.getInstance()),
			new CameraConfig()
		};
	}
}
