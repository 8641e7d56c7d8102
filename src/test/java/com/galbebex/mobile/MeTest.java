/*
 * Robolectric tests that drive the Me tab's screens against the in-process test server and prefs
 * provided by ServerTestCase. Each test seeds server data or prefs, starts an activity, types and
 * taps, then checks views, toasts, the cached profile and the server's data. Robolectric does not
 * route results between activities, so the tests pass each started intent and its result back by
 * hand with next, getResultIntent and receiveResult. Server answers arrive asynchronously, so
 * checks after a request poll through waitFor, waitToast, waitCount or waitFinishing. Almost every
 * test calls logIn before starting its first screen, so the session keys are already in place.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.me.ChooseBankActivity;
import com.galbebex.mobile.activity.me.ChooseGradeActivity;
import com.galbebex.mobile.activity.me.CollectActivity;
import com.galbebex.mobile.activity.me.CouponDetailActivity;
import com.galbebex.mobile.activity.me.CouponListActivity;
import com.galbebex.mobile.activity.me.FeedbackActivity;
import com.galbebex.mobile.activity.me.MyRecommendActivity;
import com.galbebex.mobile.activity.me.MyWalletBankCardListActivity;
import com.galbebex.mobile.activity.me.PersonSettingActivity;
import com.galbebex.mobile.activity.me.BindPhoneNumberActivity;
import com.galbebex.mobile.activity.me.MyWalletBindBankCardActivity;
import com.galbebex.mobile.activity.me.MyWalletToCashActivity;
import com.galbebex.mobile.activity.me.StudentInfoActivity;
import com.galbebex.mobile.fragment.main.FragmentMe;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's own screens: student info, avatar, bank card, coupons, favourites, recommendations, feedback, sharing. */
public class MeTest extends ServerTestCase {
    // the seeded student 2001 (account.json), password 123456
    private static final String UID = "2001";

    /** Logged in as the seeded student, as a login leaves the prefs (with the student's info cached). */
    private void logIn() {
        // Stores the user id, a session id from server.login, the phone number and the seeded info
        // serialised by Gson. commit writes synchronously, so the next started screen already sees
        // these keys.
        prefs().edit().putString("userid", UID).putString("sid", server.login(UID)).putString("mobile", "13912345678")
                .putString("studentInfo", new Gson().toJson(info())).commit();
    }

    /**
     * Unchecked cast for the untyped lists in the server's data. A wrong type only fails where an
     * element is used, not here.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    /**
     * Unchecked cast for the untyped maps in the server's data, such as a coupon or an account's
     * info.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Returns the live info map of the seeded account, not a copy. Tests edit it before logIn to
     * change what gets cached and served, and read it after a save to see what the server stored.
     */
    private Map<String, Object> info() {
        return map(find("studentAccounts", "uid", UID).get("info"));
    }

