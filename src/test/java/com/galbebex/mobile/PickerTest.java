/*
 * Robolectric tests that drive the pickers, the password reset and the order list fragment through
 * their views, against the server that ServerTestCase provides. Each test starts a screen, types
 * or taps through the private helpers, then checks either the result the screen returns through
 * result() or the intent it starts, read with shadowOf(...).getNextStartedActivity(). Expected
 * values come from the server's own data in server.data, such as tutor prices and sent SMS codes.
 * Screens that load orders need login() first, because it puts the user id and session id into the
 * shared prefs they read.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galbebex.mobile.activity.LoginByPasswordActivity;
import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.LoginFindPasswordActivity;
import com.galbebex.mobile.activity.home.FilterAgeActivity;
import com.galbebex.mobile.activity.home.FilterAreaActivity;
import com.galbebex.mobile.activity.home.FilterSalaryActivity;
import com.galbebex.mobile.activity.home.FilterSexActivity;
import com.galbebex.mobile.activity.home.FilterTimeActivity;
import com.galbebex.mobile.activity.home.TeacherListActivity;
import com.galbebex.mobile.activity.order.FilterCourseActivity2;
import com.galbebex.mobile.activity.order.OrderDetailActivity;
import com.galbebex.mobile.fragment.main.FragmentOrder;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.Preferential;
import com.galbebex.mobile.substance.TutorPrice;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.server.OrderApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickers and screens from other versions that nothing opens: each does its own job. */
public class PickerTest extends ServerTestCase {

    private void login(String uid) {
        // commit() writes synchronously, so the user id, the session id the server issued for that
        // uid, and the fixed phone number are already stored when the next screen starts.
        prefs().edit().putString("userid", uid).putString("sid", server.login(uid)).putString("mobile", "13912345678").commit();
    }

    private static ListView list(Activity activity, int id) {
        // Returns null if the id is not in the activity's layout, so a wrong id fails later with a
        // NullPointerException rather than here.
        return (ListView) activity.findViewById(id);
    }

