/*
 * Holds the string constants that name metric events and their data point keys, grouped in one
 * nested class per metric: camera transition, session and resource utilization. Each group pairs a
 * METRIC_NAME, used as the event source, with the keys of the data points recorded under it.
 */
package com.ixtator.identifies.metrics;

/**
 * Constants for metric event names, sources and class names.
 */
public class MetricNames {
	public static final String PROGRAM_NAME = "Camera";

    /** Constants related to camera transition time */
    public static class CameraTransitionMetrics {
        public static final String METRIC_NAME = "CameraTransition";
        public static final String STABLE_METRIC_NAME = "StabilizedCameraTransition";
        public static final String CAMERA_ID_TRANSITION_TIME = "camera_id_transition_time";
        public static final String MODE_TRANSITION_TIME = "mode_transition_time";
        
        /**
         * A private constructor keeps this constant holder from being instantiated or subclassed
         * outside this class.
         */
        private CameraTransitionMetrics() {}
    }
	
	/**
	 * Constants for session class related events
	 */
	public static class SessionMetrics {
        public static final String METRIC_NAME = "Session";

        public static final String START_TIME = "start_time";
        public static final String APP_DURATION = "app_duration";
        public static final String ACTIVITY_STARTUP_TIME = "activity_startup_time";
        public static final String CAMERA_OPEN_TIME = "camera_open_time";
        public static final String START_PREVIEW_TIME = "start_preview_time";
        /**
         * Both prefixes end with an underscore, so any key built by appending a suffix to them
         * keeps a separator before it.
         */
        public static final String PREFIX_STDEV_RENDER_FRAME_TIME = "stdev_render_frame_time_";
        public static final String PREFIX_AVERAGE_RENDER_FRAME_TIME = "average_render_frame_time_";
        public static final String ACTIVITY_CREATE_TIME = "activity_create_time";
        public static final String SERVICE_REGISTRY_INIT_TIME = "service_registry_init_time";

		/**
		 * Unlike CameraTransitionMetrics, this constructor is protected, so subclasses may still
		 * be created.
		 */
		protected SessionMetrics() {}
	}

	/**
	 * Constants for resource util class
	 */
	public static class ResourceUtilMetrics {
		
		public static final String METRIC_NAME = "ResourceUtilization";
		
		public static final String CPU_USAGE = "cpu_usage";
		public static final String MEMORY_ALLOCATED = "memory_allocated";
		public static final String MEMORY_USAGE_PERC = "memory_usage_perc";
		public static final String THREAD_COUNT = "thread_count";
		
		protected ResourceUtilMetrics() { }
	}
}
