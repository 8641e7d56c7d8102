/*
 * Drives the app from its launcher intent through up to five screens, printing each screen's class
 * and the texts it shows. The server system property is set first, so the app's requests reach a
 * StubServer on a free port. For each intent, the named activity is built and the main looper is
 * run for about three seconds or until the activity finishes. The activity it started next becomes
 * the following intent.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: runs the app in its host, Robolectric, against the stand-in server. It launches the
 * manifest's launcher activity, lets it go its way and prints each screen that shows, with its texts.
 * Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Port 0 lets the stub pick a free port, which getPort reads back for the address
        // property.
        StubServer server = new StubServer(0);
        System.setProperty("galbebex.server", "http://127.0.0.1:" + server.getPort());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop ends when a screen starts nothing (null intent) or after five screens.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Each of up to 30 rounds sleeps 100 ms of real time, so background requests can come
            // back, then runs 100 ms of looper time for delayed posts. A finishing activity ends
            // the wait early.
            for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + activity.getClass().getSimpleName() + " texts:" + texts);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden or empty views add nothing. Buttons and EditTexts count too, as TextView
        // subclasses.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Children of a hidden group are still visited, but isShown is false for them, so they add
        // nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
