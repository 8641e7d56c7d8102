/*
 * Drives the order, payment, wallet and evaluation screens end to end under Robolectric, against
 * the server object inherited from ServerTestCase, whose data map the tests read and edit
 * directly. Each test logs a user in by writing SharedPreferences, then starts an activity. It
 * polls with waitFor until the server's reply has filled the screen, then taps views and starts
 * each next activity by hand from the intent the previous one queued. Results are checked both on
 * screen and in the server's records. State shared across screens lives in the preferences
 * ("userid", "sid", "oid") and in the static paid or unpaid answers of WXAPIFactory and
 * AlipayStandIn. The helpers must run in order: login before start, and an intent can be taken
 * from the started queue only once.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbebex.mobile.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.home.TeacherListActivity;
import com.galbebex.mobile.activity.me.CouponDetailActivity;
import com.galbebex.mobile.activity.me.CouponListActivity;
import com.galbebex.mobile.activity.me.MyWalletActivity;
import com.galbebex.mobile.activity.me.MyWalletReChargeActivity;
import com.galbebex.mobile.activity.me.MyWalletToCashActivity;
import com.galbebex.mobile.activity.me.MyWalletTradeDetailActivity;
import com.galbebex.mobile.activity.order.ChoicePayActivity;
import com.galbebex.mobile.activity.order.CouponSelectListActivity;
import com.galbebex.mobile.activity.order.OrderCreateActivity;
import com.galbebex.mobile.activity.order.OrderDetailActivity;
import com.galbebex.mobile.activity.order.OrderEvaluateActivity;
import com.galbebex.mobile.activity.order.OrderListActivity;
import com.galbebex.mobile.alipay.pay.RechargeActivity;
import com.galbebex.mobile.substance.CouponSend;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.billing.AlipayStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixture facts the tests rely on: user 2001 has 12 orders and a wallet of 1000 available and 200
 * frozen. User 2002 has no orders. Tutor 1001 sells the courses and offers used to make orders.
 */
public class OrderTest extends ServerTestCase {

    /** The billing stand-ins answer unpaid again after each test. */
    @After
    public void billingAnswersUnpaid() {
        // Both answers are static and outlive one test, so a test that switches one to paid would
        // otherwise make every later payment of that kind succeed.
        WXAPIFactory.answerPaid(false);
        AlipayStandIn.answerPaid(false);
    }

    /**
     * Writes the three keys the screens read for a logged-in user. The sid comes from
     * server.login, so later requests carry a session the server knows. commit() writes
     * synchronously, so the activity started next already sees the values.
     */
    private void login(String uid) {
        prefs().edit().putString("userid", uid).putString("sid", server.login(uid)).putString("mobile", "13900000000").commit();
    }

    /**
     * Throws NullPointerException if no view with that id is under root. Callers pass decor views
     * or list rows built by the adapter.
     */
    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** The next activity this one started, which must be of that class. */
    private static Intent next(Activity activity, Class<?> type) {
        // Robolectric's getNextStartedActivity removes the intent from the queue, so each intent
        // can be checked once. If nothing was started, this fails with NullPointerException rather
        // than an assertion message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for an activity of that class started by this one (started after a reply comes back). */
    private static Intent waitNext(final Activity activity, final Class<?> type) throws Exception {
        // A one-slot array lets the anonymous Callable record its result. Each poll takes one
        // queued intent off the queue, so intents of other classes are consumed and dropped. Once
        // a match is found, the slot stays set and later polls still return true.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Polls until the view's text equals text exactly. It is used where the text only appears
     * after a server reply.
     */
    private static void waitText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Taps the button of the app's own AlertDialog that has this title. */
    private static void tapDialogButton(String title) {
        // The app's own dialog keeps its buttons as children of llButtons. Each child is cast to
        // TextView, and the first one whose label matches is clicked, after which the method
        // returns.
        LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the missing label, so a changed button title shows up clearly instead of as a
        // silent no-op.
        throw new AssertionError("no button " + title);
    }

    private Map<String, Object> order(String orderId) {
        // Tests put into the returned map to change an order as the server then reports it, for
        // example closing 30011 before a pull-down reload.
        return find("orders", "orderID", orderId);
    }

    private int state(String orderId) {
        // orderState is read as any Number. The values these tests see are 0 unpaid, 1 paid, 2
        // closed and 3 refunded.
        return ((Number) order(orderId).get("orderState")).intValue();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> wallet(String uid) {
        // The wallets map is keyed by user id, and its "available" and "freeze" values are
        // Strings. A different data shape fails with ClassCastException.
        return (Map<String, Object>) ((Map<String, Object>) server.data.get("wallets")).get(uid);
    }

    // ---- the order list ----

    /** My orders as FragmentMe opens them, logged in as uid, once its first page has come. */
    private OrderListActivity orders(String uid, int type) throws Exception {
        // type selects the list, and the asserted titles show 0 all, 1 unpaid, 2 in progress and 3
        // finished. The wait ends when the first page has set an adapter, or when the no-data view
        // is shown for an empty result. settle() then runs before the screen is returned.
        login(uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", type);
        final OrderListActivity activity = start(OrderListActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(activity).getAdapter() != null || activity.findViewById(R.id.nodataView).getVisibility() == View.VISIBLE;
            }
        });
        settle();
        return activity;
    }

    private static ListView rows(Activity activity) {
        // The pull-to-refresh widget wraps a plain ListView, and the adapter, rows and item clicks
        // belong to that inner list.
        return ((PullToRefreshListView) activity.findViewById(R.id.lvOrders)).getRefreshableView();
    }

    /** The orders shown, without the list's header and footer rows. */
    private static int count(ListView list) {
        // The list has a header row, so its adapter is a HeaderViewListAdapter. Counting the
        // wrapped adapter leaves out header and footer rows. A list with neither would fail this
        // cast.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row of the index-th order (the list's header row comes first). */
    private static View row(ListView list, int index) {
        // Position index + 1 skips the header. Passing a null convertView builds a fresh row, so
        // clicks on its buttons reach whatever listeners the adapter attached to that new view.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** Taps the index-th order as a finger would. */
    private static void tapRow(ListView list, int index) {
        // Runs the list's OnItemClickListener with the header-offset position and that position's
        // id, as a real tap would.
        int position = index + 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Used after pull-up or pull-down, whose reply changes the row count some time after the
     * gesture.
     */
    private static void waitCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == count;
            }
        });
    }

    /** The pay screen, opened from an order's pay button in the unpaid list, once the balance has come. */
    private ChoicePayActivity payScreen(int index) throws Exception {
        // Always user 2001's unpaid list. Index 0 is order 30012 at 750 and index 1 is order 30011
        // at 1800. button1 is the row's pay button. The screen is ready once tv1 shows the "余额:"
        // balance label, meaning the wallet reply has arrived.
        OrderListActivity list = orders("2001", 1);
        row(rows(list), index).findViewById(R.id.button1).performClick();
        final ChoicePayActivity pay = start(ChoicePayActivity.class, next(list, ChoicePayActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(pay, R.id.tv1).contains("余额:");
            }
        });
        return pay;
    }

