/*
 * Tests the start path. WelcomeActivity checks the version with the server and records the result
 * in preferences, may offer an update in a ConfirmDialog, and after a delay opens the guide, the
 * city list or the main screen. Tests set the server's version data and the stored preferences
 * first, wait until "versionName" is stored as the sign that the check came back, then run two
 * seconds of looper time and read the next started activity. Other tests pick a city in
 * GetCityActivity, with the city property giving the located city, and open MainActivity on its
 * tabs.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.activity.GuidanceActivity;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.WelcomeActivity;
import com.galbebex.mobile.activity.home.GetCityActivity;
import com.galbebex.mobile.tools.VersionUtil;
import com.galbebex.mobile.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTestCase {

    @SuppressWarnings("unchecked")
    private void serverVersion(String code, boolean force) {
        Map<String, Object> version = (Map<String, Object>) server.data.get("version");
        version.put("versionCode", code);
        version.put("isForceUpdate", force);
    }

    /** Starts Welcome and runs it until its version check has come back. */
    private Activity welcome() throws Exception {
        // Built and set up before the wait, so the version check is already on its way when
        // polling starts.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().contains("versionName");
            }
        });
        return welcome;
    }

    private Intent afterDelay(Activity activity) {
        // Two seconds of looper time lets Welcome's delayed move run. Returns null if nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void noNewVersionMovesOnAfterTheDelay() throws Exception {
        // A stored city skips the city list, so Main follows. hasNewVersion false shows the
        // server's version is not above 1.
        prefs().edit().putInt("versionCode", 1).putString("city", "北京").commit();
        Activity welcome = welcome();
        assertFalse(prefs().getBoolean("hasNewVersion", true));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), afterDelay(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void newVersionLaterGoesOn() throws Exception {
        // Server version 2 is above the stored 1, and the update is not forced.
        serverVersion("2", false);
        prefs().edit().putInt("versionCode", 1).commit();
        Activity welcome = welcome();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(prefs().getBoolean("hasNewVersion", false));
        // Cancel leaves the delayed move in place. No city is stored, so the city list follows.
        dialog.findViewById(R.id.btnCancel).performClick();
        // no city chosen yet: the city list comes next
        assertEquals(GetCityActivity.class.getName(), afterDelay(welcome).getComponent().getClassName());
    }

    @Test
    public void updateNowDownloadsTheFileAndHandsItToTheInstaller() throws Exception {
        // A forced update with no stored versionCode. Mounted storage lets the download be
        // written.
        serverVersion("2", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Activity welcome = welcome();
        // OK starts the download. Welcome finishes when it hands the file to the installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file must sit under VersionUtil.APPDIR and hold the server's "files" entry for that
        // name, compared as UTF-8 text.
        File apk = new File(install.getData().getPath());
        assertEquals(VersionUtil.APPDIR + "GalbebexParent.apk", apk.getPath());
        assertEquals(((Map<?, ?>) server.data.get("files")).get("GalbebexParent.apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void failedDownloadTellsWelcomeToGoOn() throws Exception {
        serverVersion("2", false);
        ((Map<?, ?>) server.data.get("files")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs().edit().putInt("versionCode", 1).putString("city", "北京").commit();
        final Activity welcome = welcome();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll also runs two seconds of looper time, so the delayed move after the
                // failure can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return welcome.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back on Welcome: it finishes and is destroyed. */
    private static void leave(ActivityController<WelcomeActivity> controller) {
        // Back is pressed first, as a user would, before the lifecycle is run down to destroy.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
    }

    /** Welcome left while the server holds its version check; then the check answers, or fails. */
    private void leaveBeforeTheAnswer(final boolean fails) throws Exception {
        // The version check is held, so it is still out when Welcome is left.
        CountDownLatch left = hold("/student/version.action", fails);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        leave(controller);
        // The latch is released only after destroy, and settle lets the answer or failure come
        // back. Even after the two-second delay, nothing must start.
        left.countDown();
        settle();
        assertNull(afterDelay(controller.get()));
    }

    // Back during the delay, or before the version check answers or fails, opens no screen later
    @Test
    public void backOnWelcomeOpensNothingLater() throws Exception {
        prefs().edit().putInt("versionCode", 1).putString("city", "北京").commit();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().contains("versionName");
            }
        });
        // Here the check has already come back, so only the pending delay is left to cancel.
        leave(controller);
        assertNull(afterDelay(controller.get()));

        leaveBeforeTheAnswer(false);
        // The second hold wraps the first one's handler, whose latch is already counted down, so
        // that layer passes straight through to the real endpoint.
        leaveBeforeTheAnswer(true);
    }

    @Test
    public void firstStartShowsTheGuideOnceThenTheCityList() throws Exception {
        // Empty preferences (no versionName, no city) make the guide come first.
        Intent next = afterDelay(welcome());
        assertEquals(GuidanceActivity.class.getName(), next.getComponent().getClassName());

        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.vpGuide)).setCurrentItem(3);
        guide.findViewById(R.id.btnStart).performClick();
        assertEquals(GetCityActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Removing versionName makes welcome() wait for a fresh check. This time the guide is
        // skipped, and the city list follows because no city is stored.
        prefs().edit().remove("versionName").commit();
        assertEquals(GetCityActivity.class.getName(), afterDelay(welcome()).getComponent().getClassName());
    }

    private GetCityActivity cities() throws Exception {
        final GetCityActivity activity = Robolectric.buildActivity(GetCityActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the open-city rows have been filled from the server's answer.
                return ((LinearLayout) activity.findViewById(R.id.llOpenCity)).getChildCount() > 0;
            }
        });
        return activity;
    }

    private TextView gpsCity(Activity activity) {
        return (TextView) activity.findViewById(R.id.llGpsCity).findViewById(R.id.tvCity1);
    }

    @Test
    public void pickACityFromTheListOrTheLocatedOne() throws Exception {
        // The located city is given with a trailing 市, and the list shows it as 上海.
        System.setProperty("galbebex.city", "上海市");
        GetCityActivity activity = cities();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llOpenCity);
        assertEquals(2, rows.getChildCount());
        TextView shenzhen = (TextView) rows.getChildAt(1).findViewById(R.id.tvCity1);
        assertEquals("深圳", shenzhen.getText().toString());
        assertEquals("上海", gpsCity(activity).getText().toString());
        // No city is stored yet, so the current-city row stays hidden.
        assertFalse(activity.findViewById(R.id.llCurrentCity).isShown());

        // first choice: saved, and the main screen opens
        shenzhen.performClick();
        // The first pick opens Main and stores both the city name and its code.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("深圳", prefs().getString("city", null));
        assertEquals("440300", prefs().getString("code", null));

        // a later choice goes back to the caller
        activity = cities();
        // The stored city now fills the current-city row. A second pick returns RESULT_OK with the
        // city extra to the caller instead of opening Main, and still updates the stored code.
        assertEquals("深圳", ((TextView) activity.findViewById(R.id.llCurrentCity).findViewById(R.id.tvCity1)).getText().toString());
        gpsCity(activity).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("city"));
        assertEquals("310100", prefs().getString("code", null));
    }

    @Test
    public void locatedCityNotOpenOrNotFound() throws Exception {
        System.setProperty("galbebex.city", "成都市");
        TextView gps = gpsCity(cities());
        // A located city that is not in the open list gets the 未开通 suffix and cannot be clicked.
        assertEquals("成都(未开通)", gps.getText().toString());
        assertFalse(gps.isClickable());

        System.clearProperty("galbebex.city");
        ((GalbeBexApplication) RuntimeEnvironment.getApplication()).getPlace();
        assertEquals("定位失败", gpsCity(cities()).getText().toString());
    }

    @Test
    public void mainScreenOpensOnItsTabsAndTheGivenPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Four pages, starting on the first. Clicking tvMe sets the static pageIndex to 3.
        assertEquals(4, main.getPagerAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.tvMe).performClick();
        assertEquals(3, MainActivity.pageIndex);

        // The fragmentIndex extra picks the starting page and also sets the static pageIndex,
        // which carries over between activity instances.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragmentIndex", 2);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, MainActivity.pageIndex);
    }
}
