/*
 * Drives the app's course screens end to end under Robolectric against the local HTTP server that
 * ServerTestCase provides. Each test logs a student in, seeds lessons by posting to that server
 * directly, then starts activities and taps, swipes and pulls through them, checking both the
 * screen and the server's data afterwards. The helpers share the session id in sid, and request()
 * is the main synchronisation point: it runs an action, demands that it opened a LoadingDialog and
 * waits for that dialog to close before assertions run. Timetable checks go through pixel
 * geometry: slot() turns a time into a half-hour row, tapCell() taps that cell and colour()
 * samples it from the drawn background bitmap. Lists are read through rowCount() and row(), which
 * skip the header rows the pull-to-refresh lists add.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.activity.LoadingDialog;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.course.CourseAppealActivity;
import com.galbebex.mobile.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.activity.course.CourseDetailActivity;
import com.galbebex.mobile.activity.course.FilterCourseActivity4;
import com.galbebex.mobile.activity.course.FilterCourseActivity5;
import com.galbebex.mobile.activity.course.GetCourseTimeActivity;
import com.galbebex.mobile.activity.order.OrderEvaluateActivity;
import com.galbebex.mobile.canvas.OnlyPaint;
import com.galbebex.mobile.canvas.Util;
import com.galbebex.mobile.substance.Address;
import com.galbebex.mobile.substance.Course;
import com.galbebex.mobile.substance.MyTime;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.tools.FunctionalFormat;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing render real pixels, which colour() relies on when it
 * reads the timetable's background bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseTest extends ServerTestCase {
    /** The student the order area seeds, and its paid order of 吴军 (高一历史, 12 hours at 160 an hour), taught on Saturdays and Sundays at 朝阳学区. */
    private static final String STUDENT = "2001";
    /**
     * Order id the booking helper posts as oid and the tests look up through order(); the booking
     * form passes its hours left on as 12课时 before any lesson is booked.
     */
    private static final String ORDER = "30008";
    /**
     * School id of the teaching place; booking sends it as schoolId and the tutor's timetable
     * receives it as an extra.
     */
    private static final String SCHOOL = "102";
    /**
     * Weekdays are numbered 1 Monday to 7 Sunday, the convention of day(); the same number is the
     * timetable column index in tapCell() and colour(), with column 0 lying left of Monday.
     */
    private static final int SATURDAY = 6, SUNDAY = 7;
    /** The timetable's colours: waiting for class, finished. */
    private static final int BLUE = 0xFF46BFEC, GREY = 0xFFC7C7C7;

    /**
     * Session id from the last login(); post() sends it with every request, and tests remove it
     * from server.sessions and put it back to have the server refuse, then accept, the app's
     * requests.
     */
    private String sid;

    /**
     * Logs in on the server and writes the user id, session id, mobile and city into the app's
     * preferences; commit() writes synchronously, so an activity started right after already sees
     * the session.
     */
    private void login(String uid) {
        sid = server.login(uid);
        prefs().edit().putString("userid", uid).putString("sid", sid).putString("mobile", "13900000000")
                .putString("city", "北京").commit();
    }

    /** Posts to the stand-in as the logged-in student, as a second device would. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> post(String path, String... params) throws Exception {
        // Builds a form body from params taken two at a time as name and value, e.g. ("oid",
        // "30008") appends "&oid=30008"; only values are URL-encoded, and an odd number of params
        // would read past the array.
        StringBuilder body = new StringBuilder("sid=" + sid);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Goes straight to the server's port without the app, so the data is in place before any
        // screen loads it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Gson parses the JSON reply into a map, where JSON numbers come back as Double.
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), Map.class);
    }

    /** Books the order's lessons on a weekday of the app's week that many weeks on, hh:mm to hh:mm, for some weeks. */
    private void book(int weeksLater, int weekday, String from, String to, int weeks) throws Exception {
        // Start and end are the lesson date in yyyyMMdd followed by the time without its colon,
        // e.g. "09:00" becomes "0900"; timeLong is fixed at one and dayLong is the number of
        // weekly repeats, so book(1, SATURDAY, ..., 12) gives twelve Saturday lessons from next
        // week on.
        Map<String, Object> reply = post("/student/course.action?action=all", "oid", ORDER, "schoolId", SCHOOL,
                "startTime", day(weeksLater, weekday, "yyyyMMdd") + from.replace(":", ""),
                "endTime", day(weeksLater, weekday, "yyyyMMdd") + to.replace(":", ""),
                "timeLong", "1", "dayLong", String.valueOf(weeks));
        // Fails with the server's content message when the code is anything but "200", so a
        // refused booking stops the test at its cause.
        assertEquals(String.valueOf(reply.get("content")), "200", reply.get("code"));
    }

    /** The date of a weekday (1 Monday ... 7 Sunday) in the week the app shows first, or weeks on. */
    private static String day(int weeksLater, int weekday, String pattern) {
        // Setting Monday as the first day before setting DAY_OF_WEEK makes the calendar land on
        // this week's Monday whatever the default locale, so on a Sunday it goes back six days
        // rather than forward one; the locale test depends on that.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Offsets from that Monday: day(1, SATURDAY) adds 7 * 1 + 6 - 1 = 12 days, the Saturday of
        // next week.
        calendar.add(Calendar.DAY_OF_MONTH, 7 * weeksLater + weekday - 1);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * A lesson record in the server's data by course id; the tests treat ids as counting from 1 in
     * booking order, so after a three-week booking lesson "3" is the third Saturday.
     */
    private Map<String, Object> lesson(String courseId) {
        return find("lessons", "courseId", courseId);
    }

    /**
     * An order record by orderID; tests read its surplusTime and orderState after actions to check
     * the server side.
     */
    private Map<String, Object> order(String orderId) {
        return find("orders", "orderID", orderId);
    }

    /**
     * Only the latest toast is read, so each assertion must follow the action that raised its
     * toast.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the request the action started has come back (its loading dialog is gone). */
    private static void request(Runnable action) throws Exception {
        // Remembered so the check below can tell a new dialog from one left open by an earlier
        // step.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The action must open a LoadingDialog on the main thread before returning; an action that
        // starts no request, or shows a different dialog, fails here rather than waiting forever.
        assertTrue(loading != before && loading instanceof LoadingDialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // Runs any tasks still queued on the main looper, so views updated after the dialog closed
        // are current when the caller asserts.
        idle();
    }

    /**
     * Wraps a view click as a Runnable so it can be passed to request().
     */
    private static Runnable click(final View view) {
        return new Runnable() {
            public void run() {
                view.performClick();
            }
        };
    }

    /** Taps the other button ("撤销约课", "确认课酬" ...) of the dialog that asks first. */
    private static Runnable confirm(final String title, final String content) {
        // Checks the confirmation dialog's title and message, that button 0 reads 取消 and button 1
        // repeats the title, then taps button 1; callers run it inside request() because that tap
        // is what sends the request.
        return new Runnable() {
            public void run() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.tvTitle));
                assertEquals(content, text(dialog.getWindow().getDecorView(), R.id.tvContent));
                LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.llButtons);
                assertEquals("取消", ((TextView) buttons.getChildAt(0)).getText().toString());
                assertEquals(title, ((TextView) buttons.getChildAt(1)).getText().toString());
                buttons.getChildAt(1).performClick();
            }
        };
    }

    /** The main screen on the class page, as booking returns to it, once the lessons are listed. */
    private MainActivity classPage() throws Exception {
        // fragmentIndex 2 selects the class page, the same extra the booking form's return intent
        // carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragmentIndex", 2);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the fragment's view exists and either rows have loaded or the no-data
                // view shows, which covers both a successful and a refused first load.
                return page(main) != null && (rowCount(main) > 0 || page(main).findViewById(R.id.nodataView).getVisibility() == View.VISIBLE);
            }
        });
        idle();
        return main;
    }

    /** The class page of the main screen (FragmentClass's view). */
    private static View page(MainActivity main) {
        // Null until the fragment's view is created, which rowCount() and classPage() check before
        // using it.
        return main.getPagerAdapter().getItem(2).getView();
    }

    private static ListView list(MainActivity main) {
        // The pull-to-refresh widget wraps the real ListView; positions and adapters are read from
        // that inner list.
        return ((PullToRefreshListView) page(main).findViewById(R.id.lvClass)).getRefreshableView();
    }

    private static int rowCount(MainActivity main) {
        if (page(main) == null) {
            return 0;
        }
        // The list's adapter is wrapped with its header and footer rows; unwrapping counts only
        // the lessons, so 10 means one page of ten lessons.
        ListAdapter adapter = list(main).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // No adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Polls until exactly count lessons are listed, then idles so the rows are laid out.
     */
    private static void waitForRows(final MainActivity main, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount(main) == count;
            }
        });
        idle();
    }

    /** The row at a list position (the first lesson is at 1, after the list's header row), scrolled into view. */
    private static View row(ListView list, int position) {
        // Selecting scrolls the position into view and idle() lets layout run; only visible rows
        // have child views.
        list.setSelection(position);
        idle();
        // The child index is relative to the first visible row, e.g. position 12 with position 9
        // first on screen is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View row(MainActivity main, int position) {
        return row(list(main), position);
    }

    private static void tapRow(ListView list, int position) {
        View row = row(list, position);
        // performItemClick passes the row view, position and id as a real tap would, so the list's
        // item click listener sees the same arguments.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void touch(Activity activity, int action, float x, float y) {
        // Down and up each take a fresh uptime as both down time and event time; the last argument
        // is meta state 0.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger drawn across the screen from x to x2 at height y, as the week swipe. */
    private static void swipe(Activity activity, float x, float x2, float y) {
        // A down, a move to the midpoint, a move to the end and an up, all at one height, make a
        // horizontal drag.
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_MOVE, (x + x2) / 2, y);
        touch(activity, MotionEvent.ACTION_MOVE, x2, y);
        touch(activity, MotionEvent.ACTION_UP, x2, y);
    }

    /** Taps the middle of a timetable cell (a weekday column, a half hour from 07:00) where the screen shows it. */
    private static void tapCell(Activity activity, View grid, int weekday, int slot) {
        // Window coordinates are needed because events go to the activity, so the grid's offset on
        // screen, including any scroll, is added.
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // The grid is taken as 33 equal rows and 8 equal columns, with row 0 and column 0 before
        // the first slot and Monday; integer division drops remainders, so the centre is off by at
        // most a pixel or so.
        int row = grid.getHeight() / 33;
        // Column centre: for an 800-wide grid, Saturday is 100 * 6 + 50 = 650 from the grid's left
        // edge.
        float x = at[0] + grid.getWidth() / 8 * weekday + grid.getWidth() / 16;
        // Row centre: slot 4 (09:00) with 30-pixel rows is 30 * 5 + 15 = 165 below the grid top; a
        // cell scrolled off screen can't be hit, hence the scroll in the default-length test.
        float y = at[1] + row * (slot + 1) + row / 2;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** The colour the timetable shows most in a cell (its texts and lines aside). */
    private static int colour(View grid, int weekday, int slot) {
        // Renders the background drawable, where the timetable is drawn, into an off-screen bitmap
        // of the grid's size; the view's children are not drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.getBackground().draw(new Canvas(bitmap));
        int row = grid.getHeight() / 33;
        int column = grid.getWidth() / 8;
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int most = 0;
        // Skips two pixels at the left and top and one at the right and bottom of the cell to stay
        // off the grid lines.
        for (int x = column * weekday + 2; x < column * (weekday + 1) - 1; x++) {
            for (int y = row * (slot + 1) + 2; y < row * (slot + 2) - 1; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Counts each colour and keeps the most frequent, so text inside the cell does not
                // decide the result; most starts at 0, absent from counts, so the first pixel read
                // becomes the candidate.
                counts.put(pixel, counts.containsKey(pixel) ? counts.get(pixel) + 1 : 1);
                if (!counts.containsKey(most) || counts.get(pixel) > counts.get(most)) {
                    most = pixel;
                }
            }
        }
        return most;
    }

    private static int slot(String hhmm) {
        String[] parts = hhmm.split(":");
        // Half hours since 07:00: "09:30" gives (9 - 7) * 2 + 30 / 30 = 5; minutes below 30 round
        // down, and times before 07:00 go negative.
        return (Integer.parseInt(parts[0]) - 7) * 2 + Integer.parseInt(parts[1]) / 30;
    }

    /**
     * Takes the intent of the most recently started activity off Robolectric's record, or null
     * when none was started, so assertNull(next(...)) proves a tap started nothing.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tutor's timetable for booking, as the booking form opens it, once it is drawn. */
    private GetCourseTimeActivity timetable(String surplusTime) throws Exception {
        // Tutor 1010 is the one the seeded order belongs to, as the place picker's intent shows;
        // surplusTime is passed in the same "N课时" text form the booking form uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCourseTimeActivity.class)
                .putExtra("tutorId", "1010").putExtra("surplusTime", surplusTime).putExtra("schoolId", SCHOOL);
        final GetCourseTimeActivity activity = start(GetCourseTimeActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The timetable is drawn into the grid's background once its data has loaded, so a
                // background means the first week is ready.
                return activity.findViewById(R.id.viewTest).getBackground() != null;
            }
        });
        idle();
        return activity;
    }

    /** Swipes the tutor's timetable to the next (-1: previous) week and waits for that week. */
    private static void swipeWeek(final Activity activity, int direction) throws Exception {
        // Direction 1 drags from x 250 to 50, leftwards, which the screen takes as the next week;
        // -1 drags to 450. The week change loads behind a loading dialog, so request() waits for
        // it.
        request(new Runnable() {
            public void run() {
                swipe(activity, 250, 250 - direction * 200, 300);
            }
        });
    }

    // my lessons, 10 a page, the four state tabs, the no-data and retry views; a tap opens the detail
    @Test
    public void lessonsListWithTabsPagingNoDataRetryAndDetail() throws Exception {
        // Twelve weekly Saturday lessons exceed one page of ten, which the pull-up later
        // exercises; lesson 1 gets state 2, shown as 已下课, and lesson 3 state 6, shown as 老师更改时间.
        login(STUDENT);
        book(1, SATURDAY, "09:00", "10:00", 12);
        lesson("1").put("courseState", 2.0);
        lesson("3").put("courseState", 6.0);
        // the session has ended on the server: the list says so and offers a retry
        server.sessions.remove(sid);
        MainActivity main = classPage();
        View nodata = page(main).findViewById(R.id.nodataView);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        assertEquals("请先登录", text(nodata, R.id.tvHint));
        assertEquals("再试一次", text(nodata, R.id.btnSearch));
        // Restoring the session before the retry makes the retry's request the one that succeeds;
        // the first page brings ten of the twelve lessons.
        server.sessions.put(sid, STUDENT);
        request(click(nodata.findViewById(R.id.btnSearch)));
        assertEquals(10, rowCount(main));
        assertNotEquals(View.VISIBLE, nodata.getVisibility());

        // Row 1 is the first lesson because position 0 is the header; the finished lesson shows
        // the appeal button btCourse2 and hides the cancel button btCourse1, while the upcoming
        // row 2 shows btCourse1.
        View first = row(main, 1);
        assertEquals("吴军", text(first, R.id.tvCourseName));
        assertEquals("高一历史", text(first, R.id.tvCourseSubject));
        assertEquals("已下课", text(first, R.id.tvSalary));
        assertEquals("本次课酬：¥160", text(first, R.id.tvSalary2));
        assertEquals("时间:" + day(1, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(first, R.id.tvSalary5));
        assertEquals("地点:朝阳学区 朝阳区建国路8号", text(first, R.id.tvSalary9));
        assertEquals("教室:朝阳学区1号教室", text(first, R.id.tvSalary10));
        assertTrue(text(first, R.id.textView1).startsWith("约课单编号:YK"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btCourse2).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btCourse1).getVisibility());
        assertEquals("开课前", text(row(main, 2), R.id.tvSalary));
        assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.btCourse1).getVisibility());
        assertEquals("老师更改时间", text(row(main, 3), R.id.tvSalary));

        // pull up: the last 2
        final PullToRefreshListView lvClass = (PullToRefreshListView) page(main).findViewById(R.id.lvClass);
        // Scrolls to the last row, then drags upward in four 60-pixel steps from y 260 and lifts
        // at 20, a pull from the bottom that asks for the next page.
        request(new Runnable() {
            public void run() {
                ListView list = lvClass.getRefreshableView();
                list.setSelection(list.getCount() - 1);
                idle();
                long t = SystemClock.uptimeMillis();
                lvClass.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 260, 0));
                for (int i = 1; i <= 4; i++) {
                    lvClass.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 260 - 60 * i, 0));
                }
                lvClass.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 20, 0));
            }
        });
        // Ten plus the remaining two make twelve rows, and the last row is the twelfth Saturday.
        assertEquals(12, rowCount(main));
        assertEquals("时间:" + day(12, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(row(main, 12), R.id.tvSalary5));

        // 待上课 [0], 进行中 [0,1,2,4], 已完成 [3,7,8] (none yet), 全部
        request(click(page(main).findViewById(R.id.llbtn4)));
        // The llbtn4 filter drops finished lesson 1, so its first row is the second Saturday, and
        // its tab text takes the selected colour; the page still holds ten rows.
        assertEquals(10, rowCount(main));
        assertEquals(0xFF00BAB6, ((TextView) page(main).findViewById(R.id.tv4)).getCurrentTextColor());
        assertEquals("时间:" + day(2, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(row(main, 1), R.id.tvSalary5));
        // The llbtn5 filter lists the finished lesson first.
        request(click(page(main).findViewById(R.id.llbtn5)));
        assertEquals("已下课", text(row(main, 1), R.id.tvSalary));
        // llbtn6 lists nothing here, and the no-data view changes its hint to 暂无课程 instead of the
        // login message.
        request(click(page(main).findViewById(R.id.llbtn6)));
        assertEquals(0, rowCount(main));
        assertEquals(View.VISIBLE, nodata.getVisibility());
        assertEquals("暂无课程", text(nodata, R.id.tvHint));
        // llbtn3 lists all lessons again and hides the no-data view.
        request(click(page(main).findViewById(R.id.llbtn3)));
        assertEquals(10, rowCount(main));
        assertNotEquals(View.VISIBLE, nodata.getVisibility());

        // a tap opens the lesson's detail
        tapRow(list(main), 1);
        // The detail receives the whole Course as a serializable extra, course 1 here.
        Intent intent = next(main);
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", ((Course) intent.getSerializableExtra("course")).getCourseId());
        // Starting the detail from the captured intent shows the same finished lesson: feedback
        // hidden, btCourse2 and btCourse3 shown, the cancel button gone.
        CourseDetailActivity detail = start(CourseDetailActivity.class, intent);
        assertEquals("约课详情", text(detail, R.id.tvTitle));
        assertEquals("已下课", text(detail, R.id.tvStatus));
        assertEquals("吴军", text(detail, R.id.tvCourseName));
        assertEquals("上课时间:" + day(1, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(detail, R.id.tvAllPay));
        assertEquals("本次课酬160", text(detail, R.id.tvPayTime));
        assertEquals(View.GONE, detail.findViewById(R.id.feedback).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btCourse2).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btCourse3).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btCourse1).getVisibility());
    }

    // the weekly timetable, drawn from my week; the arrows and a swipe change the week, a tap tells a lesson
    @Test
    public void weeklyTimetableArrowsSwipeAndTap() throws Exception {
        // Lesson 1 is Saturday 09:00 to 10:30 next week, lesson 2 Sunday 14:00 to 15:00 next week
        // and marked finished, so the two colours can be told apart.
        login(STUDENT);
        book(1, SATURDAY, "09:00", "10:30", 1);
        book(1, SUNDAY, "14:00", "15:00", 1);
        lesson("2").put("courseState", 2.0);
        final MainActivity main = classPage();
        // llbtn2 switches the page from the list to the timetable view, which shows this week
        // first.
        page(main).findViewById(R.id.llbtn2).performClick();
        idle();
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.rlView).getVisibility());
        assertEquals(View.GONE, page(main).findViewById(R.id.lvClass).getVisibility());
        final View grid = page(main).findViewById(R.id.viewTest);
        // This week holds no lessons, so Saturday 09:00 is not blue.
        assertNotEquals(BLUE, colour(grid, SATURDAY, slot("09:00")));

        // next week: the lessons are there
        request(click(page(main).findViewById(R.id.llbtn8)));
        // A lesson fills the half hours from its start up to but not including its end: 09:00 to
        // 10:30 covers slots 4, 5 and 6, so slot 7 at 10:30 is not blue, and the finished Sunday
        // lesson is grey.
        assertEquals(BLUE, colour(grid, SATURDAY, slot("09:00")));
        assertEquals(BLUE, colour(grid, SATURDAY, slot("10:00")));
        assertNotEquals(BLUE, colour(grid, SATURDAY, slot("10:30")));
        assertEquals(GREY, colour(grid, SUNDAY, slot("14:00")));

        // a tap on the lesson tells its state and times (09:00: a cell above the tab bar)
        tapCell(main, grid, SATURDAY, slot("09:00"));
        // idle() lets the tap's dialog show; it gives the lesson's state and its start and end
        // date-times on two lines, with a single 确定 button.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该课程未开课", text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        String date = day(1, SATURDAY, "yyyy-MM-dd");
        assertEquals("开始时间" + date + " 09:00\n结束时间" + date + " 10:30", text(dialog.getWindow().getDecorView(), R.id.tvContent));
        LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.llButtons);
        assertEquals("确定", ((TextView) buttons.getChildAt(0)).getText().toString());

        // and back
        request(click(page(main).findViewById(R.id.llbtn7)));
        // llbtn7 goes back a week, and the Saturday cell loses its colour.
        assertNotEquals(BLUE, colour(grid, SATURDAY, slot("09:00")));

        // a swipe to the left is the next week, and the pages stay
        final int[] at = new int[2];
        // The swipe is made 100 pixels into the grid so it lands on the timetable, not the tabs
        // above it.
        grid.getLocationInWindow(at);
        request(new Runnable() {
            public void run() {
                swipe(main, 280, 40, at[1] + 100);
            }
        });
        // Swiping left from x 280 to 40 shows next week again, and the ViewPager staying on item 2
        // shows the swipe changed the week without turning the main screen's page.
        assertEquals(BLUE, colour(grid, SATURDAY, slot("09:00")));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // cancel a lesson, confirm a finished lesson's fee, accept the teacher's new time; each asks first
    @Test
    public void cancelConfirmFeeAndAcceptATimeChange() throws Exception {
        // Three weekly lessons take three hours from the order, leaving 9课时; lesson 2 is then
        // finished and lesson 3 carries a teacher's proposed Sunday 14:00 to 15:00 in week three.
        login(STUDENT);
        book(1, SATURDAY, "09:00", "10:00", 3);
        assertEquals("9课时", order(ORDER).get("surplusTime"));
        lesson("2").put("courseState", 2.0);
        lesson("3").put("courseState", 6.0);
        lesson("3").put("changeStartTime", day(3, SUNDAY, "yyyy-MM-dd") + " 14:00");
        lesson("3").put("changeEndTime", day(3, SUNDAY, "yyyy-MM-dd") + " 15:00");
        final MainActivity main = classPage();
        assertEquals(3, rowCount(main));

        // cancel: the list reloads, the hour goes back to the order
        row(main, 1).findViewById(R.id.btCourse1).performClick();
        // The tap on btCourse1 only opens the confirmation dialog; confirm() taps its second
        // button inside request(), and that is the step that sends the cancellation.
        request(confirm("撤销约课", "是否确认撤销约课"));
        assertEquals("撤销约课成功", toast());
        // The list reloads after the toast, so the row's new state is polled rather than read at
        // once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已撤销".equals(text(row(main, 1), R.id.tvSalary));
            }
        });
        // The cancelled hour goes back to the order: 9 + 1 = 10课时.
        assertEquals("10课时", order(ORDER).get("surplusTime"));

        // confirm the fee of the finished lesson
        row(main, 2).findViewById(R.id.btCourse3).performClick();
        // btCourse3 on the finished row 2 confirms the fee, after which that row reads 已付款.
        request(confirm("确认课酬", "是否确认课酬"));
        assertEquals("确认课酬成功", toast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已付款".equals(text(row(main, 2), R.id.tvSalary));
            }
        });

        // the teacher's new time, accepted from the lesson's detail, which then closes
        tapRow(list(main), 3);
        // Row 3 carries the teacher's change; its detail shows btCourse4, and btCourse5 is the
        // button that accepts.
        final CourseDetailActivity detail = start(CourseDetailActivity.class, next(main));
        assertEquals("老师更改时间", text(detail, R.id.tvStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btCourse4).getVisibility());
        detail.findViewById(R.id.btCourse5).performClick();
        request(confirm("确认修改", "是否确认修改"));
        assertEquals("确认成功", toast());
        // Accepting closes the detail; on the server the lesson returns to state 0, timeType
        // becomes "2" and its start time takes the proposed one.
        assertTrue(detail.isFinishing());
        assertEquals(0, ((Number) lesson("3").get("courseState")).intValue());
        assertEquals("2", lesson("3").get("timeType"));
        assertEquals(day(3, SUNDAY, "yyyy-MM-dd") + " 14:00", lesson("3").get("startTime"));
    }

    // appeal a finished lesson, and evaluate it (its order)
    @Test
    public void appealAndEvaluateAFinishedLesson() throws Exception {
        login(STUDENT);
        book(1, SATURDAY, "09:00", "10:00", 1);
        // One finished lesson, whose row offers appeal through btCourse2 and evaluation through
        // btCourse6.
        lesson("1").put("courseState", 2.0);
        MainActivity main = classPage();

        row(main, 1).findViewById(R.id.btCourse2).performClick();
        Intent intent = next(main);
        assertEquals(CourseAppealActivity.class.getName(), intent.getComponent().getClassName());
        final CourseAppealActivity appeal = start(CourseAppealActivity.class, intent);
        assertEquals("申诉", text(appeal, R.id.tvTitle));
        ((EditText) appeal.findViewById(R.id.etWords)).setText("老师迟到了半小时");
        // Submitting the appeal text closes the appeal screen and sets the lesson to state 4 with
        // the text as its remark.
        request(click(appeal.findViewById(R.id.btnOk)));
        assertEquals("提交成功", toast());
        assertTrue(appeal.isFinishing());
        assertEquals(4, ((Number) lesson("1").get("courseState")).intValue());
        assertEquals("老师迟到了半小时", lesson("1").get("remark"));

        // The evaluation screen opens for the lesson's order, passed as orderId.
        row(main, 1).findViewById(R.id.btCourse6).performClick();
        intent = next(main);
        assertEquals(OrderEvaluateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ORDER, intent.getStringExtra("orderId"));
    }

    // book lessons: an order, a place, times on the tutor's timetable, submit, back on the class page
    @Test
    public void bookLessonsFromAnOrder() throws Exception {
        // Starts on the class page with no lessons booked; btnOther in its header opens the
        // booking form.
        login(STUDENT);
        MainActivity main = classPage();
        // the class page's header button opens the booking form
        page(main).findViewById(R.id.btnOther).performClick();
        Intent intent = next(main);
        assertEquals(CourseChoiceActivity.class.getName(), intent.getComponent().getClassName());
        CourseChoiceActivity choice = start(CourseChoiceActivity.class, intent);

        // the order: the paid ones, newest first
        choice.findViewById(R.id.rlRecharge).performClick();
        // rlRecharge opens the order picker; the intent is kept so receiveResult can answer it.
        Intent forOrder = next(choice);
        assertEquals(FilterCourseActivity5.class.getName(), forOrder.getComponent().getClassName());
        final FilterCourseActivity5 orders = start(FilterCourseActivity5.class, forOrder);
        final ListView orderList = ((PullToRefreshListView) orders.findViewById(R.id.lvOrders)).getRefreshableView();
        // More than two items means at least one order besides the header and footer rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return orderList.getAdapter() != null && orderList.getCount() > 2;
            }
        });
        // Searches positions 1 to count - 2 only, skipping header and footer, for the seeded
        // order.
        int position = 0;
        for (int i = 1; i < orderList.getCount() - 1; i++) {
            if (ORDER.equals(((Order) orderList.getItemAtPosition(i)).getOrderID())) {
                position = i;
            }
        }
        tapRow(orderList, position);
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        // Robolectric does not deliver the picker's result by itself, so the result intent the
        // picker set is handed to the form with receiveResult.
        shadowOf(choice).receiveResult(forOrder, Activity.RESULT_OK, shadowOf(orders).getResultIntent());
        assertEquals("高一历史", text(choice, R.id.tv1));

        // the place: the tutor's
        choice.findViewById(R.id.rlToCash).performClick();
        // rlToCash opens the place picker for the chosen order's tutor, 1010.
        Intent forPlace = next(choice);
        assertEquals("1010", forPlace.getStringExtra("tutorId"));
        final FilterCourseActivity4 places = start(FilterCourseActivity4.class, forPlace);
        final ListView placeList = (ListView) places.findViewById(R.id.lvFilterItem);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The tutor has exactly one place.
                return placeList.getAdapter() != null && placeList.getCount() == 1;
            }
        });
        idle();
        // The place row joins name and address with four dashes; the form then shows only the
        // name.
        assertEquals("朝阳学区----朝阳区建国路8号", text(row(placeList, 0), R.id.tvName));
        tapRow(placeList, 0);
        shadowOf(choice).receiveResult(forPlace, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("朝阳学区", text(choice, R.id.tv2));

        // the time: next Saturday from 09:00, an hour, two weeks
        choice.findViewById(R.id.rlTradeDetail).performClick();
        // rlTradeDetail opens the tutor's timetable with the order's hours left and the chosen
        // school.
        Intent forTime = next(choice);
        assertEquals("12课时", forTime.getStringExtra("surplusTime"));
        assertEquals(SCHOOL, forTime.getStringExtra("schoolId"));
        final GetCourseTimeActivity time = start(GetCourseTimeActivity.class, forTime);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return time.findViewById(R.id.viewTest).getBackground() != null;
            }
        });
        idle();
        // The swipe moves to next week, so the tapped Saturday is day(1, SATURDAY).
        swipeWeek(time, 1);
        tapCell(time, time.findViewById(R.id.viewTest), SATURDAY, slot("09:00"));
        idle();
        // A tap on a free cell opens the time panel with a default start and length; tvTimes lists
        // the tutor's teaching hours for that day.
        assertEquals(View.VISIBLE, time.findViewById(R.id.fragment_course_time).getVisibility());
        assertEquals("09:00", text(time, R.id.tvStart));
        assertEquals("1:30", text(time, R.id.tvTime));
        assertEquals("日期: " + day(1, SATURDAY, "yyyy-MM-dd"), text(time, R.id.tvDay));
        assertEquals("09:00-12:00 ,14:00-17:00 ", text(time, R.id.tvTimes));
        // btMinusTime shortens by half an hour, 1:30 to 1:00; btAddWeek adds one weekly repeat, 1
        // to 2.
        time.findViewById(R.id.btMinusTime).performClick();
        assertEquals("1:00", text(time, R.id.tvTime));
        time.findViewById(R.id.btAddWeek).performClick();
        assertEquals("2", text(time, R.id.tvWeek));
        // btOk closes the timetable with the chosen start, end and repeats as its result, which
        // the form shows as one date-time range.
        time.findViewById(R.id.btOk).performClick();
        assertTrue(time.isFinishing());
        shadowOf(choice).receiveResult(forTime, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        assertEquals(day(1, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(choice, R.id.tv3));

        // submit: booked, and back to the class page, where the lessons are listed
        request(click(choice.findViewById(R.id.btCreate)));
        // Submitting books two lessons and returns to the main screen's class page with NEW_TASK
        // and CLEAR_TOP set; the order drops to 10课时 and its orderState becomes 5.
        assertEquals("约课成功", toast());
        assertTrue(choice.isFinishing());
        Intent back = next(choice);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("fragmentIndex", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals("10课时", order(ORDER).get("surplusTime"));
        assertEquals(5, ((Number) order(ORDER).get("orderState")).intValue());
        // A new MainActivity built from that return intent lists the two lessons on consecutive
        // Saturdays, both upcoming.
        final MainActivity after = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitForRows(after, 2);
        assertEquals(2, ((ViewPager) after.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("时间:" + day(1, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(row(after, 1), R.id.tvSalary5));
        assertEquals("时间:" + day(2, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00", text(row(after, 2), R.id.tvSalary5));
        assertEquals("开课前", text(row(after, 1), R.id.tvSalary));
    }

    @Test
    public void lessThanHalfAnHourIsRefused() throws Exception {
        // Tapping Sunday 14:00 next week opens the panel; four half-hour decrements reach 0:00,
        // and btOk then refuses with a toast and leaves the panel open.
        login(STUDENT);
        GetCourseTimeActivity time = timetable("12课时");
        swipeWeek(time, 1);
        tapCell(time, time.findViewById(R.id.viewTest), SUNDAY, slot("14:00"));
        idle();
        for (int i = 0; i < 4; i++) {
            time.findViewById(R.id.btMinusTime).performClick();
        }
        assertEquals("0:00", text(time, R.id.tvTime));
        time.findViewById(R.id.btOk).performClick();
        assertEquals("预约课时不能小于半小时", toast());
        assertFalse(time.isFinishing());
        assertEquals(View.VISIBLE, time.findViewById(R.id.fragment_course_time).getVisibility());
    }

    @Test
    public void submittingWithoutATimeAsksForOne() throws Exception {
        // A fresh form with nothing chosen refuses submission with a toast and starts nothing.
        login(STUDENT);
        CourseChoiceActivity choice = start(CourseChoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseChoiceActivity.class));
        choice.findViewById(R.id.btCreate).performClick();
        assertEquals("请先选择上课时间", toast());
        assertFalse(choice.isFinishing());
        assertNull(next(choice));
    }

    @Test
    public void theTimeNeedsThePlaceFirst() throws Exception {
        // Without a place, rlTradeDetail shows a toast instead of opening the timetable.
        login(STUDENT);
        CourseChoiceActivity choice = start(CourseChoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseChoiceActivity.class));
        choice.findViewById(R.id.rlTradeDetail).performClick();
        assertEquals("需要选择上课地点后才能选择上课时间", toast());
        assertNull(next(choice));
    }

    @Test
    public void theTutorsTimetablePagesByWeek() throws Exception {
        // One lesson next Saturday 10:00 to 11:00; a free cell's colour is taken this week as the
        // reference.
        login(STUDENT);
        book(1, SATURDAY, "10:00", "11:00", 1);
        GetCourseTimeActivity time = timetable("11课时");
        View grid = time.findViewById(R.id.viewTest);
        int free = colour(grid, SATURDAY, slot("09:00"));
        // next week: my lesson at 10:00, the day's date
        swipeWeek(time, 1);
        // Next week the booked 10:00 cell differs from a free cell, and a tap on 09:00 dates the
        // panel to next Saturday.
        assertNotEquals(free, colour(grid, SATURDAY, slot("10:00")));
        tapCell(time, grid, SATURDAY, slot("09:00"));
        idle();
        assertEquals("日期: " + day(1, SATURDAY, "yyyy-MM-dd"), text(time, R.id.tvDay));
        // tvOver closes the panel before swiping back; then 10:00 this week is free again and a
        // tap there gives this Saturday's date.
        time.findViewById(R.id.tvOver).performClick();
        // and back to this week
        swipeWeek(time, -1);
        assertEquals(free, colour(grid, SATURDAY, slot("10:00")));
        tapCell(time, grid, SATURDAY, slot("10:00"));
        idle();
        assertEquals("日期: " + day(0, SATURDAY, "yyyy-MM-dd"), text(time, R.id.tvDay));
    }

    // the start steps only onto free half hours (GetCourseTimeActivity btAddStart)
    @Test
    public void theStartDoesNotStepOntoABookedHalfHour() throws Exception {
        // Booked 10:00 to 11:00 leaves 09:00 and 09:30 free before it, so the default length from
        // 09:00 is 1:00.
        login(STUDENT);
        book(1, SATURDAY, "10:00", "11:00", 1);
        GetCourseTimeActivity time = timetable("11课时");
        swipeWeek(time, 1);
        tapCell(time, time.findViewById(R.id.viewTest), SATURDAY, slot("09:00"));
        idle();
        assertEquals("09:00", text(time, R.id.tvStart));
        assertEquals("1:00", text(time, R.id.tvTime));
        // btAddStart moves the start half an hour on and keeps the end at 10:00, so the length
        // shrinks to 0:30; a second press would start on the booked 10:00 and leaves the start
        // unchanged.
        time.findViewById(R.id.btAddStart).performClick();
        assertEquals("09:30", text(time, R.id.tvStart));
        assertEquals("0:30", text(time, R.id.tvTime));
        time.findViewById(R.id.btAddStart).performClick();
        assertEquals("09:30", text(time, R.id.tvStart));
    }

    /** A paid order of the tutor with that id, as the order picker hands it back. */
    private static Intent picked(String orderId, String tutorId, String name) {
        // The Order constructor is positional: tutorId second, the course name fifth, the order id
        // twelfth and the hours left fifteenth, everything else null.
        return new Intent().putExtra("order", new Order("吴军", tutorId, null, 1, name, null, null, null, null, null, null,
                orderId, null, null, "12课时", null, null, null, null));
    }

    // another course drops the place and time chosen for the first one's tutor
    @Test
    public void anotherCourseAsksForThePlaceAndTimeAgain() throws Exception {
        // Fills the form through result intents alone, without opening the pickers: an order of
        // tutor 1010, a place, then a Saturday time.
        login(STUDENT);
        CourseChoiceActivity choice = start(CourseChoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseChoiceActivity.class));
        choice.findViewById(R.id.rlRecharge).performClick();
        shadowOf(choice).receiveResult(next(choice), Activity.RESULT_OK, picked(ORDER, "1010", "高一历史"));
        choice.findViewById(R.id.rlToCash).performClick();
        shadowOf(choice).receiveResult(next(choice), Activity.RESULT_OK, new Intent().putExtra("address", new Address(SCHOOL, "朝阳学区", "朝阳区建国路8号")));
        choice.findViewById(R.id.rlTradeDetail).performClick();
        String date = day(1, SATURDAY, "yyyyMMdd");
        shadowOf(choice).receiveResult(next(choice), Activity.RESULT_OK, new Intent().putExtra("startTime", date + "0900")
                .putExtra("endTime", date + "1000").putExtra("showWords", day(1, SATURDAY, "yyyy-MM-dd") + " 09:00-10:00")
                .putExtra("timeLong", "1.0").putExtra("dayLong", "1.0"));
        assertEquals("朝阳学区", text(choice, R.id.tv2));

        // Picking another order, of tutor 1011, shows its course and clears the place and time, so
        // submitting asks for a time and choosing a time asks for a place again.
        choice.findViewById(R.id.rlRecharge).performClick();
        shadowOf(choice).receiveResult(next(choice), Activity.RESULT_OK, picked("30009", "1011", "初二数学"));
        assertEquals("初二数学", text(choice, R.id.tv1));
        assertEquals("", text(choice, R.id.tv2));
        assertEquals("", text(choice, R.id.tv3));
        choice.findViewById(R.id.btCreate).performClick();
        assertEquals("请先选择上课时间", toast());
        assertNull(next(choice));
        choice.findViewById(R.id.rlTradeDetail).performClick();
        assertEquals("需要选择上课地点后才能选择上课时间", toast());
    }

    /**
     * Order rows without the list's header and footer; no adapter counts as none.
     */
    private static int orderRows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - 2;
    }

    /**
     * Polls for exactly count orders, then idles so the rows are laid out.
     */
    private static void waitForOrderRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return orderRows(list) == count;
            }
        });
        idle();
    }

    // the order picker: a refused (the session had ended) or failed pull keeps its rows, stops, and the next pull asks for the right page
    @Test
    @SuppressWarnings("unchecked")
    public void theOrderPickerPullsAgainAfterARefusedOrFailedPull() throws Exception {
        login(STUDENT);
        // Sixteen copies of the seeded order, ids 30100 to 30115, give the picker more than two
        // pages of ten; the list ends at 21, one on the third page.
        List<Object> orders = (List<Object>) server.data.get("orders");
        for (int i = 0; i < 16; i++) {
            Map<String, Object> copy = new HashMap<String, Object>(order(ORDER));
            copy.put("orderID", String.valueOf(30100 + i));
            orders.add(copy);
        }
        FilterCourseActivity5 picker = start(FilterCourseActivity5.class);
        PullToRefreshListView lvOrders = (PullToRefreshListView) picker.findViewById(R.id.lvOrders);
        ListView list = lvOrders.getRefreshableView();
        waitForOrderRows(list, 10);
        // A pull-up with the session gone is refused with 请先登录, one while offline fails with 网络异常;
        // neither adds rows, and once both are restored the next pull-up brings page two, 20 rows.
        server.sessions.remove(sid);
        pullUp(lvOrders);
        waitToast("请先登录");
        offline(true);
        pullUp(lvOrders);
        waitToast("网络异常");
        offline(false);
        server.sessions.put(sid, STUDENT);
        pullUp(lvOrders);
        waitForOrderRows(list, 20);

        // Scrolls to the top so the next gestures are pull-downs.
        list.setSelection(0);
        idle();
        server.sessions.remove(sid);
        pullDown(lvOrders);
        waitToast("请先登录");
        offline(true);
        pullDown(lvOrders);
        waitToast("网络异常");
        // The refused and failed pull-downs keep all 20 rows instead of clearing them.
        assertEquals(20, orderRows(list));
        offline(false);
        server.sessions.put(sid, STUDENT);
        // A pull-up after them asks for page three, the last order: 21 rows.
        pullUp(lvOrders);
        waitForOrderRows(list, 21);
    }

    // the class tab when its first loads were refused (the session had ended): a filter tab's reload lists the lessons, the week arrows wait for a week
    @Test
    public void theClassTabAfterRefusedFirstLoads() throws Exception {
        login(STUDENT);
        book(1, SATURDAY, "09:00", "10:00", 1);
        // The first load is refused, so the no-data view shows the login hint.
        server.sessions.remove(sid);
        MainActivity main = classPage();
        assertEquals("请先登录", text(page(main).findViewById(R.id.nodataView), R.id.tvHint));

        server.sessions.put(sid, STUDENT);
        // After restoring the session, the llbtn4 filter's reload lists the one upcoming lesson.
        request(click(page(main).findViewById(R.id.llbtn4)));
        assertEquals(1, rowCount(main));
        assertEquals("开课前", text(row(main, 1), R.id.tvSalary));

        // Switches to the timetable and presses next and previous week directly, without
        // request(), so these taps need not start a request; the timetable view must still be
        // shown after them.
        page(main).findViewById(R.id.llbtn2).performClick();
        page(main).findViewById(R.id.llbtn8).performClick();
        page(main).findViewById(R.id.llbtn7).performClick();
        idle();
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.rlView).getVisibility());
    }

    // where a week starts on another day than Monday (today, here, as Sunday does where weeks start on Sunday), both timetables show today's week from its Monday
    @Test
    public void theTimetablesShowTodaysWeekWhateverDayTheLocaleStartsAWeekOn() throws Exception {
        login(STUDENT);
        book(1, SATURDAY, "10:00", "11:00", 1);
        Locale locale = Locale.getDefault();
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // The fw locale extension sets the first day of the week; Calendar's DAY_OF_WEEK, 1 for
        // Sunday, indexes days, so today's weekday becomes the start of every week.
        Locale.setDefault(Locale.forLanguageTag("zh-CN-u-fw-" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));
        try {
            // OnlyPaint's nowDate must still be this week's Monday, which day(0, 1) gives
            // independently of the locale.
            assertEquals(day(0, 1, "yyyy-MM-dd"), FunctionalFormat.currentDate("yyyy-MM-dd", new OnlyPaint(new ArrayList<MyTime>()).nowDate));
            MainActivity main = classPage();
            page(main).findViewById(R.id.llbtn2).performClick();
            idle();
            // The class timetable shows this week, so next week's Saturday lesson is not drawn.
            assertNotEquals(BLUE, colour(page(main).findViewById(R.id.viewTest), SATURDAY, slot("10:00")));

            GetCourseTimeActivity time = timetable("11课时");
            View grid = time.findViewById(R.id.viewTest);
            // In the tutor's timetable the 10:00 cell matches the free 09:00 cell this week, and a
            // tap dates the panel to this Saturday.
            assertEquals(colour(grid, SATURDAY, slot("09:00")), colour(grid, SATURDAY, slot("10:00")));
            tapCell(time, grid, SATURDAY, slot("09:00"));
            idle();
            assertEquals("日期: " + day(0, SATURDAY, "yyyy-MM-dd"), text(time, R.id.tvDay));
        } finally {
            // Restores the default locale so later tests in the same JVM are unaffected.
            Locale.setDefault(locale);
        }
    }

    // the default length is the run of free half hours from the tapped one, within the lessons left
    @Test
    @SuppressWarnings("unchecked")
    public void theDefaultLengthIsTheFreeRunWithinTheLessonsLeft() throws Exception {
        login(STUDENT);
        // Booked 09:30 to 10:00 with 11.5 hours left: the free run from 09:00 is one half hour, so
        // the length is 0:30.
        book(1, SATURDAY, "09:30", "10:00", 1);
        GetCourseTimeActivity time = timetable("11.5课时");
        swipeWeek(time, 1);
        tapCell(time, time.findViewById(R.id.viewTest), SATURDAY, slot("09:00"));
        idle();
        assertEquals("0:30", text(time, R.id.tvTime));

        // the tutor teaches till 23:00, and half an hour is left: 22:00, with 22:30 free after it
        ((Map<String, Object>) server.data.get("teachHours")).put("1010", Arrays.asList("09:00-12:00", "14:00-23:00"));
        // With only 0.5 hours left, a tap at 22:00 is capped at 0:30 though 22:30 is free too.
        time = timetable("0.5课时");
        swipeWeek(time, 1);
        // Scrolls to the grid's bottom so the 22:00 cell is on screen for tapCell's window
        // coordinates.
        time.findViewById(R.id.scrollView).scrollTo(0, time.findViewById(R.id.viewTest).getHeight());
        idle();
        tapCell(time, time.findViewById(R.id.viewTest), SATURDAY, slot("22:00"));
        idle();
        assertEquals("22:00", text(time, R.id.tvStart));
        assertEquals("0:30", text(time, R.id.tvTime));
    }

    // the canvas text helpers: a line feed ends a line, and a text's lines are read whole
    @Test
    public void textLinesKeepTheirLastCharacter() {
        // getStringSub breaks at a line feed even where the width of 1000 would fit the whole
        // text, dropping the line feed itself; readLineFormString returns the line at an index.
        Paint paint = new Paint();
        paint.setTextSize(20);
        assertArrayEquals(new String[] {"ab", "cd"}, Util.getStringSub(paint, "ab\ncd", 1000));
        assertEquals("ab", Util.readLineFormString("ab", 0));
        assertEquals("cd", Util.readLineFormString("ab\ncd", 1));
    }
}