    /** The next activity this one started for a result, which must be of that class. */
    private static Intent next(Activity activity, Class<?> type) {
        // Takes the next for-result start off the shadow's list and fails unless its component is
        // the expected class. The returned intent is later given to receiveResult as the request
        // being answered.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls until the activity has called finish, which the screens do only after an asynchronous
     * save succeeds.
     */
    private static void waitFinishing(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Taps the button that shows this text in the view tree (the ActionSheet's and the dialogs' buttons). */
    private static void tap(View root, String title) {
        // The assertion gives a readable failure naming the missing text instead of a
        // NullPointerException on the click.
        View found = find(root, title);
        assertNotNull("no button " + title, found);
        found.performClick();
    }

    /**
     * Depth-first pre-order search that returns the first TextView whose text matches exactly, so
     * Buttons match as well. The instanceof check in the loop condition makes leaf views end the
     * loop at once; returns null when nothing matches.
     */
    private static View find(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches the activity window's whole decor view, then idles so the work the click posted
     * runs before the caller checks anything.
     */
    private static void tap(Activity activity, String title) {
        tap(activity.getWindow().getDecorView(), title);
        idle();
    }

    /** Picks 相册 on the avatar sheet; the gallery crops a picture into the file it was given and returns. */
    private static Intent cropFromGallery(Activity screen) throws Exception {
        // The gallery request names the file it expects the cropped picture in, through
        // MediaStore.EXTRA_OUTPUT.
        tap(screen, "相册");
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File cropped = new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The directory of that file may not exist yet in the test sandbox, so it is created
        // before writing.
        cropped.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cropped);
        // Writes a real 222 by 222 JPEG at quality 90, giving the screen an image it can decode
        // and upload.
        Bitmap.createBitmap(222, 222, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Answers with an empty intent: the screen reads the file it named itself, not any data in
        // the result.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        return gallery;
    }

    /**
     * The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so rows are counted
     * on the wrapped adapter. This excludes the header and footer, and positions in the wrapper
     * start at 1.
     */
    private static void waitCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
            }
        });
    }

    // edit the student's info, the grade picked in ChooseGradeActivity; it comes back from /info.action
    @Test
    public void editStudentInfo() throws Exception {
        logIn();
        StudentInfoActivity screen = start(StudentInfoActivity.class);
        // A name of only spaces is refused as empty, and the toast appears without any server
        // round trip.
        type(screen, R.id.etStudentName, "  ");
        tap(screen, "保存");
        assertEquals("学生姓名不能为空", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etStudentName, "小刚");
        type(screen, R.id.etSchoolName, "实验二小");
        // The sex row opens a picker whose 女 button is found by its text.
        screen.findViewById(R.id.llStudentSex).performClick();
        idle();
        tap(screen, "女");
        assertEquals("女", text(screen, R.id.tbSex));
        screen.findViewById(R.id.llGrade).performClick();
        Intent asked = next(screen, ChooseGradeActivity.class);
        ChooseGradeActivity grades = start(ChooseGradeActivity.class, asked);
        ListView list = (ListView) grades.findViewById(R.id.lvFilterItem);
        // no subject: the grades of all subjects once each
        assertEquals(12, list.getAdapter().getCount());
        // Row 4 yields gradeCode "15", which the info screen shows as 五年级.
        list.performItemClick(null, 4, 4);
        Intent chosen = shadowOf(grades).getResultIntent();
        assertEquals("15", chosen.getStringExtra("gradeCode"));
        // Delivers the picker's result to the info screen as the answer to the request it made.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, chosen);
        assertEquals("五年级", text(screen, R.id.tvGrade));

        tap(screen, "保存");
        // Saving is asynchronous: the screen finishes only after the server accepts, so server
        // data is read after that.
        waitFinishing(screen);
        assertEquals("小刚", info().get("studentName"));
        StudentInfoModel cached = new Gson().fromJson(prefs().getString("studentInfo", null), StudentInfoModel.class);
        assertEquals("五年级", cached.getYear());
        // Picking 女 is stored as sex "1" in the cached profile.
        assertEquals("1", cached.getSex());
        assertEquals("实验二小", cached.getSchool());

        // opened again, the screen shows what was saved
        StudentInfoActivity again = start(StudentInfoActivity.class);
        assertEquals("小刚", text(again, R.id.etStudentName));
        assertEquals("女", text(again, R.id.tbSex));
    }

    // a new avatar from the gallery (相册), cropped into the screen's file, uploaded and shown
    @Test
    public void changeTheAvatar() throws Exception {
        logIn();
        final StudentInfoActivity screen = start(StudentInfoActivity.class);
        screen.findViewById(R.id.ivHeader).performClick();
        idle();
        // The gallery is asked for content with ACTION_GET_CONTENT, and the cropped file is
        // uploaded on return.
        assertEquals(Intent.ACTION_GET_CONTENT, cropFromGallery(screen).getAction());
        waitToast("上传成功");
        // After the upload the cached profile is refreshed with the new picture path. Waiting for
        // it ensures the server-side info is updated before it is checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getString("studentInfo", "").contains("/files/head/");
            }
        });
        // The server stores the head picture under a name starting with the student's uid and an
        // underscore.
        assertTrue(String.valueOf(info().get("pic")).contains("/files/head/2001_"));
        assertTrue(((ImageView) screen.findViewById(R.id.ivHeader)).getDrawable() instanceof BitmapDrawable);

        // the camera (照相机) writes its photo to the crop file, which then goes to the cropper
        screen.findViewById(R.id.ivHeader).performClick();
        idle();
        tap(screen, "照相机");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with null data. The screen relies on the file it gave the camera and
        // then sends that file to the cropper.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    // an avatar upload the server refuses shows its message, not 上传成功
    @Test
    public void refusedAvatarUpload() throws Exception {
        logIn();
        // Makes the upload endpoint answer with the BUSY reply, so the upload fails with the
        // server's message.
        server.on("/student/headPicture.action", BUSY);
        StudentInfoActivity screen = start(StudentInfoActivity.class);
        screen.findViewById(R.id.ivHeader).performClick();
        idle();
        cropFromGallery(screen);
        waitToast("系统繁忙");
    }

    // a cached profile with a picture but no sex: the Me tab and the info screen show it with the neutral head
    @Test
    public void profilePictureWithoutSex() throws Exception {
        // Changing the info before logIn puts a picture but no sex into the cached profile.
        info().put("pic", "http://m.tutor.example/files/teacher/1001_head.jpg");
        info().remove("sex");
        logIn();
        // setup runs the full create, start and resume lifecycle before the Me tab is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvMe).performClick();
        idle();
        StudentInfoActivity screen = start(StudentInfoActivity.class);
        // With no sex in the profile, the sex field falls back to 男.
        assertEquals("男", text(screen, R.id.tbSex));
    }

    // on the withdrawal screen, bind a card of a bank chosen from /bank.action, confirmed by the password
    @Test
    public void bindABankCard() throws Exception {
        logIn();
        // The withdrawal screen takes its withdrawable balance as a Double extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletToCashActivity.class).putExtra("canToCashBalance", Double.valueOf(1000));
        MyWalletToCashActivity toCash = start(MyWalletToCashActivity.class, intent);
        assertEquals("未绑定", text(toCash, R.id.tvBankCard));
        toCash.findViewById(R.id.rlBankCard).performClick();
        Intent bindIntent = next(toCash, MyWalletBindBankCardActivity.class);
        MyWalletBindBankCardActivity bind = start(MyWalletBindBankCardActivity.class, bindIntent);

        bind.findViewById(R.id.rlBank).performClick();
        Intent bankIntent = next(bind, ChooseBankActivity.class);
        ChooseBankActivity banks = start(ChooseBankActivity.class, bankIntent);
        final ListView list = (ListView) banks.findViewById(R.id.lvFilterItem);
        // The bank list loads from the server, so the test waits for all five banks before picking
        // one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 5;
            }
        });
        // Row 4 is 招商银行, as the bind screen then shows.
        list.performItemClick(null, 4, 4);
        shadowOf(bind).receiveResult(bankIntent, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("招商银行", text(bind, R.id.tvBank));

        type(bind, R.id.etCardHolderName, "王丽");
        type(bind, R.id.etDepositBank, "海淀支行");
        bind.findViewById(R.id.btnOk).performClick();
        // Submitting without a card number is refused before any password is asked for.
        assertEquals("请将信息填写完整后再提交", ShadowToast.getTextOfLatestToast());
        // Fifteen digits are refused, because the number must be 16 to 19 digits long.
        type(bind, R.id.etCardNumber, "622588012345678");
        bind.findViewById(R.id.btnOk).performClick();
        assertEquals("银行卡号位数应在16-19位之间", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.etCardNumber, "6225880123456789");
        bind.findViewById(R.id.btnOk).performClick();
        // A valid form opens a password dialog, and nothing is sent to the server until it is
        // confirmed.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("000000");
        tap(dialog, "确定");
        waitToast("密码错误");
        // A wrong password leaves the stored bank card as an empty string.
        assertEquals("", info().get("bankCard"));

        bind.findViewById(R.id.btnOk).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("123456");
        tap(dialog, "确定");
        waitFinishing(bind);
        assertEquals("6225880123456789", info().get("bankCard"));
        assertEquals("招商银行", info().get("bankName"));
        // The bind screen's result names the withdrawal screen as its component, and is handed
        // back to that screen as the answer to its request.
        Intent back = shadowOf(bind).getResultIntent();
        assertEquals(MyWalletToCashActivity.class.getName(), back.getComponent().getClassName());
        shadowOf(toCash).receiveResult(bindIntent, Activity.RESULT_OK, back);
        // The bound card shows as the bank name plus its last four digits: 6225880123456789 gives
        // 尾号6789.
        assertEquals("招商银行 尾号6789", text(toCash, R.id.tvBankCard));
    }

    // coupons ten at a time, pull up for the rest; colours by kind, grey and a badge when used or expired
    @Test
    public void couponsPagedAndColoured() throws Exception {
        logIn();
        // Adds three copies of the first coupon with ids 5900 to 5902, giving twelve in all: a
        // page of ten, then two more on pull-up.
        List<Object> coupons = list(server.data.get("coupons"));
        for (int i = 0; i < 3; i++) {
            Map<String, Object> more = new LinkedHashMap<String, Object>(map(coupons.get(0)));
            more.put("id", "590" + i);
            coupons.add(more);
        }
        CouponListActivity screen = start(CouponListActivity.class);
        PullToRefreshListView lvCoupon = (PullToRefreshListView) screen.findViewById(R.id.lvCoupon);
        final ListView list = lvCoupon.getRefreshableView();
        waitCount(list, 10);
        pullUp(lvCoupon);
        waitCount(list, 12);

        Map<String, Integer> colours = new HashMap<String, Integer>();
        List<Object> shown = new ArrayList<Object>();
        // Wrapper positions 1 to 12 are the coupon rows, because position 0 is the list's header.
        for (int position = 1; position <= 12; position++) {
            View row = list.getAdapter().getView(position, null, list);
            Map<String, Object> coupon = map(list.getAdapter().getItem(position));
            int colour = ((TextView) row.findViewById(R.id.tv_price)).getCurrentTextColor();
            // A coupon is grey when its dateStatus is neither "0" nor "1", or when its status is
            // 1. && binds tighter than ||, and String.valueOf accepts a number, a string or null.
            boolean grey = !"0".equals(String.valueOf(coupon.get("dateStatus"))) && !"1".equals(String.valueOf(coupon.get("dateStatus")))
                    || ((Number) coupon.get("status")).intValue() == 1;
            if (grey) {
                assertEquals(0xffb6b6b6, colour);
                assertEquals(View.VISIBLE, row.findViewById(R.id.iv_datestaus).getVisibility());
            } else {
                // Coupons that are not grey and share a couponTypeName must share a colour. put
                // returns the colour already recorded for that kind, or null for a kind seen
                // first.
                Integer same = colours.put((String) coupon.get("couponTypeName"), colour);
                assertTrue(same == null || same == colour);
            }
            shown.add(coupon.get("id"));
        }
        // Twelve distinct ids show that the second page does not repeat rows from the first.
        assertEquals(12, new java.util.HashSet<Object>(shown).size());
        assertEquals(Integer.valueOf(0xff7EC6EB), colours.get("代金券"));
        assertTrue(colours.size() > 1);

        // Tapping a row opens the coupon's detail and passes its id as a string extra.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(map(list.getAdapter().getItem(1)).get("id"), detail.getStringExtra("id"));
    }

    /** Adds copies of the student's first coupon, as many as asked. */
    private void moreCoupons(int count) {
        // Ids start at 5910, so count 13 gives 5910 to 5922 with no clash with other seeded ids.
        List<Object> coupons = list(server.data.get("coupons"));
        for (int i = 0; i < count; i++) {
            Map<String, Object> more = new LinkedHashMap<String, Object>(map(coupons.get(0)));
            more.put("id", "59" + (10 + i));
            coupons.add(more);
        }
    }

    // 再试一次 after a failed load-more starts again from the first page; a refresh that finds none empties the list
    @Test
    public void couponsRetryAndEmptyRefresh() throws Exception {
        logIn();
        // Thirteen extra coupons fill a second page of ten, so the list reaches 20.
        moreCoupons(13);
        CouponListActivity screen = start(CouponListActivity.class);
        PullToRefreshListView lvCoupon = (PullToRefreshListView) screen.findViewById(R.id.lvCoupon);
        final ListView list = lvCoupon.getRefreshableView();
        waitCount(list, 10);
        Object first = map(list.getAdapter().getItem(1)).get("id");
        pullUp(lvCoupon);
        waitCount(list, 20);
        // Going offline makes the next load-more fail, which shows the no-data view.
        offline(true);
        pullUp(lvCoupon);
        final View noData = screen.findViewById(R.id.nodataView);
        waitShown(noData, true);
        offline(false);
        // Retry reloads from the first page: the list drops back to ten rows, and the first row is
        // the same as before.
        noData.findViewById(R.id.btnSearch).performClick();
        waitShown(noData, false);
        waitCount(list, 10);
        assertEquals(first, map(list.getAdapter().getItem(1)).get("id"));

        list(server.data.get("coupons")).clear();
        // Scrolls back to the top before pulling down, then idles so the list settles first.
        list.setSelection(0);
        idle();
        pullDown(lvCoupon);
        waitShown(noData, true);
        idle();
        // After a refresh that finds no coupons, only the header and footer views remain in the
        // list.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    // leaving the coupon list, a coupon and my recommendations before their answers come: the late answers are dropped
    @Test
    public void meScreensLeftMidRequest() throws Exception {
        logIn();
        Intent coupon = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra("id", "5001");
        // Each screen is destroyed right after create, while its first request is still pending.
        // settle then lets the late answers arrive, and the test passes if handling them does not
        // fail.
        Robolectric.buildActivity(CouponListActivity.class).create().destroy();
        Robolectric.buildActivity(CouponDetailActivity.class, coupon).create().destroy();
        Robolectric.buildActivity(MyRecommendActivity.class).create().destroy();
        settle();
    }

    // the collected teachers; remove the checked one, then all
    @Test
    public void favouritesRemoveOneThenAll() throws Exception {
        logIn();
        List<Object> collects = list(server.data.get("collects"));
        // Collects teachers 1001 to 1003, with ids 91001 to 91003, for the logged-in student.
        for (String tid : new String[] {"1001", "1002", "1003"}) {
            Map<String, Object> collect = new LinkedHashMap<String, Object>();
            collect.put("id", "9" + tid);
            collect.put("uid", UID);
            collect.put("tid", tid);
            collects.add(collect);
        }
        CollectActivity screen = start(CollectActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.lvTeachers);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // the screen asks for its list twice on opening: let the second answer come too
        settle();
        // This list has no header, so row 0 is teacher 1001, whose id goes out as tutorId.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getExtras().getString("tutorId"));

        // 管理 switches to edit mode and shows the bottom bar with the select-all and delete
        // buttons.
        tap(screen, "管理");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());
        // Checks the second row (teacher 1002) and deletes it, after which the list and the server
        // both hold two.
        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.cb_select).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(2, collects.size());
        // The first entry is still 91001, so the checked row was removed, not the first one.
        assertEquals("91001", map(collects.get(0)).get("id"));

        tap(screen, "管理");
        // 全选 checks every row and flips its own label to 取消全选.
        tap(screen, "全选");
        assertEquals("取消全选", text(screen, R.id.btn_allselect));
        screen.findViewById(R.id.btn_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertTrue(collects.isEmpty());
    }

    // my recommend code, and the students and teachers who came with it
    @Test
    public void myRecommendations() throws Exception {
        logIn();
        final MyRecommendActivity screen = start(MyRecommendActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView students = (ListView) screen.findViewById(R.id.list_stu);
                ListView teachers = (ListView) screen.findViewById(R.id.list_teac);
                return students.getAdapter() != null && teachers.getAdapter() != null;
            }
        });
        // The recommend code shown for student 2001 contains GB2001.
        assertTrue(text(screen, R.id.recommend_code).contains("GB2001"));
        ListView students = (ListView) screen.findViewById(R.id.list_stu);
        assertEquals(2, students.getAdapter().getCount());
        assertEquals("13912340002", text(students.getAdapter().getView(0, null, students), R.id.tvPhone));
        ListView teachers = (ListView) screen.findViewById(R.id.list_teac);
        assertEquals(1, teachers.getAdapter().getCount());
        assertEquals("13700000003", text(teachers.getAdapter().getView(0, null, teachers), R.id.tvPhone));

        // a student nobody came with sees the no-data texts
        prefs().edit().putString("userid", "2003").putString("sid", server.login("2003")).commit();
        final MyRecommendActivity none = start(MyRecommendActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return none.findViewById(R.id.tvNoStu).getVisibility() == View.VISIBLE
                        && none.findViewById(R.id.tvNoTeac).getVisibility() == View.VISIBLE;
            }
        });
    }

    // a recycled row of a student without a picture shows the default head, not the last row's picture
    @Test
    public void recommendRowWithoutPicture() throws Exception {
        logIn();
        // Gives the student in row 0 a picture, so that row loads a real image.
        map(find("studentAccounts", "uid", "2002").get("info")).put("pic", "http://m.tutor.example/files/teacher/1001_head.jpg");
        final MyRecommendActivity screen = start(MyRecommendActivity.class);
        final ListView students = (ListView) screen.findViewById(R.id.list_stu);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return students.getAdapter() != null;
            }
        });
        final View row = students.getAdapter().getView(0, null, students);
        final ImageView head = (ImageView) row.findViewById(R.id.ivHeader);
        // Waits until the picture has replaced the default head in row 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_head3;
            }
        });
        // Passing row 0 as the convertView for row 1 must reuse the same view and reset its head
        // to the default.
        assertEquals(row, students.getAdapter().getView(1, row, students));
        assertEquals(R.drawable.default_head3, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    // feedback: an empty text is refused by the server, a text is saved
    @Test
    public void feedback() throws Exception {
        logIn();
        FeedbackActivity screen = start(FeedbackActivity.class);
        // Submitting an empty text still goes to the server, which refuses it. Any toast marks the
        // answer, and nothing is stored.
        screen.findViewById(R.id.btnOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(list(server.data.get("suggestions")).isEmpty());
        assertTrue(!screen.isFinishing());
        type(screen, R.id.etWords, "希望多一些物理老师");
        screen.findViewById(R.id.btnOk).performClick();
        // A successful submit toasts 提交成功 and finishes the screen.
        waitToast("提交成功");
        assertTrue(screen.isFinishing());
        assertEquals("希望多一些物理老师", map(list(server.data.get("suggestions")).get(0)).get("content"));
    }

    // share the app from the Me tab through the system's share chooser
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void shareTheApp() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Installs one page, a new FragmentMe at position 3, into the main pager through a raw map
        // list, so the Me tab can be opened.
        List<Map> pages = new ArrayList<Map>();
        Map page = new HashMap();
        page.put("position", 3);
        page.put("fragment", new FragmentMe());
        pages.add(page);
        main.getPagerAdapter().setFragments(pages);
        idle();
        main.findViewById(R.id.tvMe).performClick();
        idle();
        // The share row belongs to the fragment at pager position 3.
        main.getPagerAdapter().getItem(3).getView().findViewById(R.id.rlShareToNet).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain-text SEND intent whose text contains the download path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/download.action"));
        // the chooser's answer reaches the Me tab through MainActivity
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        waitToast("分享成功");
    }

    // the bank card list (nothing opens it): the bound card's tail; 修改 binds again with fromPage, back to the list
    @Test
    public void bankCardList() throws Exception {
        logIn();
        // logIn has already cached the profile, so the bank details are added to the info and
        // cached again by hand.
        info().put("bankName", "中国银行");
        info().put("bankCard", "6013820012345678");
        prefs().edit().putString("studentInfo", new Gson().toJson(info())).commit();
        MyWalletBankCardListActivity screen = start(MyWalletBankCardListActivity.class);
        View card = ((ViewGroup) screen.findViewById(R.id.llBankCard)).getChildAt(0);
        assertEquals("中国银行", text(card, R.id.tvTitle));
        // The card's tail is its last four digits: 6013820012345678 gives 尾号5678.
        assertEquals("尾号5678", text(card, R.id.tvDescription));
        tap(screen, "修改");
        Intent bind = next(screen, MyWalletBindBankCardActivity.class);
        // fromPage tells the bind screen which screen it was opened from.
        assertEquals("MyWalletBankCardList", bind.getStringExtra("fromPage"));
        // After a successful rebind, the list shows its message view.
        shadowOf(screen).receiveResult(bind, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvMsg).getVisibility());
    }

    // the person settings (nothing opens them): phone, basic info, and logging out clears the session
    @Test
    public void personSettings() throws Exception {
        logIn();
        PersonSettingActivity screen = start(PersonSettingActivity.class);
        assertEquals("13912345678", text(screen, R.id.tvPhoneNumber));
        screen.findViewById(R.id.rlPhoneNumber).performClick();
        // The phone number from prefs is passed on to the bind-phone screen.
        assertEquals("13912345678", next(screen, BindPhoneNumberActivity.class).getStringExtra("mobile"));
        screen.findViewById(R.id.rlBasicInfo).performClick();
        assertEquals(StudentInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btnLogout).performClick();
        // Logging out finishes at once with RESULT_OK and removes the session id and the cached
        // profile from prefs.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(null, prefs().getString("sid", null));
        assertEquals(null, prefs().getString("studentInfo", null));
    }
}
