/*
 * Robolectric tests for the screens that find a teacher: the home list and rankings, search,
 * subject and grade tiles, the filter bar popups, the city change and the banner, and the list
 * screens' paging, retries and late answers. Each test drives real activities against the base
 * class's stub server and shapes each reply by changing its in-memory teacher data or its
 * handlers. It then waits for the asynchronous load before asserting on rows. The helpers map list
 * positions to row views, with position 0 being a header row, tap rows as a user would, and read
 * back the intents an activity starts, which start() then uses to open the next screen.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.home.GetCityActivity;
import com.galbebex.mobile.activity.home.MoreSubjectActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.home.TeacherEntryActivity;
import com.galbebex.mobile.activity.home.TeacherListActivity;
import com.galbebex.mobile.activity.home.TeacherRankingActivity;
import com.galbebex.mobile.activity.home.TeacherRankingByClassActivity;
import com.galbebex.mobile.activity.me.ChooseGradeActivity;
import com.galbebex.mobile.adapter.TeacherCollectListAdapter;
import com.galbebex.mobile.adapter.TeacherListAdapter;
import com.galbebex.mobile.adapter.TeacherRankingListAdapter;
import com.galbebex.mobile.base.RefreshLayout;
import com.galbebex.mobile.view.NoDataView;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.server.HomeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTestCase {

    /**
     * Returns the live record from the server's teachers table, so a put on the map changes what
     * the next reply sends.
     */
    private Map<String, Object> teacher(String tutorId) {
        return find("teachers", "tutorId", tutorId);
    }

    /** The data rows behind a list, without the list's own header and footer rows. */
    private static int rowCount(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
        // Unwrapping gives the count without them, and a list with no adapter yet counts as 0
        // rows.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount(list) == count;
            }
        });
        // The idle() after the count matches lets the list lay out its new rows, so row views and
        // their text can be read next.
        idle();
    }

    /** The names in the rows the list shows now. */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<String>();
        // Only children laid out now are visited, so names below the screen are not included.
        // Header or footer children without a tvName are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** The row view at this list position (0 is the list's header row). */
    private static View row(ListView list, int position) {
        // getChildAt indexes only the visible children, so the position is shifted by the first
        // visible position. A row that is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row at the list position, scrolled into view. */
    private static void tapRow(ListView list, int position) {
        // setSelection scrolls the row into view and idle() lays it out, so row() finds a view to
        // pass to performItemClick.
        list.setSelection(position);
        idle();
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static void search(View searchView, String keyword) {
        EditText etSearch = (EditText) searchView.findViewById(R.id.etSearch);
        etSearch.setText(keyword);
        // Acts as the keyboard's search key, after the keyword has been set in the box.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private MainActivity home() throws Exception {
        // The city is stored in prefs before the activity is built, so the first load reads it.
        prefs().edit().putString("city", "北京").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 10 rows is the size of a first page.
        waitForRows((ListView) main.findViewById(R.id.lvTeachers), 10);
        return main;
    }

    private static PullToRefreshListView teachers(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.lvTeachers);
    }

    private static ListView rows(Activity activity) {
        return teachers(activity).getRefreshableView();
    }

    /** Opens a filter bar tab and picks the rows at these positions of its popup, first column then second. */
    private static void pick(Activity activity, int tab, int... positions) {
        activity.findViewById(tab).performClick();
        // Reads the latest popup shown in the application, so this must follow the tap that opens
        // it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // positions[0] picks in the first column, and a second value picks in lvChild. Whatever
        // the count, the popup must have closed after the last pick.
        tapRow((ListView) popup.getContentView().findViewById(R.id.lvRoot), positions[0]);
        if (positions.length > 1) {
            tapRow((ListView) popup.getContentView().findViewById(R.id.lvChild), positions[1]);
        }
        assertFalse(popup.isShowing());
    }

    /**
     * Checks what a teacher tap passes to the detail screen: the target class, the tutorId extra
     * and the isHidePhoto flag.
     */
    private static void assertDetail(Intent intent, String tutorId, boolean hidePhoto) {
        assertEquals(TeacherDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tutorId, intent.getExtras().getString("tutorId"));
        assertEquals(hidePhoto, intent.getExtras().getBoolean("isHidePhoto"));
    }

    // the home list, 10 at a time; pull up appends to the last page, pull down reloads, a tap opens the detail
    @Test
    public void homeListPagesReloadsAndOpensATeacher() throws Exception {
        MainActivity main = home();
        ListView list = (ListView) main.findViewById(R.id.lvTeachers);
        // Row 0 is the header, so row(list, 1) is the first teacher.
        assertEquals(Arrays.asList("孙浩", "徐娜"), shownNames(list).subList(0, 2));
        assertEquals("综合评分3.8", text(row(list, 1), R.id.tvGradeAvg));
        assertEquals("50-60元/小时", text(row(list, 1), R.id.tvSalary));
        assertEquals("学生 3", text(row(list, 1), R.id.tvStudentCount));

        // pulled up at the end: the last 2 come
        list.setSelection(list.getCount() - 1);
        idle();
        drag(main.findViewById(R.id.swipeLayout), 260, 10);
        waitForRows(list, 12);
        // getItem goes through the header wrapper, so position 12 is the twelfth teacher, the last
        // one.
        assertEquals("王芳", ((Map<?, ?>) list.getAdapter().getItem(12)).get("tutorName"));

        // pulled down: the first page again, as the server has it now
        list.setSelection(0);
        idle();
        // The server record changes between loads, so the first row after the reload proves the
        // pull-down fetched again.
        teacher("1012").put("tutorName", "孙浩然");
        pullDown(main.findViewById(R.id.swipeLayout));
        // Runs the looper a second so work that the pull-down posted with a delay runs before the
        // rows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(list, 10);
        assertEquals("孙浩然", shownNames(list).get(0));

        // Positions 1 and 5 are the first and fifth teachers, and they differ in isHidePhoto:
        // false for 1012, true for 1008.
        tapRow(list, 1);
        assertDetail(shadowOf(main).getNextStartedActivity(), "1012", false);
        tapRow(list, 5);
        assertDetail(shadowOf(main).getNextStartedActivity(), "1008", true);
    }

    // the three top-3 rankings and "查看更多" to the full ranking by class
    @Test
    public void homeRankingsAndTheFullRankingByClass() throws Exception {
        MainActivity main = home();
        // btnRanking swaps the ranking panel in and the swipe list out, and btnList at the end
        // swaps them back.
        main.findViewById(R.id.btnRanking).performClick();
        assertTrue(main.findViewById(R.id.rlRanking).isShown());
        assertFalse(main.findViewById(R.id.swipeLayout).isShown());
        final LinearLayout byTime = (LinearLayout) main.findViewById(R.id.zjjyList);
        final LinearLayout byScore = (LinearLayout) main.findViewById(R.id.zshpList);
        final LinearLayout byFans = (LinearLayout) main.findViewById(R.id.zjyxlList);
        // A loaded ranking container holds four children: three teacher rows, then the 查看更多 item
        // as child 3.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return byTime.getChildCount() == 4 && byScore.getChildCount() == 4 && byFans.getChildCount() == 4;
            }
        });
        assertEquals("吴军", text(byTime.getChildAt(0), R.id.tvName));
        // The expected text keeps the .0 of the number the reply carries.
        assertEquals("已授600.0课时", text(byTime.getChildAt(0), R.id.tvRankingWords));
        assertEquals("杨磊", text(byTime.getChildAt(2), R.id.tvName));
        assertEquals("王芳", text(byScore.getChildAt(0), R.id.tvName));
        assertEquals("4.9分", text(byScore.getChildAt(0), R.id.tvRankingWords));
        assertEquals("李强", text(byFans.getChildAt(0), R.id.tvName));
        assertEquals("粉丝120", text(byFans.getChildAt(0), R.id.tvRankingWords));

        byFans.getChildAt(0).performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "1002", true);

        TextView more = (TextView) byScore.getChildAt(3);
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherRankingByClassActivity.class.getName(), intent.getComponent().getClassName());
        // The started screen gets sort 3 from this ranking and must show the matching title.
        assertEquals(3, intent.getIntExtra("sort", 0));

        // start() opens the activity with the captured intent, so the screen sees the same extras
        // the home screen sent.
        TeacherRankingByClassActivity ranking = start(TeacherRankingByClassActivity.class, intent);
        assertEquals("最受好评", text(ranking.findViewById(R.id.header), R.id.tvTitle));
        ListView list = rows(ranking);
        waitForRows(list, 10);
        assertEquals("王芳", text(row(list, 1), R.id.tvName));
        assertEquals("4.9分", text(row(list, 1), R.id.tvRankingWords));
        assertEquals("刘洋", text(row(list, 2), R.id.tvName));
        tapRow(list, 2);
        assertDetail(shadowOf(ranking).getNextStartedActivity(), "1004", false);

        main.findViewById(R.id.btnList).performClick();
        assertTrue(main.findViewById(R.id.swipeLayout).isShown());
        assertFalse(main.findViewById(R.id.rlRanking).isShown());
    }

    // a keyword typed in the home header opens the list of the teachers it finds
    @Test
    public void searchFromTheHomeHeader() throws Exception {
        MainActivity main = home();
        // Opening the search shows rlSearch and tvCancel, and while it is open btnRanking leaves
        // the ranking hidden.
        main.findViewById(R.id.rlBtnSearch).performClick();
        assertTrue(main.findViewById(R.id.rlSearch).isShown());
        assertTrue(main.findViewById(R.id.tvCancel).isShown());
        // the tabs do not switch while the search is open
        main.findViewById(R.id.btnRanking).performClick();
        assertFalse(main.findViewById(R.id.rlRanking).isShown());

        // An empty keyword starts nothing. Only a non-empty keyword opens the result list, with
        // the text as its query extra.
        search(main.findViewById(R.id.searchView), "");
        assertNull(shadowOf(main).getNextStartedActivity());
        search(main.findViewById(R.id.searchView), "数学");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherRankingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("数学", intent.getStringExtra("query"));

        TeacherRankingActivity found = start(TeacherRankingActivity.class, intent);
        waitForRows(rows(found), 3);
        assertEquals(Arrays.asList("孙浩", "李强", "王芳"), shownNames(rows(found)));
        // The keyword is carried into the result screen's own search box.
        assertEquals("数学", text(found.findViewById(R.id.searchViewRanking), R.id.etSearch));
    }

    /** Picks the grade at this position on the grade screen the intent opens, and returns its result. */
    private Intent chooseGrade(Intent intent, String subject, int position, String grade) throws Exception {
        // The screen is opened for one subject name. The text check after the tap makes sure the
        // position named the intended grade.
        assertEquals(ChooseGradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(subject, intent.getStringExtra("subjectName"));
        ChooseGradeActivity choose = start(ChooseGradeActivity.class, intent);
        ListView grades = (ListView) choose.findViewById(R.id.lvFilterItem);
        tapRow(grades, position);
        assertEquals(grade, text(row(grades, position), R.id.tvName));
        // A tap both finishes the screen and sets RESULT_OK. The result intent goes back to the
        // caller through receiveResult.
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        return shadowOf(choose).getResultIntent();
    }

    // a subject tile, then a grade, opens the list of that subject and grade (home tiles and "more subjects")
    @Test
    public void subjectTileThenGradeOpensTheFilteredList() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.rlMath).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Intent grade = chooseGrade(asked.intent, "数学", 6, "初一");
        // receiveResult hands the grade to the home screen's onActivityResult, which then starts
        // the filtered list.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, grade);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherRankingActivity.class.getName(), intent.getComponent().getClassName());
        // Subject and grade travel as ids, while the result screen shows their names joined
        // together.
        assertEquals("2", intent.getStringExtra("subjectId"));
        assertEquals("21", intent.getStringExtra("yearId"));
        TeacherRankingActivity found = start(TeacherRankingActivity.class, intent);
        waitForRows(rows(found), 1);
        assertEquals(Arrays.asList("王芳"), shownNames(rows(found)));
        assertEquals("数学初一", text(found, R.id.tvSubject));

        // The same tile-then-grade path through MoreSubjectActivity opens TeacherListActivity
        // instead of TeacherRankingActivity.
        main.findViewById(R.id.rlMore).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreSubjectActivity.class.getName(), intent.getComponent().getClassName());
        MoreSubjectActivity more = start(MoreSubjectActivity.class, intent);
        more.findViewById(R.id.rlHistory).performClick();
        asked = shadowOf(more).getNextStartedActivityForResult();
        grade = chooseGrade(asked.intent, "历史", 3, "高一");
        shadowOf(more).receiveResult(asked.intent, Activity.RESULT_OK, grade);
        intent = shadowOf(more).getNextStartedActivity();
        assertEquals(TeacherListActivity.class.getName(), intent.getComponent().getClassName());
        TeacherListActivity list = start(TeacherListActivity.class, intent);
        waitForRows(rows(list), 1);
        assertEquals(Arrays.asList("吴军"), shownNames(rows(list)));
        assertEquals("历史高一", text(list, R.id.tvSubject));
    }

    // the list filtered by subject and grade, school area, sort and keyword
    @Test
    public void filteredListBySubjectGradeSchoolSortAndKeyword() throws Exception {
        // An empty intent means no preset filter, so the first page of all teachers loads.
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        final ListView list = rows(activity);
        waitForRows(list, 10);

        // Picks subject position 2, then grade position 6. This label joins them with a dash,
        // unlike the tile path.
        pick(activity, R.id.llSubject, 2, 6);
        assertEquals("数学-初一", text(activity, R.id.tvSubject));
        waitForRows(list, 1);
        assertEquals(Arrays.asList("王芳"), shownNames(list));

        // all subjects again, then a school area
        pick(activity, R.id.llSubject, 0);
        waitForRows(list, 10);
        pick(activity, R.id.llSchoolArea, 1);
        assertEquals("海淀学区", text(activity, R.id.tvSchoolArea));
        waitForRows(list, 3);
        assertEquals(Arrays.asList("周婷", "张敏", "王芳"), shownNames(list));

        // Sorting reorders the same three rows, so the wait checks the first name, since the count
        // does not change.
        pick(activity, R.id.llMore, 3);
        assertEquals("价格从低到高", text(activity, R.id.tvMore));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownNames(list).get(0).equals("张敏");
            }
        });
        assertEquals(Arrays.asList("张敏", "周婷", "王芳"), shownNames(list));

        // The keyword narrows the rows within the chosen school area and sort.
        search(activity.findViewById(R.id.searchView), "王");
        waitForRows(list, 1);
        assertEquals(Arrays.asList("王芳"), shownNames(list));

        // a subject change empties the search box, and the keyword goes with it
        pick(activity, R.id.llSubject, 0);
        assertEquals("", text(activity, R.id.etSearch));
        waitForRows(list, 10);
    }

    // paging in the list, until the last page
    @Test
    public void filteredListPagesUntilTheLastPage() throws Exception {
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        final ListView list = rows(activity);
        waitForRows(list, 10);
        // Pulling up loads the second page, and 12 rows means it held the last 2.
        pullUp(teachers(activity));
        waitForRows(list, 12);

        // on the last page pulling up asks for nothing more
        Map<String, Object> added = new LinkedHashMap<String, Object>(teacher("1001"));
        added.put("tutorId", "1013");
        teacherList().add(added);
        pullUp(teachers(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, rowCount(list));

        // searched again: the first page, with the new total, and paging on again
        search(activity.findViewById(R.id.searchView), "");
        waitForRows(list, 10);
        pullUp(teachers(activity));
        waitForRows(list, 13);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> teacherList() {
        return (List<Map<String, Object>>) server.data.get("teachers");
    }

    // the sort direction
    @Test
    public void sortByPriceBothWaysAndByLevel() throws Exception {
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        final ListView list = rows(activity);
        waitForRows(list, 10);
        // More-tab position 4 is the other price direction to position 3, which is low to high.
        // Position 2 is checked through the tvGrade text.
        pick(activity, R.id.llMore, 4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownNames(list).get(0).equals("吴军");
            }
        });
        // row(list, 1) is the first teacher under this sort.
        assertEquals("160元/小时", text(row(list, 1), R.id.tvSalary));
        assertEquals("李强", shownNames(list).get(1));

        pick(activity, R.id.llMore, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownNames(list).get(0).equals("孙浩");
            }
        });
        assertEquals("徐娜", shownNames(list).get(1));

        pick(activity, R.id.llMore, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownNames(list).get(0).equals("王芳");
            }
        });
        assertEquals("学咖5星", text(row(list, 1), R.id.tvGrade));
    }

    // nothing found, and "查找其他老师" clears every condition
    @Test
    public void noTeacherFoundAndTheResetToAllTeachers() throws Exception {
        // Subject and grade arrive preset as names and ids. The names make the label, and one row
        // matches.
        Intent intent = new Intent().putExtra("subjectName", "物理").putExtra("year", "初二").putExtra("subjectId", "4").putExtra("yearId", "22");
        TeacherRankingActivity activity = start(TeacherRankingActivity.class, intent);
        ListView list = rows(activity);
        waitForRows(list, 1);
        assertEquals("物理初二", text(activity, R.id.tvSubject));
        // School area position 3 combined with the preset subject and grade leaves no teacher, so
        // the no-data view replaces the list.
        pick(activity, R.id.llSchoolArea, 3);

        final NoDataView noData = (NoDataView) activity.findViewById(R.id.nodataViewForList);
        waitShown(noData, true);
        assertEquals("没有找到符合条件的老师", text(noData, R.id.tvHint));
        Button button = (Button) noData.findViewById(R.id.btnSearch);
        assertEquals("查找其他老师", button.getText().toString());
        assertFalse(teachers(activity).isShown());

        // The button drops every condition, reloads all teachers and resets each tab label to its
        // default text.
        button.performClick();
        waitForRows(list, 10);
        assertFalse(noData.isShown());
        assertTrue(teachers(activity).isShown());
        assertEquals("学科", text(activity, R.id.tvSubject));
        assertEquals("选择学区", text(activity, R.id.tvSchoolArea));
        assertEquals("更多", text(activity, R.id.tvMore));
    }

    // an error shows "再试一次", which asks again
    @Test
    public void networkErrorOffersToTryAgain() throws Exception {
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        ListView list = rows(activity);
        waitForRows(list, 10);
        // Going offline only after the first page makes the pull-down the request that fails.
        offline(true);
        pullDown(teachers(activity));
        final NoDataView noData = (NoDataView) activity.findViewById(R.id.nodataView);
        waitShown(noData, true);
        assertEquals("网络异常", text(noData, R.id.tvHint));
        assertEquals("再试一次", text(noData, R.id.btnSearch));

        offline(false);
        // The retry runs with the server reachable again, which hides the no-data view and brings
        // back 10 rows.
        noData.findViewById(R.id.btnSearch).performClick();
        waitShown(noData, false);
        assertTrue(teachers(activity).isShown());
        assertEquals(10, rowCount(list));
    }

    // a retry after an error shows the rows the server sends now, not the old ones
    @Test
    public void rankingByClassRetryShowsTheNewRows() throws Exception {
        // With sort 7 the rows show 粉丝 counts.
        TeacherRankingByClassActivity activity = start(TeacherRankingByClassActivity.class, new Intent().putExtra("sort", 7));
        ListView list = rows(activity);
        waitForRows(list, 10);
        assertEquals("粉丝120", text(row(list, 1), R.id.tvRankingWords));

        // Replacing the teacher-list handler with BUSY makes the pull-down fail with 系统繁忙, and
        // HomeApi.register later puts the normal handlers back.
        server.on("/student/teacherList.action?action=index", BUSY);
        pullDown(teachers(activity));
        final NoDataView noData = (NoDataView) activity.findViewById(R.id.nodataView);
        waitShown(noData, true);
        assertEquals("系统繁忙", text(noData, R.id.tvHint));
        assertEquals("再试一次", text(noData, R.id.btnSearch));

        HomeApi.register(server);
        // The fan count changes while the screen shows the error, so 500 on the row proves the
        // retry fetched fresh data.
        teacher("1012").put("collectnums", 500.0);
        noData.findViewById(R.id.btnSearch).performClick();
        waitShown(noData, false);
        idle();
        assertEquals("孙浩", text(row(list, 1), R.id.tvName));
        assertEquals("粉丝500", text(row(list, 1), R.id.tvRankingWords));
        // Tapping the refreshed row confirms the click reads the new rows.
        tapRow(list, 1);
        assertDetail(shadowOf(activity).getNextStartedActivity(), "1012", false);
    }

    // the filter bar: subjects and grades from the stored table, school areas from the server, each under its own tab
    @Test
    public void filterBarPopupsListSubjectsGradesAndSchoolAreasUnderTheirTabs() throws Exception {
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        waitForRows(rows(activity), 10);
        // After the first load, the school areas from the server are saved in prefs under
        // schoolList.
        assertTrue(prefs().getString("schoolList", "").contains("海淀学区"));

        activity.findViewById(R.id.llSubject).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView subjects = (ListView) popup.getContentView().findViewById(R.id.lvRoot);
        // The subject column has 10 entries. Row views exist only after idle() lays the list out.
        assertEquals(10, subjects.getCount());
        idle();
        assertEquals("所有科目", text(subjects.getChildAt(0), R.id.tvName));
        // Tapping subject position 4 shows the flChild column with 5 grades.
        tapRow(subjects, 4);
        ListView grades = (ListView) popup.getContentView().findViewById(R.id.lvChild);
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.flChild).getVisibility());
        assertEquals(5, grades.getCount());
        popup.dismiss();

        for (int tab : new int[] {R.id.llSchoolArea, R.id.llMore}) {
            View anchor = activity.findViewById(tab);
            anchor.performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // shown under the tab tapped
            assertEquals(anchor, ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchor")).get());
            ListView items = (ListView) popup.getContentView().findViewById(R.id.lvRoot);
            idle();
            // Both tabs list 5 items, each starting with its own default entry.
            assertEquals(tab == R.id.llMore ? "默认排序" : "全部学区", text(items.getChildAt(0), R.id.tvName));
            assertEquals(5, items.getCount());
            popup.dismiss();
        }
    }

    // another city from the home header, and the list loads again
    @Test
    public void changeCityFromTheHomeHeader() throws Exception {
        MainActivity main = home();
        assertEquals("北京", text(main, R.id.tv_city));
        main.findViewById(R.id.rl_city).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GetCityActivity.class.getName(), asked.intent.getComponent().getClassName());

        final GetCityActivity cities = start(GetCityActivity.class, asked.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) cities.findViewById(R.id.llOpenCity)).getChildCount() > 0;
            }
        });
        // The open-city list fills after its own request, with 上海 first.
        TextView shanghai = (TextView) ((LinearLayout) cities.findViewById(R.id.llOpenCity)).getChildAt(0).findViewById(R.id.tvCity2);
        assertEquals("上海", shanghai.getText().toString());
        // Teacher 1012 is removed before the switch, so a changed first row proves the list loaded
        // again.
        teacherList().remove(teacher("1012"));
        shanghai.performClick();
        // The city screen's result code and intent are handed to the home screen as if that screen
        // had returned.
        shadowOf(main).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        assertEquals("上海", text(main, R.id.tv_city));
        final ListView list = (ListView) main.findViewById(R.id.lvTeachers);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownNames(list).size() > 0 && shownNames(list).get(0).equals("徐娜");
            }
        });
    }

    // the banner closes, and a tap on it opens the teacher-entry screen
    @Test
    public void bannerClosesAndOpensTheTeacherEntry() throws Exception {
        MainActivity main = home();
        // A tap on the banner opens the entry screen, whose back button finishes it.
        main.findViewById(R.id.imageIndicatorView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherEntryActivity.class.getName(), intent.getComponent().getClassName());
        TeacherEntryActivity entry = start(TeacherEntryActivity.class, intent);
        entry.findViewById(R.id.btnBack).performClick();
        assertTrue(entry.isFinishing());

        assertTrue(main.findViewById(R.id.rl_ad).isShown());
        // iv_close sets the whole banner container to GONE.
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_ad).getVisibility());
    }

    /**
     * The request path of the three list screens, used as the key for hold and server.on.
     */
    private static final String TEACHER_LIST = "/student/teacherList.action?action=index";

    // the list screens left while their first load or a pull-down is on its way: the late answer is dropped
    @Test
    @SuppressWarnings("unchecked")
    public void listScreensLeftMidRequestDropTheLateAnswer() throws Exception {
        // Each screen type runs twice: left during its first load, then left during a pull-down
        // after a first page. The latch from hold is counted down only after destroy, so the
        // answer reaches a destroyed screen. With no assertion, the test passes if settle()
        // handles the late answer without a throw.
        for (Class<? extends Activity> type : new Class[] {TeacherListActivity.class, TeacherRankingActivity.class, TeacherRankingByClassActivity.class}) {
            CountDownLatch answer = hold(TEACHER_LIST, false);
            Robolectric.buildActivity(type, new Intent()).setup().pause().stop().destroy();
            answer.countDown();
            settle();

            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).setup();
            waitForRows(rows(screen.get()), 10);
            answer = hold(TEACHER_LIST, false);
            // A fresh hold is taken just before the pull-down, so only the pull-down's answer
            // comes late.
            pullDown(teachers(screen.get()));
            screen.pause().stop().destroy();
            answer.countDown();
            settle();
        }
    }

    // a page that fails, then "再试一次": the list from the top again, not the page after the last one shown
    @Test
    public void retryAfterAFailedPageShowsTheListFromTheTop() throws Exception {
        // Ten copies of 1001 with ids 2000 to 2009 give 22 teachers, enough for a full second page
        // of 10.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> added = new LinkedHashMap<String, Object>(teacher("1001"));
            added.put("tutorId", "200" + i);
            teacherList().add(added);
        }
        for (Activity activity : new Activity[] {start(TeacherListActivity.class, new Intent()), start(TeacherRankingActivity.class, new Intent())}) {
            ListView list = rows(activity);
            waitForRows(list, 10);
            String first = shownNames(list).get(0);
            pullUp(teachers(activity));
            waitForRows(list, 20);

            offline(true);
            // The third page fails while offline. The retry must show the first page again,
            // checked by its first name and a count of 10.
            pullUp(teachers(activity));
            // The two screens show the error in different NoDataViews.
            final NoDataView noData = (NoDataView) activity.findViewById(activity instanceof TeacherListActivity ? R.id.nodataView : R.id.nodataViewForList);
            waitShown(noData, true);
            offline(false);
            noData.findViewById(R.id.btnSearch).performClick();
            waitShown(noData, false);
            waitForRows(list, 10);
            assertEquals(first, shownNames(list).get(0));
        }
    }

    // a pull-down that finds no teacher tells the list that its rows are gone
    @Test
    public void pullDownWithNoTeacherEmptiesTheList() throws Exception {
        // A copy of the teachers table, used to restore it after each screen has emptied it.
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(teacherList());
        for (Activity activity : new Activity[] {start(TeacherListActivity.class, new Intent()),
                start(TeacherRankingActivity.class, new Intent()), start(TeacherRankingByClassActivity.class, new Intent())}) {
            final ListView list = rows(activity);
            waitForRows(list, 10);
            teacherList().clear();
            pullDown(teachers(activity));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rowCount(list) == 0;
                }
            });
            idle();
            // After the empty reply the list holds only its header and footer rows, which shows
            // the data adapter was told its rows are gone.
            assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
            teacherList().addAll(all);
        }
    }

    // the server refuses a pull-down or a pull-up: each indicator stops, and the next pull-up asks for the same page
    @Test
    public void homeListIndicatorsStopWhenTheServerRefuses() throws Exception {
        MainActivity main = home();
        final ListView list = (ListView) main.findViewById(R.id.lvTeachers);
        final RefreshLayout swipe = (RefreshLayout) main.findViewById(R.id.swipeLayout);
        // With BUSY on the list path, both the pull-down and the later pull-up are refused.
        server.on(TEACHER_LIST, BUSY);
        pullDown(swipe);
        // The indicator is on right after the pull, and the wait checks that it goes off after the
        // refusal.
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });

        list.setSelection(list.getCount() - 1);
        idle();
        drag(swipe, 260, 10);
        // A pull-up adds one footer while it loads, and the footer goes once the refusal arrives.
        assertEquals(1, list.getFooterViewsCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getFooterViewsCount() == 0;
            }
        });
        // With the handlers back, the next pull-up asks for page 2 again and gives the same 12
        // rows as a normal run.
        HomeApi.register(server);
        list.setSelection(list.getCount() - 1);
        idle();
        drag(swipe, 260, 10);
        waitForRows(list, 12);
        assertEquals("王芳", ((Map<?, ?>) list.getAdapter().getItem(12)).get("tutorName"));
    }

    // a row view used again for a teacher without a picture shows the default head, not the last teacher's picture
    @Test
    public void reusedRowsOfATeacherWithoutAPictureShowTheDefaultHead() throws Exception {
        TeacherListActivity activity = start(TeacherListActivity.class, new Intent());
        ListView list = rows(activity);
        waitForRows(list, 10);
        // The screen's own adapter, unwrapped from the header wrapper, gives the first two teacher
        // records. The first has an empty headPicture.
        BaseAdapter screen = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<StringMap> teachers = new ArrayList<StringMap>();
        teachers.add((StringMap) screen.getItem(0));
        teachers.add((StringMap) screen.getItem(1));
        assertEquals("孙浩", teachers.get(0).get("tutorName"));
        assertEquals("", teachers.get(0).get("headPicture"));

        // The same check runs on the list screen's adapter and on ranking and collect adapters
        // built from the two records.
        for (BaseAdapter adapter : new BaseAdapter[] {screen, new TeacherRankingListAdapter(activity, teachers, R.layout.item_teacher),
                new TeacherCollectListAdapter(activity, teachers, R.layout.item_collect_teacher, null)}) {
            // Row 1 is drawn first into a new view and its picture loads. The wait ends when a
            // bitmap 96 wide is set.
            View row = adapter.getView(1, null, list);
            final ImageView head = (ImageView) row.findViewById(R.id.ivHeader);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
                }
            });
            // That view is passed back for row 0. The adapter reuses it, and since this teacher
            // has no picture the head must come from default_head3.
            assertEquals(row, adapter.getView(0, row, list));
            assertEquals(R.drawable.default_head3, shadowOf(head.getDrawable()).getCreatedFromResId());
        }
    }
}
