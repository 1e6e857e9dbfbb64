/*
 * Keeps a running total of rotation about each axis by integrating gyroscope readings over time.
 * startListening registers for the default gyroscope. Each event then adds rate times elapsed time
 * to the last GyroTilt. stopListening unregisters and drops the total, so the next session starts
 * from zero. Callers read snapshots with getLatestGyroTilt and compare two of them with getDelta.
 */
package com.amazon.sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.amazon.camera.utils.ArgumentValidationUtils;

public class GyroEventListener extends CameraGyroEventListener
{
	private static final float NS2S = 1.0f / 1000000000.0f; // conversion from nanoseconds to seconds
	private final SensorManager mSensorManager;
	private Sensor mGyroSensor;
	protected GyroTilt mLatestGyroTilt;

	public GyroEventListener( final SensorManager sensorManager )
	{
		ArgumentValidationUtils.validateNullArg( sensorManager, "sensorManager", GyroEventListener.class );
		this.mSensorManager = sensorManager;
	}

	@Override
	public void onGyroChanged( final long timestamp, final float[] values )
	{
		if( null != mLatestGyroTilt )
		{
			// Elapsed seconds since the previous reading. Event timestamps are in nanoseconds, so
			// readings 20,000,000 ns apart give 0.02 s.
			final float dT = ( timestamp - mLatestGyroTilt.getTimestamp() ) * NS2S;

			// dTheta = gyroscope measurement * delta time
			final float axisX = mLatestGyroTilt.getAxisX() + ( values[ 0 ] * dT );
			final float axisY = mLatestGyroTilt.getAxisY() + ( values[ 1 ] * dT );
			final float axisZ = mLatestGyroTilt.getAxisZ() + ( values[ 2 ] * dT );

			// Each event builds a new immutable snapshot rather than changing the old one, so a
			// tilt handed out earlier keeps its values. Example: previous x 0.10, values[0] 1.5
			// and dT 0.02 give x 0.13.
			mLatestGyroTilt = new GyroTilt( timestamp, axisX, axisY, axisZ );
		}
		else
		{
			// The first event only sets the time baseline, because there is no earlier timestamp
			// to measure dT from, so all axes start at zero.
			mLatestGyroTilt = new GyroTilt( timestamp, 0.0f, 0.0f, 0.0f );
		}
	}

	public GyroTilt getLatestGyroTilt()
	{
		// Before any event, or after stopListening, callers get an all-zero tilt with timestamp 0
		// instead of null.
		return (null != mLatestGyroTilt) ? mLatestGyroTilt : new GyroTilt( 0L, 0f, 0f, 0f );
	}

	public void startListening()
	{
		mGyroSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_GYROSCOPE );
		mSensorManager.registerListener( this, mGyroSensor, SensorManager.SENSOR_DELAY_UI );
	}

	public void stopListening()
	{
		if( mSensorManager != null )
		{
			mSensorManager.unregisterListener( this, mGyroSensor );
			mGyroSensor = null;
		}
		mLatestGyroTilt = null;
	}


	/**
	 * Immutable value object to represent gyro sensor position and change in angle in x, y, and z
	 */
	public static final class GyroTilt
	{
		private final long mTimestamp;

		private final float mAxisX;

		private final float mAxisY;

		private final float mAxisZ;

		public GyroTilt( final long timestamp, final float axisX, final float axisY, final float axisZ )
		{
			mTimestamp = timestamp;
			mAxisX = axisX;
			mAxisY = axisY;
			mAxisZ = axisZ;
		}

		long getTimestamp()
		{
			return mTimestamp;
		}

		public float getAxisX()
		{
			return mAxisX;
		}

		public float getAxisY()
		{
			return mAxisY;
		}

		public float getAxisZ()
		{
			return mAxisZ;
		}

		@Override
		public String toString()
		{
			return String.format(
				"%s {t:%s, x:%s, y:%s, z:%s}",
				getClass().getSimpleName(),
				mTimestamp, mAxisX, mAxisY, mAxisZ );
		}

		@Override
		public boolean equals( Object obj )
		{
			if( !(obj instanceof GyroTilt) || null == obj )
			{
				return false;
			}

			final GyroTilt otherState = ( GyroTilt ) obj;
			return otherState.mTimestamp == mTimestamp
				&& otherState.mAxisX     == mAxisX
				&& otherState.mAxisY     == mAxisY
				&& otherState.mAxisZ     == mAxisZ;
		}

		@Override
		public int hashCode()
		{
			int result = 17;
			result = 31 * result + ( (int) (mTimestamp ^ (mTimestamp >>> 32) ));
			result = 31 * result + Float.floatToIntBits( mAxisX );
			result = 31 * result + Float.floatToIntBits( mAxisY );
			result = 31 * result + Float.floatToIntBits( mAxisZ );
			return result;
		}

		public GyroTilt getDelta( GyroTilt initialGyroState )
		{
			// Subtracts field by field: a snapshot at x 0.13 minus a baseline at x 0.10 gives x
			// 0.03. A null baseline returns this snapshot unchanged.
			return (null != initialGyroState) ?
				new GyroTilt(
					mTimestamp - initialGyroState.mTimestamp,
					mAxisX - initialGyroState.mAxisX,
					mAxisY - initialGyroState.mAxisY,
					mAxisZ - initialGyroState.mAxisZ ) :
				this;
		}
	}
}
