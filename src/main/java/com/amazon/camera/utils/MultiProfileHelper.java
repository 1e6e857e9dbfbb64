package com.amazon.camera.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.amazon.android.os.MultipleProfileHelper;

/**
 * A wrapper of MultipleProfileHelper to make it testable
 *
 */
public interface MultiProfileHelper {
  /**
   * Start an activity in another profile
   *
   * @param context the context to start the activity in.
   * @param intent the intent for the activity. The package manager will consult this for the activity to use
   * @param profileId the profile to launch this activity on.
   */
  void startActivityForProfile(Context context, Intent intent, int profileId);

  /**
   * Send broadcast to another profile.
   *
   * @param context the context to send the profile from
   * @param intent the intent to send to another profile
   * @param userId the profile to send the intent to
   * @param receiverPermission (Optional) permission passed along with the broadcast
   */
  void sendBroadcastToProfile(Context context, Intent intent, int userId, String receiverPermission);

  /**
   * Get my profile id
   *
   * @return my profile id
   */
  int getMyProfileId();

  /**
   * Get the string value of key in Settings.System of the profileId
   *
   * @param cr the content resolver
   * @param name name of the key
   * @param profileId the profileId to lookup
   *
   * @return the string value of the key
   */
  String getStringForProfile(ContentResolver cr, String name, int profileId);

  /**
   * Get the foreground profile id
   *
   * @return profile id of the foreground profile
   */
  int getForegroundProfileId();

  /**
   * Production implementation. Every method forwards to the static MultipleProfileHelper, so
   * callers can depend on this interface and tests can supply a fake.
   */
  public static class DefaultMultiProfileHelper implements MultiProfileHelper {
    @Override
    public void startActivityForProfile(Context context, Intent intent, int userId) {
      // The third argument is always null; this wrapper gives callers no way to set it.
      MultipleProfileHelper.startActivityForProfile(context, intent, null, userId);
    }

    @Override
    public void sendBroadcastToProfile(Context context, Intent intent, int userId, String receiverPermission) {
      MultipleProfileHelper.sendBroadcastToProfile(context, intent, userId, receiverPermission);
    }

    @Override
    public int getMyProfileId() {
      // Returns the value from the static helper unchanged. There is no caching, so every call
      // asks again.
      return MultipleProfileHelper.myProfileId();
    }

    @Override
    public String getStringForProfile(ContentResolver cr, String name, int userId) {
      return MultipleProfileHelper.getStringForProfile(cr, name, userId);
    }

    @Override
    public int getForegroundProfileId() {
      // The result can differ from getMyProfileId when another profile is in the foreground.
      return MultipleProfileHelper.getForegroundProfileId();
    }
  };
}
