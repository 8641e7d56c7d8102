/*
 * Gives each test a StubServer on a free port and points the server property at it, then stops it
 * and clears the properties after the test. Helpers reshape the server: hold delays a path,
 * offline sends requests to a closed port, and BUSY refuses every call. Other helpers read server
 * data and the app's preferences, and drive Robolectric by starting activities, typing, reading
 * text and sending touch drags. waitFor is the main wait: it idles the main looper and polls a
 * condition, because the app's answers are handled on the main looper.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh stand-in server that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * A fresh server for each test; subclasses change server.data and its endpoints.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty("galbebex.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("galbebex.server");
        // The city property is cleared as well, because tests set it; left set, it would carry
        // into the next test.
        System.clearProperty("galbebex.city");
    }

    /** An endpoint that refuses every request: the server is busy. */
    protected static final StubServer.Api BUSY = new StubServer.Api() {
        public Object handle(StubServer.Request request) throws Exception {
            // The app gets a refusal with code "500" instead of data.
            throw new StubServer.Refusal("500", "系统繁忙");
        }
    };

    /** Holds the server's answers on this path until the returned latch is counted down; then it answers, or fails. */
    @SuppressWarnings("unchecked")
    protected CountDownLatch hold(String path, final boolean fails) {
        final CountDownLatch latch = new CountDownLatch(1);
        // The current handler is read from the private "apis" map before it is replaced. If the
        // path has no handler, api is null and a released request fails with NullPointerException
        // unless fails is set.
        final StubServer.Api api = ((Map<String, StubServer.Api>) ReflectionHelpers.getField(server, "apis")).get(path);
        server.on(path, new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                // The await result is ignored: after 5 seconds without countDown, the request goes
                // on anyway.
                latch.await(5, TimeUnit.SECONDS);
                if (fails) {
                    throw new IllegalStateException("no answer");
                }
                return api.handle(request);
            }
        });
        return latch;
    }

    /** Points the app at a server that is gone (true), or back at the test's server. */
    protected void offline(boolean gone) throws Exception {
        int port = server.getPort();
        if (gone) {
            // A server is opened on a free port and stopped at once, so requests to that port find
            // nothing listening.
            StubServer dead = new StubServer(0);
            port = dead.getPort();
            dead.stop();
        }
        // With gone false, the property points back at the test's own server.
        System.setProperty("galbebex.server", "http://127.0.0.1:" + port);
    }

    /** The object of the server's data list whose key holds the value. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> find(String list, String key, String value) {
        // A linear search where the first match wins. The list must hold maps, and value must not
        // be null.
        for (Map<String, Object> item : (List<Map<String, Object>>) server.data.get(list)) {
            if (value.equals(item.get(key))) {
                return item;
            }
        }
        throw new AssertionError(list + ": no " + key + " " + value);
    }

    protected SharedPreferences prefs() {
        // The same preferences file that StartTest reads version and city keys from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SYSTEM_INFORMATION", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        // idle runs only tasks that are already due; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Lets the requests still on their way come back (a list may ask for its first page more than once). */
    protected static void settle() throws Exception {
        // About 300 ms of real time, idling after each 10 ms sleep so answers posted back get
        // handled.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger put down on the view at fromY, moved to toY and lifted. */
    protected static void drag(View view, float fromY, float toY) {
        // All events share down time t, so they form one gesture. Example: drag(view, 10, 260)
        // sends a down at 10, moves at 72.5, 135, 197.5 and 260, 10 ms apart, and an up at 50 ms,
        // all at the view's horizontal center.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, toY, 0));
    }

    protected static void pullDown(View view) {
        // A downward drag of 250 px starting near the top.
        drag(view, 10, 260);
    }

    protected static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Selects the last row before the footers, so the pull-up starts at the list's end.
        // Example: 12 items with 1 footer selects position 10. idle lets the selection take effect
        // before the drag.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        idle();
        drag(view, 260, 10);
    }

    /** Runs the main looper until the condition holds, as the app's requests come back. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second wall-clock deadline; each round idles the looper, checks the condition and
        // sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits until the view is shown, or is no longer shown. */
    protected static void waitShown(final View view, final boolean shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown is true only if the view and all its ancestors are visible.
                return view.isShown() == shown;
            }
        });
    }
}