    /** The row at this position, as the list makes it. */
    private static View row(ListView list, int position) {
        // Because convertView is null, every call builds a new row view. Clicking it runs the
        // listeners the adapter set on that view. The position counts any header rows the list's
        // adapter wraps.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapItem(ListView list, int position) {
        // Calls the list's item click listener with the row view, position and id, as a tap would,
        // without sending touch events.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** The result the picker hands back; it must be RESULT_OK and the picker closed. */
    private static Intent result(Activity picker) {
        // The finishing check comes first, so a picker that stayed open fails here before its
        // extras are read.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @SuppressWarnings("unchecked")
    private List<Object> tutorPrices(String tutorId) {
        // server.data holds untyped maps and lists, hence the unchecked casts. An unknown tutor id
        // makes get return null, and the chained call then throws.
        Map<String, Object> details = (Map<String, Object>) server.data.get("teacherDetails");
        return (List<Object>) ((Map<String, Object>) details.get(tutorId)).get("tutorPrice");
    }

    // ---- the teacher filter pickers ----

    @Test
    public void rangePickersReturnTheTypedRange() {
        // Both range pickers use the same etFrom, etTo and btnOk ids. The result carries the two
        // typed strings unchanged, as a {from, to} array, together with the filter's name.
        FilterAgeActivity age = start(FilterAgeActivity.class);
        assertEquals("年", text(age, R.id.tvUnit));
        type(age, R.id.etFrom, "3");
        type(age, R.id.etTo, "10");
        age.findViewById(R.id.btnOk).performClick();
        Intent ageResult = result(age);
        assertEquals("教师教龄", ageResult.getStringExtra("filterName"));
        assertArrayEquals(new String[] {"3", "10"}, ageResult.getStringArrayExtra("range"));

        FilterSalaryActivity salary = start(FilterSalaryActivity.class);
        // The salary layout shows its unit in tvUnit2, not tvUnit.
        assertEquals("元", text(salary, R.id.tvUnit2));
        type(salary, R.id.etFrom, "100");
        type(salary, R.id.etTo, "200");
        salary.findViewById(R.id.btnOk).performClick();
        Intent salaryResult = result(salary);
        assertEquals("价格区间", salaryResult.getStringExtra("filterName"));
        assertArrayEquals(new String[] {"100", "200"}, salaryResult.getStringArrayExtra("range"));
    }

    @Test
    public void rangePickersRefuseAnEmptyOrNonNumericEnd() {
        // A blank "to" value made only of spaces counts as empty and gets the empty-range toast. A
        // non-digit value gets the digits-only toast. In both cases the picker stays open.
        FilterAgeActivity age = start(FilterAgeActivity.class);
        type(age, R.id.etFrom, "3");
        type(age, R.id.etTo, "  ");
        age.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入教师教龄区间范围！", ShadowToast.getTextOfLatestToast());
        type(age, R.id.etTo, "十");
        age.findViewById(R.id.btnOk).performClick();
        assertEquals("只能输入数字！", ShadowToast.getTextOfLatestToast());
        assertFalse(age.isFinishing());

        FilterSalaryActivity salary = start(FilterSalaryActivity.class);
        // With nothing typed, the salary picker shows its own empty-range message.
        salary.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入价格区间范围！", ShadowToast.getTextOfLatestToast());
        assertFalse(salary.isFinishing());
    }

    @Test
    public void sexPickerReturnsTheTappedLabel() {
        FilterSexActivity sex = start(FilterSexActivity.class);
        ListView rows = list(sex, R.id.lvFilterItem);
        // Three rows. The "sex" extra carries the tapped row's label text, not its position.
        assertEquals(3, rows.getCount());
        assertEquals("男", text(row(rows, 1), R.id.tvName));
        tapItem(rows, 1);
        Intent result = result(sex);
        assertEquals("教师性别", result.getStringExtra("filterName"));
        assertEquals("男", result.getStringExtra("sex"));
    }

    @Test
    public void areaPickerListsTheCachedSchoolsAndReturnsTheChecked() throws Exception {
        // the teacher list's filter bar caches the schools from /school.action
        start(TeacherListActivity.class);
        // Polls until the teacher list has written "schoolList". The area picker is started only
        // after that, so its rows come from that cached value.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().contains("schoolList");
            }
        });
        FilterAreaActivity area = start(FilterAreaActivity.class);
        ListView rows = list(area, R.id.lvFilterItem);
        // Four rows. The result lists ids, not labels, in row order. Row 1 is checked by a row
        // click, row 3 by its checkbox, and row 2 is checked and then unchecked, so only rows 1
        // and 3 remain, giving "102" and "104".
        assertEquals(4, rows.getCount());
        assertEquals("朝阳学区", text(row(rows, 1), R.id.tvName));
        // a tap on the row checks it; a second row by its box, then unchecked again
        row(rows, 1).performClick();
        // The view is kept in a variable so the checkbox clicked belongs to that same view.
        View third = row(rows, 3);
        third.findViewById(R.id.cbSelect).performClick();
        // Each row() call returns a different view, yet the second click undoes the first. The
        // checked state is therefore held outside the row views.
        row(rows, 2).performClick();
        row(rows, 2).performClick();
        area.findViewById(R.id.btnOk).performClick();
        Intent result = result(area);
        assertEquals("授课区域", result.getStringExtra("filterName"));
        assertEquals(Arrays.asList("102", "104"), result.getStringArrayListExtra("areas"));
    }

    @Test
    public void timePickerReturnsTheCheckedWeekdays() {
        FilterTimeActivity time = start(FilterTimeActivity.class);
        ListView rows = list(time, R.id.lvFilterItem);
        // Seven rows. Positions 1 and 6 come back as "2" and "7", so each day's value is its
        // position plus one.
        assertEquals(7, rows.getCount());
        assertEquals("周二", text(row(rows, 1), R.id.tvName));
        row(rows, 1).performClick();
        row(rows, 6).performClick();
        time.findViewById(R.id.btnOk).performClick();
        Intent result = result(time);
        assertEquals("授课时段", result.getStringExtra("filterName"));
        assertEquals(Arrays.asList("2", "7"), result.getStringArrayListExtra("days"));

        // nothing checked: an empty list
        FilterTimeActivity none = start(FilterTimeActivity.class);
        none.findViewById(R.id.btnOk).performClick();
        // With nothing checked, the extra is an empty list, not null.
        assertEquals(new ArrayList<String>(), result(none).getStringArrayListExtra("days"));
    }

    // ---- the order pickers ----

    @Test
    public void coursePickerReturnsTheTappedPrice() {
        // Three classes share the simple name FilterCourseActivity, hence the full names. The
        // picker receives the tutor's prices as Gson JSON. Each row joins grade, subject and price
        // with "----". A tap returns that price as a Serializable TutorPrice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.galbebex.mobile.activity.order.FilterCourseActivity.class)
                .putExtra("tutorPriceList", new Gson().toJson(tutorPrices("1001")));
        com.galbebex.mobile.activity.order.FilterCourseActivity course = start(com.galbebex.mobile.activity.order.FilterCourseActivity.class, intent);
        ListView rows = list(course, R.id.lvFilterItem);
        assertEquals(tutorPrices("1001").size(), rows.getCount());
        assertEquals("初一----数学----120", text(row(rows, 0), R.id.tvName));
        tapItem(rows, 1);
        TutorPrice price = (TutorPrice) result(course).getSerializableExtra("tutorPrice");
        assertEquals("10012", price.getTutorPriceID());
        assertEquals("初三", price.getClassGrade());
    }

    @Test
    public void offerPickerShowsEachOffersTotalAndReturnsTheTapped() {
        // The offers are the "preferential" list of the tutor's first price, passed as JSON. Each
        // row shows the class-hour count and a total formatted as a double.
        Object offers = ((Map<?, ?>) tutorPrices("1001").get(0)).get("preferential");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterCourseActivity2.class)
                .putExtra("preferential", new Gson().toJson(offers));
        FilterCourseActivity2 offer = start(FilterCourseActivity2.class, intent);
        ListView rows = list(offer, R.id.lvFilterItem);
        assertEquals("1课时仅需----0.0元", text(row(rows, 0), R.id.tvName));
        assertEquals("10课时仅需----1100.0元", text(row(rows, 1), R.id.tvName));
        tapItem(rows, 1);
        Preferential chosen = (Preferential) result(offer).getSerializableExtra("preferential");
        assertEquals("100102", chosen.getPid());
    }

    @Test
    public void paidOrderPickerListsTheOrdersToBookAndReturnsTheTapped() throws Exception {
        // The picker loads the user's orders with the session that login() stored.
        login("2001");
        final com.galbebex.mobile.activity.course.FilterCourseActivity picker = start(com.galbebex.mobile.activity.course.FilterCourseActivity.class);
        // the screen stays open until an order is chosen or its back button is tapped
        assertFalse(picker.isFinishing());
        // The PullToRefreshListView wraps the real ListView. A non-null adapter means the first
        // load has been shown.
        final ListView rows = ((PullToRefreshListView) picker.findViewById(R.id.lvOrders)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        // the orders in state 1 or 5 (paid, being taught): five of the student's twelve
        assertEquals(5, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        tapItem(rows, 1);
        Order order = (Order) result(picker).getSerializableExtra("order");
        int state = order.getOrderState();
        assertTrue(state == 1 || state == 5);

        // A new picker, opened only to check that the back button in the header closes it without
        // returning an order.
        com.galbebex.mobile.activity.course.FilterCourseActivity back = start(com.galbebex.mobile.activity.course.FilterCourseActivity.class);
        back.findViewById(R.id.header).findViewById(R.id.btnBack).performClick();
        assertTrue(back.isFinishing());
    }

    // ---- forgotten password ----

    // the SMS button sends a code to the phone, and the reset needs it; both passwords must be equal
    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        // The controller is kept so that the activity can be paused, stopped and destroyed
        // explicitly before the login screen starts.
        ActivityController<LoginFindPasswordActivity> controller = Robolectric.buildActivity(LoginFindPasswordActivity.class).setup();
        final LoginFindPasswordActivity find = controller.get();
        type(find, R.id.etPhoneNumber, "13912345678");
        View codeView = find.findViewById(R.id.smsCodeView);
        // The send button lives inside smsCodeView. The test polls until the server has stored a
        // code for the number, then types exactly that code.
        codeView.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Map<?, ?>) server.data.get("verifyCodes")).containsKey("13912345678");
            }
        });
        type(codeView, R.id.etSmsCode, (String) ((Map<?, ?>) server.data.get("verifyCodes")).get("13912345678"));
        type(find, R.id.etPassword, "newpass88");
        // The repeat differs by one character. After the toast, settle() lets any pending work
        // finish. The screen must still be open and the server's stored password must still be the
        // old "123456".
        type(find, R.id.etRepeatPassword, "newpass89");
        find.findViewById(R.id.btnComplete).performClick();
        waitToast("两次输入的密码不一致");
        settle();
        assertFalse(find.isFinishing());
        assertEquals("123456", find("studentAccounts", "uid", "2001").get("password"));

        type(find, R.id.etRepeatPassword, "newpass88");
        // With equal passwords the reset goes through: the screen finishes and opens the SMS code
        // login.
        find.findViewById(R.id.btnComplete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find.isFinishing();
            }
        });
        assertEquals(LoginBySmsCodeActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        // The old password is refused with a toast and no user id is stored. The new one logs in
        // and stores "2001".
        final LoginByPasswordActivity login = start(LoginByPasswordActivity.class);
        type(login, R.id.etPhoneNumber, "13912345678");
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(prefs().getString("userid", null));
        type(login, R.id.etPassword, "newpass88");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("2001", prefs().getString("userid", null));
    }

    // ---- the order list fragment ----

    /** FragmentOrder shown in a plain FragmentActivity, visible, logged in as uid. */
    private View orders(String uid) {
        // Logs in first so the fragment's load carries the session. The visibility hint is set
        // before the transaction so it already holds when the fragment's lifecycle runs.
        // executePendingTransactions() runs the add at once, so getView() is not null on return.
        login(uid);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOrder fragment = new FragmentOrder();
        fragment.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    private static int shown(ListView rows) {
        // -1 while no adapter is set yet, otherwise the wrapped adapter's row count, so waits
        // compare against order counts without headers.
        return rows.getAdapter() == null ? -1 : ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void orderFragmentListsOrdersByTabAndOpensOne() throws Exception {
        // The first page shows 10 of the student's 12 orders. settle() lets late updates land
        // before the count is checked.
        final View root = orders("2001");
        final ListView rows = ((PullToRefreshListView) root.findViewById(R.id.lvOrders)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) == 10;
            }
        });
        settle();
        assertEquals(10, shown(rows));
        // the unpaid tab: the two orders in state 0
        root.findViewById(R.id.llbtn4).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) == 2;
            }
        });
        // 0xFF00BAB6 is an opaque ARGB colour that the selected tab's label is expected to take.
        assertEquals(0xFF00BAB6, ((android.widget.TextView) root.findViewById(R.id.tv4)).getCurrentTextColor());
        tapItem(rows, 1);
        // The tap opens OrderDetailActivity with the tapped order, which must be in state 0.
        Intent detail = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, ((Order) detail.getSerializableExtra("order")).getOrderState());
    }

    // tapping the shown tab again after pulling up for more shows the first page again
    @Test
    public void orderFragmentTabTappedAgainAfterMoreShowsTheFirstPage() throws Exception {
        final View root = orders("2001");
        final PullToRefreshListView lvOrders = (PullToRefreshListView) root.findViewById(R.id.lvOrders);
        final ListView rows = lvOrders.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) == 10;
            }
        });
        settle();
        // Pulling up loads the next page, adding the remaining 2 orders to the first 10 for 12 in
        // all.
        pullUp(lvOrders);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) == 12;
            }
        });
        root.findViewById(R.id.llbtn3).performClick();
        // The wait is only for the count to change, and the assert then requires exactly 10, so a
        // wrong count fails on the assert rather than by timing out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) != 12;
            }
        });
        assertEquals(10, shown(rows));
    }

    // the first load is refused; another tab's answer then shows its orders
    @Test
    public void orderFragmentTabAfterAFailedFirstLoadShowsItsOrders() throws Exception {
        // Every list request is answered with BUSY, so the first load shows the no-data view with
        // the busy hint.
        server.on("/student/order.action?action=list", BUSY);
        final View root = orders("2001");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "系统繁忙".equals(text(root.findViewById(R.id.nodataView), R.id.tvHint));
            }
        });
        settle();
        // Re-registering the order handlers makes the tab tap's request succeed, and the list must
        // become visible again in place of the no-data view.
        OrderApi.register(server);
        root.findViewById(R.id.llbtn4).performClick();
        final ListView rows = ((PullToRefreshListView) root.findViewById(R.id.lvOrders)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(rows) == 2;
            }
        });
        assertEquals(View.VISIBLE, root.findViewById(R.id.lvOrders).getVisibility());
    }

    @Test
    public void orderFragmentWithNoOrdersOffersTheTeacherSearch() throws Exception {
        // User 2002 has no orders, so the no-data view shows its search button, and tapping it
        // starts the teacher list.
        final View root = orders("2002");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.nodataView).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("搜索老师", text(root.findViewById(R.id.nodataView), R.id.btnSearch));
        root.findViewById(R.id.btnSearch).performClick();
        Intent next = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        assertEquals(TeacherListActivity.class.getName(), next.getComponent().getClassName());
    }
}
