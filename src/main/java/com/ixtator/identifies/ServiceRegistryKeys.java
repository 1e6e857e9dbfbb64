/*
 * Class constants used as lookup keys into the service registry, so callers share one key per
 * service type.
 */
package com.ixtator.identifies;

import com.amazon.camera.CameraOpener;
import com.dp.framework.session.Session;
import com.dp.framework.session.SessionFactory;
import com.ixtator.identifies.data.LocationDataManager;
import com.ixtator.identifies.metrics.MetricsManager;

public class ServiceRegistryKeys 
{
	public static final Class<MetricsManager> METRICS_MANAGER = MetricsManager.class;
	public static final Class<LocationDataManager> LOCATION_DATA_MANAGER = LocationDataManager.class;
	public static final Class<SessionFactory> SESSION_FACTORY = SessionFactory.class;
	/**
	 * Raw Session class key, so it names whichever single Session is stored, whatever its entity
	 * type.
	 */
	public static final Class<Session> METRIC_SESSION = Session.class;
	public static final Class<CameraOpener> CAMERA_OPENER = CameraOpener.class;
}
