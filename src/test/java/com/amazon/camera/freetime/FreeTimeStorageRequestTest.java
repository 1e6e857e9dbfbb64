/*
 * Sends an ordered broadcast with the GET_STORAGE action and checks that the final receiver gets,
 * as its result data, the absolute path of the secured profile directory under the app's external
 * files directory. The host and the profile are set up before the broadcast is sent. The main
 * looper is idled so that delivery finishes before the checks run. Afterwards the profile's own
 * save directory must also exist.
 */
package com.amazon.camera.freetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.camera.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FreeTimeStorageRequestTest {

    @Test
    public void orderedStorageRequestIsAnsweredWithTheFreeTimeDirectory() {
        Host.install();
        FreeTimeCameraTest.activateFreeTime();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver pass its result data back out to the
        // test method.
        String[] answer = new String[1];

        // As the result receiver of an ordered broadcast, this one runs after every other
        // receiver. It starts from RESULT_OK with null data and extras, so answer[0] holds
        // whatever data the earlier receivers left.
        app.sendOrderedBroadcast(new Intent("com.amazon.camera.freetime.GET_STORAGE"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answer[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, null, null);
        // Broadcast delivery is queued on the main looper, so answer[0] is still null until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        File directory = new File(app.getExternalFilesDir(null), "secured/FreeTime");
        assertEquals(directory.getAbsolutePath(), answer[0]);
        // The profile's own directory, where the kids' camera saves, is made inside it.
        assertTrue(FreeTimeCameraTest.freeTimeDirectory().isDirectory());
    }
}