    /** An order's detail, opened by tapping it in the list of that type. */
    private OrderDetailActivity detail(int type, int index) throws Exception {
        // The list starts the detail for a result, so the intent is taken from the for-result
        // queue. The detail later returns a result to the list through that queue.
        OrderListActivity list = orders("2001", type);
        tapRow(rows(list), index);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(OrderDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        return start(OrderDetailActivity.class, opened.intent);
    }

    // ---- the order screen ----

    /** The order screen as the teacher's detail opens it for a course (row of llCoursePrice) or an offer (row of llExperiencePrice). */
    private OrderCreateActivity orderScreen(String tutorId, int list, int index) throws Exception {
        // Waits for the teacher's name as the sign that the detail reply has built the price rows.
        // It then taps tvBuy in the index-th child of the given row container. The order screen is
        // ready when tv10 starts with "可用", the available-coupon count.
        login("2001");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("tutorId", tutorId);
        final TeacherDetailActivity teacher = start(TeacherDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtras(bundle));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(teacher, R.id.tvName).length() > 0;
            }
        });
        ((LinearLayout) teacher.findViewById(list)).getChildAt(index).findViewById(R.id.tvBuy).performClick();
        final OrderCreateActivity create = start(OrderCreateActivity.class, next(teacher, OrderCreateActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(create, R.id.tv10).startsWith("可用");
            }
        });
        return create;
    }

    // an order of a course: the hours (not below the server's minimum), the sum, a coupon, then pay
    @Test
    public void createAnOrderWithHoursAndACoupon() throws Exception {
        // Row 1 of tutor 1001 has a server minimum of 12 hours at 150 per hour: 12 × 150 = 1800.
        // All three money coupons have thresholds at or below 1800.
        OrderCreateActivity create = orderScreen("1001", R.id.llCoursePrice, 1);
        assertEquals("初三数学", text(create, R.id.tvPayName));
        assertEquals("12.0", text(create, R.id.tvTime));
        assertEquals("150元/小时", text(create, R.id.tvHoursPrice));
        assertEquals("1800元", text(create, R.id.tv11));
        // three money coupons can be used at 1800: 5001 (50 from 500), 5002 (100 from 1500), 5003 (30, expiring)
        assertEquals("可用3张", text(create, R.id.tv10));

        // One tap adds half an hour: 12.5 × 150 = 1875. Two minus taps would reach 11.5, but the
        // second is stopped at the 12-hour minimum, so the sum returns to 1800.
        create.findViewById(R.id.btAdd).performClick();
        assertEquals("12.5", text(create, R.id.tvTime));
        assertEquals("1875元", text(create, R.id.tv11));
        // not below the server's 12 hours
        create.findViewById(R.id.btMinus).performClick();
        create.findViewById(R.id.btMinus).performClick();
        assertEquals("12.0", text(create, R.id.tvTime));
        assertEquals("12.0小时", text(create, R.id.tvpayHours));
        assertEquals("1800元", text(create, R.id.tv11));

        // the coupon list, largest first and chosen
        create.findViewById(R.id.rlRecharge2).performClick();
        // The coupon list is started with request code 2, and the same code comes back as the
        // result code. The largest usable coupon, 5002 at 100, is listed first and already chosen,
        // so btn_ok alone returns it.
        ShadowActivity.IntentForResult couponIntent = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(2, couponIntent.requestCode);
        CouponSelectListActivity coupons = start(CouponSelectListActivity.class, couponIntent.intent);
        ListView lvCoupon = (ListView) coupons.findViewById(R.id.lvCoupon);
        assertEquals(3, lvCoupon.getAdapter().getCount());
        assertEquals("100", text(lvCoupon.getAdapter().getView(0, null, lvCoupon), R.id.tv_price));
        coupons.findViewById(R.id.btn_ok).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(2, shadowOf(coupons).getResultCode());
        Intent chosen = shadowOf(coupons).getResultIntent();
        assertEquals("5002", ((CouponSend) chosen.getSerializableExtra("couponSend")).getId());
        // Robolectric does not pass results between activities started by hand, so receiveResult
        // delivers the list's answer to the order screen: 1800 − 100 = 1700.
        shadowOf(create).receiveResult(couponIntent.intent, 2, chosen);
        assertEquals("已抵用100元", text(create, R.id.tv9));
        assertEquals("1700元", text(create, R.id.tv11));

        // Creating is asynchronous: the toast appears first, then the pay screen is started and
        // the order screen finishes. The PayNeed carries the title, the hours, the 1700 to pay and
        // the 100 taken off.
        create.findViewById(R.id.btCreate).performClick();
        waitToast("下单成功");
        PayNeed payNeed = (PayNeed) waitNext(create, ChoicePayActivity.class).getSerializableExtra("payNeed");
        assertTrue(create.isFinishing());
        assertEquals("初三数学", payNeed.getTitleName());
        assertEquals("1700", payNeed.getActualPayment());
        assertEquals("100", payNeed.getSalesMoney());
        assertEquals("12.0", payNeed.getAmount());
        // the server made it: unpaid, at the teacher's price less the coupon, which is taken
        Map<String, Object> order = order(payNeed.getOrderId());
        // The server keeps the full price in orderPrice and the reduced one in actualPayment. Its
        // sales value differs by case: "2" here with a coupon, "1" for the offer, and "0" with no
        // coupon.
        assertEquals(0, state(payNeed.getOrderId()));
        assertEquals("1800", order.get("orderPrice"));
        assertEquals("1700", order.get("actualPayment"));
        assertEquals("12课时", order.get("classHour"));
        assertEquals("2", order.get("sales"));
    }

    // an order of an offer: its hours and price, no coupon
    @Test
    public void createAnOrderOfAnOffer() throws Exception {
        // Offer row 1 has fixed hours, so the hour stepper and the coupon section are gone. It
        // lists 1200 but charges 1100, and the difference of 100 travels as the sales money.
        OrderCreateActivity create = orderScreen("1001", R.id.llExperiencePrice, 1);
        assertEquals("体验课：初一数学", text(create, R.id.tvPayName));
        assertEquals("10", text(create, R.id.tvTime2));
        assertEquals(View.GONE, visibility(create.getWindow().getDecorView(), R.id.btAdd));
        assertEquals(View.GONE, visibility(create.getWindow().getDecorView(), R.id.llCouponSend));
        assertEquals("1100元", text(create, R.id.tv11));
        assertEquals("可用0张", text(create, R.id.tv10));

        create.findViewById(R.id.btCreate).performClick();
        PayNeed payNeed = (PayNeed) waitNext(create, ChoicePayActivity.class).getSerializableExtra("payNeed");
        assertEquals("1100", payNeed.getActualPayment());
        assertEquals("100", payNeed.getSalesMoney());
        Map<String, Object> order = order(payNeed.getOrderId());
        assertEquals("100102", order.get("pid"));
        assertEquals("1200", order.get("orderPrice"));
        assertEquals("10课时", order.get("classHour"));
        assertEquals("1", order.get("sales"));
    }

    // tapping the chosen coupon again clears it, and the order is made without one
    @Test
    public void aClearedCouponIsNotUsed() throws Exception {
        // Course row 0 totals 1440. Coupon 5002 needs an order of 1500, so only 5001 and 5003 are
        // counted.
        OrderCreateActivity create = orderScreen("1001", R.id.llCoursePrice, 0);
        assertEquals("1440元", text(create, R.id.tv11));
        // at 1440, 5002 (from 1500) cannot be used
        assertEquals("可用2张", text(create, R.id.tv10));
        create.findViewById(R.id.rlRecharge2).performClick();
        ShadowActivity.IntentForResult couponIntent = shadowOf(create).getNextStartedActivityForResult();
        CouponSelectListActivity coupons = start(CouponSelectListActivity.class, couponIntent.intent);
        ListView lvCoupon = (ListView) coupons.findViewById(R.id.lvCoupon);
        // Tapping the radio of the already chosen first coupon clears it. The result intent then
        // has no couponSend extra, and the order screen goes back to its prompt at the full price.
        lvCoupon.getAdapter().getView(0, null, lvCoupon).findViewById(R.id.rb_select).performClick();
        coupons.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(coupons).getResultIntent().getSerializableExtra("couponSend"));
        shadowOf(create).receiveResult(couponIntent.intent, 2, shadowOf(coupons).getResultIntent());
        assertEquals("请选择", text(create, R.id.tv9));
        assertEquals("1440元", text(create, R.id.tv11));

        create.findViewById(R.id.btCreate).performClick();
        PayNeed payNeed = (PayNeed) waitNext(create, ChoicePayActivity.class).getSerializableExtra("payNeed");
        assertEquals("1440", payNeed.getActualPayment());
        assertEquals("0", order(payNeed.getOrderId()).get("sales"));
    }

    // paying from the wallet when the balance covers it: paid, the balance goes down
    @Test
    public void payFromTheWallet() throws Exception {
        // Order 30012 costs 750, and the balance of 1000 covers it. Paying needs confirming in the
        // app's own dialog, then the all-orders list (type 0) is opened. The server marks the
        // order paid and deducts 1000 − 750 = 250.
        ChoicePayActivity pay = payScreen(0);
        assertEquals("六年级数学", text(pay, R.id.tvPayName));
        assertEquals("12.5小时", text(pay, R.id.tvpayHours));
        assertEquals("750元", text(pay, R.id.tvPrice));
        assertEquals("余额支付(余额:1000元)", text(pay, R.id.tv1));
        pay.findViewById(R.id.tvPay).performClick();
        tapDialogButton("支付");
        waitToast("购买成功");
        assertEquals(0, waitNext(pay, OrderListActivity.class).getIntExtra("type", -1));
        assertTrue(pay.isFinishing());
        assertEquals(1, state("30012"));
        assertEquals("250", wallet("2001").get("available"));

        // the orders paid and in progress show it now
        OrderListActivity doing = orders("2001", 2);
        // The in-progress list, type 2, now shows 30012 first with the paid label.
        assertEquals("六年级数学", text(row(rows(doing), 0), R.id.tvOrderSubject));
        assertEquals("已付款", text(row(rows(doing), 0), R.id.tvSalary));
    }

    // too little balance: the app stops it, and a balance spent meanwhile is refused by the server
    @Test
    public void payFromTooSmallABalance() throws Exception {
        // 1800 is more than the balance of 1000, so the pay screen refuses before asking. There is
        // only a toast, the app's confirm dialog never opens, and the order stays unpaid.
        ChoicePayActivity pay = payScreen(1);
        assertEquals("1800元", text(pay, R.id.tvPrice));
        pay.findViewById(R.id.tvPay).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.galbebex.mobile.view.AlertDialog);
        assertEquals(0, state("30011"));

        // The server balance drops to 100 after the screen has shown 1000. The local check (750 ≤
        // 1000) passes, but the server refuses. The screen stays open, and neither the order nor
        // the wallet changes.
        pay = payScreen(0);
        // the balance is spent elsewhere after the screen showed it
        wallet("2001").put("available", "100");
        pay.findViewById(R.id.tvPay).performClick();
        tapDialogButton("支付");
        waitToast("账户余额不足，请先充值");
        assertFalse(pay.isFinishing());
        assertEquals(0, state("30012"));
        assertEquals("100", wallet("2001").get("available"));
    }

    // WeChat and Alipay answer unpaid: the app says so and nothing is paid; a WeChat answer
    // of paid makes WXPayEntryActivity report the saved order
    @Test
    public void payByWeChatOrAlipay() throws Exception {
        // rlPayType2 picks WeChat. The WeChat PayActivity saves the order id under "oid" in
        // preferences, gets the unpaid answer, toasts and finishes. The pay screen underneath
        // stays open for another try.
        ChoicePayActivity pay = payScreen(0);
        pay.findViewById(R.id.rlPayType2).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        Intent weChat = next(pay, com.galbebex.mobile.wx.pay.PayActivity.class);
        Activity weChatPay = start(com.galbebex.mobile.wx.pay.PayActivity.class, weChat);
        assertEquals("支付未成功", ShadowToast.getTextOfLatestToast());
        assertTrue(weChatPay.isFinishing());
        assertEquals("30012", prefs().getString("oid", null));
        assertFalse(pay.isFinishing());

        // rlPayType1 picks Alipay. With the unpaid answer it toasts and starts nothing, so the
        // order stays at 0 and the wallet stays at 1000.
        pay.findViewById(R.id.rlPayType1).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        Activity aliPay = start(com.galbebex.mobile.alipay.pay.PayActivity.class, next(pay, com.galbebex.mobile.alipay.pay.PayActivity.class));
        assertEquals("支付未成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(aliPay).getNextStartedActivity());
        assertEquals(0, state("30012"));
        assertEquals("1000", wallet("2001").get("available"));

        // WeChat answers paid: it opens the entry screen, which reports the order saved as "oid"
        WXAPIFactory.answerPaid(true);
        // The same WeChat intent is started again with the answer switched to paid, and this time
        // it starts WXPayEntryActivity. The entry screen reports the saved "oid" to the server,
        // which marks 30012 paid by WeChat. The wallet is untouched because the money did not come
        // from it.
        weChatPay = start(com.galbebex.mobile.wx.pay.PayActivity.class, weChat);
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, next(weChatPay, WXPayEntryActivity.class));
        waitToast("购买成功");
        assertEquals(0, waitNext(entry, OrderListActivity.class).getIntExtra("type", -1));
        assertTrue(entry.isFinishing());
        assertEquals(1, state("30012"));
        assertEquals("微信支付", order("30012").get("payName"));
        assertEquals("1000", wallet("2001").get("available"));
    }

    // a WeChat answer other than paid reports nothing; the report of an order that is not
    // unpaid any more is refused and the screen stays
    @Test
    public void weChatAnswersThatAreNotPaid() throws Exception {
        // payAnswer builds WeChat's reply intent with a result code and an order. Code −2 makes
        // the entry screen toast and finish without reporting anything, so 30011 stays unpaid.
        login("2001");
        prefs().edit().putString("oid", "30011").commit();
        Context app = RuntimeEnvironment.getApplication();
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, WXAPIFactory.payAnswer(app, -2, "30011"));
        assertEquals("支付中出现了问题", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(0, state("30011"));

        // Code 0 for 30008, an order that is already paid, is reported. The server refuses it, its
        // message including 400 is toasted, and the entry screen stays open.
        prefs().edit().putString("oid", "30008").commit();
        entry = start(WXPayEntryActivity.class, WXAPIFactory.payAnswer(app, 0, "30008"));
        waitToast("该订单不是待付款订单400");
        assertFalse(entry.isFinishing());
    }

    // topping up the wallet by Alipay or WeChat: unpaid changes nothing; paid goes back to the wallet
    @Test
    public void topUpByAlipayOrWeChat() throws Exception {
        // Validation runs in order: the amount is checked first, then the pay type. Each failure
        // is only a toast, and nothing is started.
        login("2001");
        MyWalletReChargeActivity recharge = start(MyWalletReChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletReChargeActivity.class));
        recharge.findViewById(R.id.tvPay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.etRechargeAmount)).setText("200");
        recharge.findViewById(R.id.tvPay).performClick();
        assertEquals("请选择支付种类", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.cbAlipay).performClick();
        recharge.findViewById(R.id.tvPay).performClick();
        // A top-up travels as a PayNeed with no order id and the entered amount as the payment.
        Intent alipay = next(recharge, RechargeActivity.class);
        PayNeed payNeed = (PayNeed) alipay.getSerializableExtra("payNeed");
        assertNull(payNeed.getOrderId());
        assertEquals("200", payNeed.getActualPayment());
        // With Alipay answering unpaid, RechargeActivity toasts, finishes and starts nothing.
        // Answering paid makes it toast success and open the wallet screen.
        RechargeActivity unpaid = start(RechargeActivity.class, alipay);
        assertEquals("充值未成功", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        AlipayStandIn.answerPaid(true);
        RechargeActivity paid = start(RechargeActivity.class, alipay);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        next(paid, MyWalletActivity.class);

        // by WeChat: no order, so the saved "oid" is empty
        prefs().edit().putString("oid", "30011").commit();
        // "oid" is preset to 30011 so the test can see a WeChat top-up overwrite it with an empty
        // string, because there is no order.
        recharge = start(MyWalletReChargeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWalletReChargeActivity.class));
        ((EditText) recharge.findViewById(R.id.etRechargeAmount)).setText("300");
        recharge.findViewById(R.id.cbWxpay).performClick();
        recharge.findViewById(R.id.tvPay).performClick();
        start(com.galbebex.mobile.wx.pay.PayActivity.class, next(recharge, com.galbebex.mobile.wx.pay.PayActivity.class));
        assertEquals("支付未成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("oid", null));
        // WeChat's answer of paid for a top-up goes to the wallet and reports no order
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, WXAPIFactory.payAnswer(RuntimeEnvironment.getApplication(), 0, ""));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        MyWalletActivity walletScreen = start(MyWalletActivity.class, next(entry, MyWalletActivity.class));
        waitText(walletScreen, R.id.tvCanToCashBalance, "￥1000.0");
        assertEquals(0, state("30011"));
    }

    // my orders by state, 10 at a time; pull up for the rest, pull down reloads
    @Test
    public void myOrdersByStateWithPagingAndRefresh() throws Exception {
        // Pages hold 10 orders. User 2001 has 12, so the first pull-up adds the last 2. A second
        // pull-up on the last page leaves the count at 12. Row 0 is the newest, 30012, unpaid with
        // 12.5 hours left.
        OrderListActivity all = orders("2001", 0);
        assertEquals("全部订单", text(all, R.id.tvTitle));
        ListView list = rows(all);
        assertEquals(10, count(list));
        assertEquals("六年级数学", text(row(list, 0), R.id.tvOrderSubject));
        assertEquals("孙浩", text(row(list, 0), R.id.tvOrderName));
        assertEquals("待付款", text(row(list, 0), R.id.tvSalary));
        assertEquals("剩余：12.5", text(row(list, 0), R.id.tv1));
        pullUp((PullToRefreshListView) all.findViewById(R.id.lvOrders));
        waitCount(list, 12);
        assertEquals("高一数学", text(row(list, 11), R.id.tvOrderSubject));
        // the last page: pulling up asks for nothing more
        pullUp((PullToRefreshListView) all.findViewById(R.id.lvOrders));
        settle();
        assertEquals(12, count(list));

        // Per state, user 2001 has 5 in progress, 5 finished and 2 unpaid (30012 and 30011). The
        // finished list also holds closed and refunded orders.
        OrderListActivity doing = orders("2001", 2);
        assertEquals("进行中订单", text(doing, R.id.tvTitle));
        assertEquals(5, count(rows(doing)));
        assertEquals("进行中", text(row(rows(doing), 3), R.id.tvSalary));
        OrderListActivity done = orders("2001", 3);
        assertEquals(5, count(rows(done)));
        assertEquals("已关闭", text(row(rows(done), 1), R.id.tvSalary));
        assertEquals("已退款", text(row(rows(done), 2), R.id.tvSalary));

        OrderListActivity unpaid = orders("2001", 1);
        assertEquals("待付款订单", text(unpaid, R.id.tvTitle));
        assertEquals(2, count(rows(unpaid)));
        // closed elsewhere: pulling down shows the server's list
        order("30011").put("orderState", 2);
        // Pulling down reloads from the first page, so the order closed on the server drops out
        // and one row is left.
        pullDown((PullToRefreshListView) unpaid.findViewById(R.id.lvOrders));
        waitCount(rows(unpaid), 1);
        assertEquals("六年级数学", text(row(rows(unpaid), 0), R.id.tvOrderSubject));
    }

    // no orders: the no-data view, whose button opens the teacher list
    @Test
    public void noOrdersShowsTheNoDataView() throws Exception {
        // User 2002 has no orders. The list is made INVISIBLE rather than GONE, and the no-data
        // view's button leads to the teacher list.
        OrderListActivity none = orders("2002", 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.nodataView).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.lvOrders).getVisibility());
        assertEquals(Constant.NO_ORDER, text(none, R.id.tvHint));
        assertEquals("搜索老师", text(none, R.id.btnSearch));
        none.findViewById(R.id.btnSearch).performClick();
        next(none, TeacherListActivity.class);
    }

    // an order's detail, with the buttons its state allows
    @Test
    public void orderDetailWithTheButtonsOfItsState() throws Exception {
        // In-progress row 2 is order 30008: paid, 12 hours with none used, 1920 in total. Only
        // btn3, btn4 and btn5 are shown for this state, and the feedback section is hidden.
        OrderDetailActivity paid = detail(2, 2);
        View root = paid.getWindow().getDecorView();
        assertEquals("吴军", text(paid, R.id.tvOrderName));
        assertEquals("高一历史", text(paid, R.id.tvOrderSubject));
        assertEquals("已付款", text(paid, R.id.tvStatus));
        assertEquals("12课时", text(paid, R.id.tvSalary7));
        assertEquals("0.0课时", text(paid, R.id.tvUsedNum));
        assertEquals("¥1920", text(paid, R.id.tvAllPay));
        assertEquals("订单编号:201505201900030008", text(paid, R.id.tvOrderNumber));
        assertEquals(View.GONE, visibility(root, R.id.feedback));
        for (int id : new int[] {R.id.btn3, R.id.btn4, R.id.btn5}) {
            assertEquals(View.VISIBLE, visibility(root, id));
        }
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn6, R.id.btn7}) {
            assertEquals(View.GONE, visibility(root, id));
        }

        // in progress, every hour booked: no refund
        root = detail(2, 3).getWindow().getDecorView();
        // In-progress row 3 is an offer with every hour booked, so the refund button, btn4, is
        // hidden. Its 100 discount shows as a package saving.
        assertEquals(View.VISIBLE, visibility(root, R.id.btn3));
        assertEquals(View.GONE, visibility(root, R.id.btn4));
        assertEquals("套餐包优惠：", text(root, R.id.tvCoupon));
        assertEquals("-¥100", text(root, R.id.tvCouponNum));

        // Finished row 4 is order 30001, with all 10 hours used. Its saved evaluation is shown,
        // and btn6 and btn7 replace the booking button.
        OrderDetailActivity finished = detail(3, 4);
        root = finished.getWindow().getDecorView();
        assertEquals("已完成", text(finished, R.id.tvStatus));
        assertEquals("10.0课时", text(finished, R.id.tvUsedNum));
        assertEquals("讲得很清楚，孩子很喜欢", text(finished, R.id.textView2));
        assertEquals(View.VISIBLE, visibility(root, R.id.btn6));
        assertEquals(View.VISIBLE, visibility(root, R.id.btn7));
        assertEquals(View.GONE, visibility(root, R.id.btn3));

        // unpaid: pay and cancel; pay opens the pay screen and closes the list under it
        OrderDetailActivity unpaid = detail(1, 0);
        // Unpaid row 0 is order 30012. btn1 opens the pay screen with its 750. It also returns
        // RESULT_OK with isFinish "1" to the list that opened it, so that list can close too, and
        // then the detail finishes.
        root = unpaid.getWindow().getDecorView();
        assertEquals("待付款", text(unpaid, R.id.tvStatus));
        assertEquals(View.VISIBLE, visibility(root, R.id.btn1));
        assertEquals(View.VISIBLE, visibility(root, R.id.btn2));
        unpaid.findViewById(R.id.btn1).performClick();
        PayNeed payNeed = (PayNeed) next(unpaid, ChoicePayActivity.class).getSerializableExtra("payNeed");
        assertEquals("30012", payNeed.getOrderId());
        assertEquals("750", payNeed.getActualPayment());
        assertEquals(Activity.RESULT_OK, shadowOf(unpaid).getResultCode());
        assertEquals("1", shadowOf(unpaid).getResultIntent().getStringExtra("isFinish"));
        assertTrue(unpaid.isFinishing());
    }

    // cancel an unpaid order (from its detail); refund a paid one (from the list)
    @Test
    public void cancelAnUnpaidOrderAndRefundAPaidOne() throws Exception {
        // Unpaid row 1 is order 30011. Cancelling asks through a platform AlertDialog, so its
        // positive button is reached through ShadowAlertDialog rather than tapDialogButton. The
        // server then closes the order (state 2).
        OrderDetailActivity unpaid = detail(1, 1);
        assertEquals("初三数学", text(unpaid, R.id.tvOrderSubject));
        unpaid.findViewById(R.id.btn2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("关闭成功");
        assertTrue(unpaid.isFinishing());
        assertEquals(2, state("30011"));

        // The refund here starts from the list row's button4 and is confirmed in the app's own
        // dialog. The refunded order leaves the in-progress list, taking it from 5 to 4, and
        // becomes state 3. All 12 hours were unused, so 1000 + 1920 = 2920.
        OrderListActivity doing = orders("2001", 2);
        View paid = row(rows(doing), 2);
        assertEquals("高一历史", text(paid, R.id.tvOrderSubject));
        // every hour of the in-progress offer is booked: it cannot be refunded
        assertEquals(View.GONE, visibility(row(rows(doing), 3), R.id.button4));
        paid.findViewById(R.id.button4).performClick();
        tapDialogButton("退款");
        waitToast("退款成功");
        waitCount(rows(doing), 4);
        assertEquals(3, state("30008"));
        // the 12 unused hours of 1920 go back to the wallet
        assertEquals("2920", wallet("2001").get("available"));
    }

    // evaluate a finished order: its scores on the bars, then saved on the 10-point scale
    @Test
    public void evaluateAFinishedOrder() throws Exception {
        // Finished row 4 is order 30001. Its evaluation screen loads the saved words and scores: 5
        // and 4.5 stars on the bars.
        OrderListActivity done = orders("2001", 3);
        View finished = row(rows(done), 4);
        assertEquals(View.VISIBLE, visibility(finished, R.id.button7));
        finished.findViewById(R.id.button7).performClick();
        Intent intent = next(done, OrderEvaluateActivity.class);
        assertEquals("30001", intent.getStringExtra("orderId"));
        OrderEvaluateActivity evaluate = start(OrderEvaluateActivity.class, intent);
        waitText(evaluate, R.id.etWords, "讲得很清楚，孩子很喜欢");
        RatingBar bar1 = (RatingBar) evaluate.findViewById(R.id.ratingBar_Indicator1);
        RatingBar bar2 = (RatingBar) evaluate.findViewById(R.id.ratingBar_Indicator2);
        assertEquals(5f, bar1.getRating(), 0.01);
        assertEquals(4.5f, bar2.getRating(), 0.01);

        ((EditText) evaluate.findViewById(R.id.etWords)).setText("");
        // Empty words are refused on the device with a toast, and the screen stays open.
        evaluate.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluate.isFinishing());

        // The bars are saved on a 10-point scale, twice the stars: bar1 at 5 becomes "10" and bar2
        // at 3 becomes "6". The new evaluation then heads the evaluation list of teacher 1002.
        bar2.setRating(3f);
        ((EditText) evaluate.findViewById(R.id.etWords)).setText("进步很大");
        evaluate.findViewById(R.id.btnOk).performClick();
        waitToast("评价成功");
        assertTrue(evaluate.isFinishing());
        Map<String, Object> order = order("30001");
        assertEquals("进步很大", order.get("evaluate"));
        assertEquals("10", order.get("star"));
        assertEquals("6", order.get("star2"));
        // the teacher's evaluations have it
        @SuppressWarnings("unchecked")
        Map<String, Object> first = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) ((Map<String, Object>) server.data
                .get("teacherDetails")).get("1002")).get("evaluationList")).get(0);
        assertEquals("进步很大", first.get("evaluationWords"));
        assertEquals("6", first.get("star2"));
    }

    // the next evaluation sends the scores its own bars show; a refused save keeps the screen and its words
    @Test
    public void aNewEvaluationSendsItsBarsAndARefusedSaveStays() throws Exception {
        // The first screen loads 30001's scores, 4.5 stars included. server.on then answers every
        // later load with BUSY, so the screen for 30005 keeps its default 5 stars and sends "10".
        // Nothing carries over from the first screen.
        login("2001");
        Context app = RuntimeEnvironment.getApplication();
        OrderEvaluateActivity first = start(OrderEvaluateActivity.class, new Intent(app, OrderEvaluateActivity.class).putExtra("orderId", "30001"));
        waitText(first, R.id.etWords, "讲得很清楚，孩子很喜欢");
        // the next evaluations do not load: their bars keep their 5 stars
        server.on("/student/comment.action?action=order", BUSY);
        OrderEvaluateActivity second = start(OrderEvaluateActivity.class, new Intent(app, OrderEvaluateActivity.class).putExtra("orderId", "30005"));
        waitToast("系统繁忙");
        type(second, R.id.etWords, "很耐心");
        second.findViewById(R.id.btnOk).performClick();
        waitToast("评价成功");
        assertEquals("10", order("30005").get("star2"));

        // a closed order cannot be evaluated
        OrderEvaluateActivity closed = start(OrderEvaluateActivity.class, new Intent(app, OrderEvaluateActivity.class).putExtra("orderId", "30004"));
        // 30004 is closed, so its save is refused by the server. The screen stays open and keeps
        // the typed words.
        waitToast("系统繁忙");
        type(closed, R.id.etWords, "不错");
        closed.findViewById(R.id.btnOk).performClick();
        waitToast("该订单不能评价");
        assertFalse(closed.isFinishing());
        assertEquals("不错", text(closed, R.id.etWords));
    }

    // book lessons from a paid order; buy again from a finished one (opens its teacher)
    @Test
    public void bookLessonsAndBuyAgain() throws Exception {
        // In-progress row 2, order 30008, passes the whole Order as a serializable extra to the
        // booking screen, which shows its subject.
        OrderListActivity doing = orders("2001", 2);
        row(rows(doing), 2).findViewById(R.id.button3).performClick();
        Intent booking = next(doing, CourseChoiceActivity.class);
        assertEquals("30008", ((Order) booking.getSerializableExtra("order")).getOrderID());
        CourseChoiceActivity choice = start(CourseChoiceActivity.class, booking);
        assertEquals("高一历史", text(choice, R.id.tv1));

        // btn6 on finished order 30001 opens its teacher, 1002, by tutorId and finishes the
        // detail. The teacher's name appears once the detail loads.
        OrderDetailActivity finished = detail(3, 4);
        finished.findViewById(R.id.btn6).performClick();
        Intent teacher = next(finished, TeacherDetailActivity.class);
        assertEquals("1002", teacher.getExtras().getString("tutorId"));
        assertTrue(finished.isFinishing());
        final TeacherDetailActivity detail = start(TeacherDetailActivity.class, teacher);
        waitText(detail, R.id.tvName, "李强");
    }

    // the wallet screens the pay screens reach: balance, withdrawing, trades, coupons
    @Test
    public void walletWithdrawTradesAndCoupons() throws Exception {
        // User 2001 has 1000 available and 200 being withdrawn. Six of the nine coupons are unused
        // and unexpired.
        login("2001");
        MyWalletActivity walletScreen = start(MyWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        waitText(walletScreen, R.id.tvCanToCashBalance, "￥1000.0");
        assertEquals("￥200.0", text(walletScreen, R.id.tvToCashingBalance));
        // unused and not expired: 5001 5002 5003 5006 5007 5008
        assertEquals("6", text(walletScreen, R.id.tvCoupon));

        // Withdrawal checks run on the device in order: empty, below 100, then above the available
        // 1000. 300 passes them and needs confirming in the app's dialog. The server then moves
        // the money: 1000 − 300 = 700 available and 200 + 300 = 500 frozen.
        walletScreen.findViewById(R.id.rlToCash).performClick();
        MyWalletToCashActivity toCash = start(MyWalletToCashActivity.class, next(walletScreen, MyWalletToCashActivity.class));
        assertEquals("可提现余额：1000元", text(toCash, R.id.tvCanToCashBalance));
        toCash.findViewById(R.id.btnOk).performClick();
        assertEquals(Constant.PLEASE_INPUT_MONEY, ShadowToast.getTextOfLatestToast());
        ((EditText) toCash.findViewById(R.id.etMoney)).setText("50");
        toCash.findViewById(R.id.btnOk).performClick();
        assertEquals("提现金额不能少于100元", ShadowToast.getTextOfLatestToast());
        ((EditText) toCash.findViewById(R.id.etMoney)).setText("2000");
        toCash.findViewById(R.id.btnOk).performClick();
        assertEquals("提现金额不能超过可提现余额", ShadowToast.getTextOfLatestToast());
        ((EditText) toCash.findViewById(R.id.etMoney)).setText("300");
        toCash.findViewById(R.id.btnOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.galbebex.mobile.view.AlertDialog;
            }
        });
        assertEquals(Constant.MSG_APPLY_TO_CASH, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
        tapDialogButton("确定");
        // idle() lets the confirm's server reply be handled before the screen is expected to
        // finish.
        idle();
        assertTrue(toCash.isFinishing());
        assertEquals("700", wallet("2001").get("available"));
        assertEquals("500", wallet("2001").get("freeze"));

        walletScreen.findViewById(R.id.rlTradeDetail).performClick();
        // The new withdrawal heads the five trades as −300.
        final MyWalletTradeDetailActivity trades = start(MyWalletTradeDetailActivity.class, next(walletScreen, MyWalletTradeDetailActivity.class));
        final ListView tradeList = ((PullToRefreshListView) trades.findViewById(R.id.lvTrade)).getRefreshableView();
        waitCount(tradeList, 5);
        assertEquals("提现申请", text(row(tradeList, 0), R.id.tvTradeName));
        assertEquals("-300", text(row(tradeList, 0), R.id.tvTradeMoney));

        // All nine coupons are listed, usable ones first and then by soonest end. That puts 5003's
        // 30 at the top, and its detail shows its coupon number and a visible date-status image.
        walletScreen.findViewById(R.id.rlCoupon).performClick();
        CouponListActivity coupons = start(CouponListActivity.class, next(walletScreen, CouponListActivity.class));
        final ListView couponList = ((PullToRefreshListView) coupons.findViewById(R.id.lvCoupon)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return couponList.getAdapter() != null && count(couponList) == 9;
            }
        });
        // usable first, the one ending soonest first
        assertEquals("30", text(row(couponList, 0), R.id.tv_price));
        tapRow(couponList, 0);
        CouponDetailActivity detail = start(CouponDetailActivity.class, next(coupons, CouponDetailActivity.class));
        waitText(detail, R.id.tv_coupon_id, "券号：CP20150601003");
        assertEquals(View.VISIBLE, visibility(detail.getWindow().getDecorView(), R.id.iv_datestaus));
    }
}
