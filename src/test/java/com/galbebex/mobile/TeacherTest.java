/*
 * Robolectric tests drive the teacher screens against the fake server that ServerTestCase
 * provides: the detail screen's display, buying, collecting, the teacher application form, and the
 * progress check by SMS code. Each screen is built from the intent that the previous screen really
 * started, read with next, so the navigation extras are tested along with the screens. Server
 * answers arrive asynchronously, so every step that depends on one polls with waitFor until a
 * view, a toast or server.data shows the result. Login is written straight into the shared prefs,
 * and server.data is the fake server's live state, which tests both seed and inspect.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.home.EvaluateListActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.home.TeacherEntryActivity;
import com.galbebex.mobile.activity.home.TeacherInfoAuditActivity;
import com.galbebex.mobile.activity.home.TeacherRegisterActivity;
import com.galbebex.mobile.activity.home.TeacherVerifyIdentifyBySmsCodeActivity;
import com.galbebex.mobile.activity.order.OrderCreateActivity;
import com.galbebex.mobile.adapter.EvaluateListAdapter;
import com.galbebex.mobile.view.CircleProgress;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherTest extends ServerTestCase {

    private void login(String uid) {
        // Stores the user id, a session id that the fake server issues for that user, and a fixed
        // mobile. A screen that is already open sees the login at its next tap, which
        // buyACourseOrAnOfferWhenLoggedIn depends on.
        prefs().edit().putString("userid", uid).putString("sid", server.login(uid)).putString("mobile", "13900000000").commit();
    }

    private static int imageRes(ImageView view) {
        // Compares drawables by the resource id Robolectric recorded when the drawable was
        // created, so assertions can name R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens a teacher's detail as the lists do, and waits for it to be shown. */
    private TeacherDetailActivity detail(String tutorId, boolean isHidePhoto) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("tutorId", tutorId);
        bundle.putBoolean("isHidePhoto", isHidePhoto);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtras(bundle);
        // setup runs the whole start-up lifecycle through resume, so the activity's request to the
        // server is already sent when this returns.
        final TeacherDetailActivity activity = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The name stays empty until the server's answer is bound, so a non-empty name
                // marks the load as finished.
                return text(activity, R.id.tvName).length() > 0;
            }
        });
        return activity;
    }

    /**
     * Builds the same intent as detail, without isHidePhoto, for tests that need the
     * ActivityController to drive the lifecycle themselves.
     */
    private static Intent detailIntent(String tutorId) {
        Bundle bundle = new Bundle();
        bundle.putString("tutorId", tutorId);
        return new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtras(bundle);
    }

    private Intent next(Activity activity) {
        // Robolectric queues started intents and this call removes the oldest one, so successive
        // calls return successive starts, and a stale intent is never read twice.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void teacherDetailWithPricesRatingsShareCallAndEvaluations() throws Exception {
        TeacherDetailActivity activity = detail("1001", false);
        assertEquals("王芳", text(activity, R.id.tvName));
        assertEquals("女", text(activity, R.id.tvSex));
        assertEquals("教龄8年", text(activity, R.id.tvAge));
        assertEquals("学咖5星", text(activity, R.id.tvLevel));
        assertEquals("学生25", text(activity, R.id.tvStudentNum));
        assertEquals("数学", text(activity, R.id.tvSubject));
        assertTrue(text(activity, R.id.teachingFeatures).startsWith("因材施教"));
        assertEquals("海淀学区:海淀区中关村大街1号\n西城学区:西城区金融街5号\n", text(activity, R.id.tvAddress));
        // a selfie: the carousel shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherPhotos).getVisibility());
        // the head picture that the data names comes from the server (96 px), over the 24 px default
        final ImageView head = (ImageView) activity.findViewById(R.id.ivHeader);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The picture loads on its own after the text, so the test polls until a 96 px
                // bitmap has replaced the 24 px default.
                return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
            }
        });

        // a long experience is cut and opens and closes
        View experience = ((LinearLayout) activity.findViewById(R.id.llExperience)).getChildAt(0);
        assertTrue(text(experience, R.id.tvDescription).endsWith("..."));
        // 103 characters are the 100 kept from the description plus the three dots.
        assertEquals(103, text(experience, R.id.tvDescription).length());
        experience.findViewById(R.id.llDetail).performClick();
        assertEquals("收起", text(experience, R.id.tvExpand));
        assertFalse(text(experience, R.id.tvDescription).endsWith("..."));
        experience.findViewById(R.id.llDetail).performClick();
        assertEquals("展开", text(experience, R.id.tvExpand));
        // Collapsing again gives the same cut text as before.
        assertEquals(103, text(experience, R.id.tvDescription).length());

        // prices and offers
        LinearLayout prices = (LinearLayout) activity.findViewById(R.id.llCoursePrice);
        assertEquals(2, prices.getChildCount());
        assertEquals("初一数学", text(prices.getChildAt(0), R.id.tvName));
        assertEquals("120元/小时", text(prices.getChildAt(0), R.id.tvPrice));
        assertEquals("150元/小时", text(prices.getChildAt(1), R.id.tvPrice));
        LinearLayout offers = (LinearLayout) activity.findViewById(R.id.llExperiencePrice);
        assertEquals(2, offers.getChildCount());
        assertEquals("0元", text(offers.getChildAt(0), R.id.tvPrice));
        assertEquals("1100.0元/10小时", text(offers.getChildAt(1), R.id.tvPrice));
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoCourse).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoExperience).getVisibility());

        // ratings: 3 evaluations by 3 parents, stars 10/10/9, 10/9/10, 9/10/10
        assertEquals("4.8", text(activity, R.id.tvAvarage));
        assertEquals("3位家长  3次评价", text(activity, R.id.tvEvaluateCount));
        assertEquals("4.8", text(activity, R.id.tvScore1));
        assertEquals("高", text(activity, R.id.tvDesc1));
        assertEquals(R.drawable.star_0, imageRes((ImageView) activity.findViewById(R.id.ivStar13)));
        assertEquals(R.drawable.star_1, imageRes((ImageView) activity.findViewById(R.id.ivStar14)));

        // share, call customer service, the evaluations
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = next(activity);
        // Sharing wraps the ACTION_SEND intent in a chooser, so the intent that is sent has to be
        // read out of EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("tid=1001&uid=t1001"));

        activity.findViewById(R.id.btnCall).performClick();
        // The second button of the call dialog places the call. The resulting ACTION_DIAL intent
        // only opens the dialer with the number filled in.
        LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llButtons);
        assertEquals("拨打", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        activity.findViewById(R.id.rlGotoEvaluateList).performClick();
        Intent evaluations = next(activity);
        assertEquals(EvaluateListActivity.class.getName(), evaluations.getComponent().getClassName());
        // The list screen is built from the detail's own intent, so the evaluations it shows come
        // through that intent's extras and not from a new request.
        EvaluateListActivity list = Robolectric.buildActivity(EvaluateListActivity.class, evaluations).setup().get();
        ListView lvEvaluate = (ListView) list.findViewById(R.id.lvEvaluate);
        assertEquals(3, lvEvaluate.getAdapter().getCount());
        View first = lvEvaluate.getAdapter().getView(0, null, lvEvaluate);
        assertEquals("李爸爸", text(first, R.id.tvName));
        assertEquals("2015-06-12", text(first, R.id.tvTime));
        assertEquals("综合评分4.8", text(first, R.id.tvResult));
        // The second evaluation shows the placeholder text where the parent's name would be.
        assertEquals("未填写", text(lvEvaluate.getAdapter().getView(1, null, lvEvaluate), R.id.tvName));
        // a tap shows the whole evaluation
        first.performClick();
        // The whole evaluation opens in a PopupWindow, which Robolectric records on the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("讲解清楚，重点突出，每次课后还会留针对性的练习。", text(popup.getContentView(), R.id.tvComment));
    }

    @Test
    public void buyACourseOrAnOfferWhenLoggedIn() throws Exception {
        TeacherDetailActivity activity = detail("1001", false);
        LinearLayout prices = (LinearLayout) activity.findViewById(R.id.llCoursePrice);
        prices.getChildAt(0).findViewById(R.id.tvBuy).performClick();
        // A guest who taps buy is sent to the SMS login screen and no order screen is started.
        assertEquals(LoginBySmsCodeActivity.class.getName(), next(activity).getComponent().getClassName());

        // Login happens after the screen is open, which shows that the buy button checks login
        // only when it is tapped.
        login("2001");
        prices.getChildAt(1).findViewById(R.id.tvBuy).performClick();
        Intent order = next(activity);
        assertEquals(OrderCreateActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1001", order.getStringExtra("tutorId"));
        // The chosen price travels as JSON in the tutorPrice extra. Its fields come back as
        // strings, so they are compared with string values.
        StringMap price = new Gson().fromJson(order.getStringExtra("tutorPrice"), StringMap.class);
        assertEquals("10012", price.get("tutorPriceID"));
        assertEquals("150", price.get("classPrice"));
        // A course price carries no preferential entry. Only the offers below do.
        assertNull(price.get("preferential"));

        ((LinearLayout) activity.findViewById(R.id.llExperiencePrice)).getChildAt(1).findViewById(R.id.tvBuy).performClick();
        // The second offer (price id 10011) carries one preferential item, which the order screen
        // receives with it.
        price = new Gson().fromJson(next(activity).getStringExtra("tutorPrice"), StringMap.class);
        assertEquals("10011", price.get("tutorPriceID"));
        List<?> offers = (List<?>) price.get("preferential");
        assertEquals(1, offers.size());
        assertEquals("100102", ((Map<?, ?>) offers.get(0)).get("pid"));
    }

    @Test
    public void collectAndUncollectWhenLoggedInElseTheLoginScreen() throws Exception {
        final TeacherDetailActivity guest = detail("1003", false);
        guest.findViewById(R.id.btnCollect).performClick();
        // A guest who taps collect is sent to login, and nothing reaches the server.
        assertEquals(LoginBySmsCodeActivity.class.getName(), next(guest).getComponent().getClassName());

        login("2001");
        // A new screen is opened after login, so its load fetches the collected state for user
        // 2001.
        final TeacherDetailActivity activity = detail("1003", false);
        final ImageView ivCollect = (ImageView) activity.findViewById(R.id.ivCollect);
        assertEquals(R.drawable.btn_collect, imageRes(ivCollect));
        activity.findViewById(R.id.btnCollect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(R.drawable.btn_collect2, imageRes(ivCollect));
        // This is the server's live list, so the removal later on shows up in this same reference
        // without fetching it again.
        List<?> collects = (List<?>) server.data.get("collects");
        assertEquals(1, collects.size());
        assertEquals("1003", ((Map<?, ?>) collects.get(0)).get("tid"));
        assertEquals("2001", ((Map<?, ?>) collects.get(0)).get("uid"));

        // shown as collected when opened again
        assertEquals(R.drawable.btn_collect2, imageRes((ImageView) detail("1003", false).findViewById(R.id.ivCollect)));

        // The first screen has tracked its own tap, so a second tap on it removes the collect.
        activity.findViewById(R.id.btnCollect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已取消收藏".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(R.drawable.btn_collect, imageRes(ivCollect));
        assertTrue(collects.isEmpty());
    }

    @Test
    public void teacherWithoutDetailsShowsNoneAndHiddenPhotos() throws Exception {
        TeacherDetailActivity activity = detail("1012", false);
        assertEquals("暂无", text(activity, R.id.teachingFeatures));
        assertEquals("暂无", text(activity, R.id.tvSelfDescription));
        assertEquals("暂无", text(activity, R.id.tvExperience));
        assertEquals(View.GONE, activity.findViewById(R.id.llSuccessCase).getVisibility());
        assertEquals("0.0", text(activity, R.id.tvAvarage));
        assertEquals("0位家长  0次评价", text(activity, R.id.tvEvaluateCount));
        // With no evaluations the average is 0.0 and the description reads 低.
        assertEquals("低", text(activity, R.id.tvDesc2));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.teacherPhotos).getVisibility());

        // the lists hide the photos of a teacher who asked to
        activity = detail("1002", true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.teacherPhotos).getVisibility());
        assertEquals("男", text(activity, R.id.tvSex));

        // an unknown teacher: the server's message
        Bundle bundle = new Bundle();
        bundle.putString("tutorId", "9999");
        // Nothing is waited for on the name here, because an unknown teacher never fills it. The
        // test waits for the server's toast instead.
        Robolectric.buildActivity(TeacherDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtras(bundle)).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "没有找到该老师".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The application form with its city list loaded. */
    private TeacherRegisterActivity register() throws Exception {
        TeacherEntryActivity entry = Robolectric.buildActivity(TeacherEntryActivity.class).setup().get();
        // Reaching the form through the entry screen's button also checks that the button starts
        // TeacherRegisterActivity.
        entry.findViewById(R.id.btn_application_join).performClick();
        Intent intent = next(entry);
        assertEquals(TeacherRegisterActivity.class.getName(), intent.getComponent().getClassName());
        final TeacherRegisterActivity activity = Robolectric.buildActivity(TeacherRegisterActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The city spinner gets an adapter only once the city list has arrived from the
                // server, so the form is complete only after that.
                return ((Spinner) activity.findViewById(R.id.spCity)).getAdapter() != null;
            }
        });
        return activity;
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Runs the main-looper work that the selection queued, up to 100 ms ahead, so the
        // selection is handled before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void applyAsATeacherThenTheAuditScreen() throws Exception {
        final TeacherRegisterActivity activity = register();
        type(activity, R.id.etTeacherName, "林晓");
        type(activity, R.id.etTeacherMobile, "13700000009");
        type(activity, R.id.etRecommend, "王芳");
        // Positions 4, 1 and 1 reach the server as teachAge 5, year 1 and city 310100, which the
        // audit screen shows as 上海, as asserted below.
        select(activity, R.id.spTeachAge, 4);
        select(activity, R.id.spGrade, 1);
        select(activity, R.id.spCity, 1);
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On success the form finishes and starts the audit screen, so finishing is the
                // sign that the server accepted the application.
                return activity.isFinishing();
            }
        });
        // The fake server already holds one application (the refusal test sees size 1 before it
        // submits), so the new one is at index 1.
        Map<?, ?> application = (Map<?, ?>) ((List<?>) server.data.get("applications")).get(1);
        assertEquals("13700000009", application.get("mobile"));
        assertEquals("5", application.get("teachAge"));
        assertEquals("1", application.get("year"));
        assertEquals("310100", application.get("city"));

        Intent intent = next(activity);
        assertEquals(TeacherInfoAuditActivity.class.getName(), intent.getComponent().getClassName());
        TeacherInfoAuditActivity audit = Robolectric.buildActivity(TeacherInfoAuditActivity.class, intent).setup().get();
        assertEquals("林晓", text(audit, R.id.tvTeacherName));
        assertEquals("13700000009", text(audit, R.id.tvMobile));
        assertEquals("上海", text(audit, R.id.tvCity));
        assertEquals("初中", text(audit, R.id.tvGrade));
        assertEquals("王芳", text(audit, R.id.tvRecommendPerson));
        // A new application starts at step 0. The application already on the server for
        // 13800000001 shows step 2 in checkProgressByPhoneAndSmsCode.
        assertEquals(0, ((CircleProgress) audit.findViewById(R.id.circleProgress)).getStep());
    }

    @Test
    public void applicationRefusedWithEmptyFieldsOrAKnownPhone() throws Exception {
        TeacherRegisterActivity activity = register();
        type(activity, R.id.etTeacherMobile, "13700000009");
        activity.findViewById(R.id.btnSubmit).performClick();
        // Empty fields are refused on the device before any request, so the toast is there at once
        // and the server still has only its one application.
        assertEquals("请将信息填写完整后再提交", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) server.data.get("applications")).size());

        type(activity, R.id.etTeacherName, "周明");
        type(activity, R.id.etTeacherMobile, "13800000001");
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 13800000001 already has an application on the server, the one the progress check
                // finds.
                return "该手机号已经提交过申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
    }

    /** The progress check screen, from the teacher entry screen. */
    private TeacherVerifyIdentifyBySmsCodeActivity verify() {
        TeacherEntryActivity entry = Robolectric.buildActivity(TeacherEntryActivity.class).setup().get();
        entry.findViewById(R.id.btn_review_audit_schedule).performClick();
        // The progress check screen is built from the intent the entry screen's second button
        // started.
        return Robolectric.buildActivity(TeacherVerifyIdentifyBySmsCodeActivity.class, next(entry)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private String sendCode(Activity activity, final String mobile) throws Exception {
        // Sends a code for the phone and returns the one the fake server recorded in
        // applicationCodes under that phone. Tests can then type the real code without knowing it
        // in advance.
        type(activity, R.id.etPhoneNumber, mobile);
        View send = activity.findViewById(R.id.smsCodeView).findViewById(R.id.button);
        // The send button is enabled only for a full phone number.
        // progressCheckRefusesEmptyFieldsAndAWrongCode shows it disabled when the phone is empty
        // or has ten digits.
        assertTrue(send.isEnabled());
        send.performClick();
        final Map<String, Object> codes = (Map<String, Object>) server.data.get("applicationCodes");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return codes.containsKey(mobile);
            }
        });
        return (String) codes.get(mobile);
    }

    @Test
    public void checkProgressByPhoneAndSmsCode() throws Exception {
        final TeacherVerifyIdentifyBySmsCodeActivity activity = verify();
        String code = sendCode(activity, "13800000001");
        type(activity, R.id.etSmsCode, code);
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        TeacherInfoAuditActivity audit = Robolectric.buildActivity(TeacherInfoAuditActivity.class, next(activity)).setup().get();
        assertEquals("周明", text(audit, R.id.tvTeacherName));
        assertEquals("北京", text(audit, R.id.tvCity));
        assertEquals("数学", text(audit, R.id.tvSubject));
        assertEquals("初中", text(audit, R.id.tvGrade));
        assertEquals(2, ((CircleProgress) audit.findViewById(R.id.circleProgress)).getStep());
    }

    @Test
    public void progressCheckRefusesEmptyFieldsAndAWrongCode() throws Exception {
        final TeacherVerifyIdentifyBySmsCodeActivity activity = verify();
        View send = activity.findViewById(R.id.smsCodeView).findViewById(R.id.button);
        assertFalse(send.isEnabled());
        activity.findViewById(R.id.btnSubmit).performClick();
        // The phone is checked first, before the code.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.etPhoneNumber, "1380000000");
        // Ten digits are not enough to enable sending.
        assertFalse(send.isEnabled());

        String code = sendCode(activity, "13800000001");
        activity.findViewById(R.id.btnSubmit).performClick();
        // With a phone and no code, the code is the field reported missing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the real one: 654321 if the real one is 123456,
        // otherwise 123456.
        type(activity, R.id.etSmsCode, code.equals("123456") ? "654321" : "123456");
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong code keeps the screen open.
        assertFalse(activity.isFinishing());

        // a right code for a phone with no application
        type(activity, R.id.etSmsCode, sendCode(activity, "13600000000"));
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "没有找到该手机号的申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // the detail left while its own request, a collect or an uncollect is on its way: the late answer is dropped
    @Test
    public void detailLeftMidRequestDropsTheLateAnswer() throws Exception {
        CountDownLatch answer = hold("/student/teacherInfo.action?action=index", false);
        // The held answer is released only after the screen is destroyed, and settle then lets it
        // arrive. The test passes only if handling that late answer throws nothing.
        Robolectric.buildActivity(TeacherDetailActivity.class, detailIntent("1003")).setup().pause().stop().destroy();
        answer.countDown();
        settle();

        login("2001");
        // Both rounds use teacher 1003, so the first tap collects and the second, on a new screen
        // that loads as collected, uncollects.
        for (String action : new String[] {"add", "remove"}) {
            final ActivityController<TeacherDetailActivity> screen = Robolectric.buildActivity(TeacherDetailActivity.class, detailIntent("1003")).setup();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return text(screen.get(), R.id.tvName).length() > 0;
                }
            });
            answer = hold("/student/studentCollect.action?action=" + action, false);
            // The tap sends its request, and the screen is destroyed before that request's answer
            // is let through.
            screen.get().findViewById(R.id.btnCollect).performClick();
            screen.pause().stop().destroy();
            answer.countDown();
            settle();
            // The server still applies the request, and only the destroyed screen ignores the
            // answer, so the count is 1 after add and 0 after remove.
            assertEquals(action.equals("add") ? 1 : 0, ((List<?>) server.data.get("collects")).size());
        }
    }

    // the evaluations: a row view used again for a parent without a picture shows the default head, and an
    // adapter made with the ranking constructor opens the whole evaluation at the screen's size too
    @Test
    @SuppressWarnings("unchecked")
    public void evaluationRowsReusedAndTheRankingAdaptersPopup() throws Exception {
        // The server's teacher data is edited before the detail loads, so the first evaluation
        // carries a head picture.
        Map<String, Object> details = (Map<String, Object>) ((Map<String, Object>) server.data.get("teacherDetails")).get("1001");
        ((Map<String, Object>) ((List<?>) details.get("evaluationList")).get(0)).put("headPicture", "http://m.tutor.example/files/teacher/1002_head.jpg");
        TeacherDetailActivity activity = detail("1001", false);
        activity.findViewById(R.id.rlGotoEvaluateList).performClick();
        Intent intent = next(activity);
        EvaluateListActivity list = Robolectric.buildActivity(EvaluateListActivity.class, intent).setup().get();
        ListView lvEvaluate = (ListView) list.findViewById(R.id.lvEvaluate);
        // Row 0 downloads its picture, and the poll below waits for that 96 px bitmap.
        View row = lvEvaluate.getAdapter().getView(0, null, lvEvaluate);
        final ImageView head = (ImageView) row.findViewById(R.id.ivHeader);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
            }
        });
        // The adapter reuses the convertView it is given for row 1. That row must then replace row
        // 0's downloaded bitmap with default_head3, so a stale picture would fail here.
        assertEquals(row, lvEvaluate.getAdapter().getView(1, row, lvEvaluate));
        assertEquals(R.drawable.default_head3, imageRes(head));

        // The evaluations are taken from the tutorInfo extra as Gson maps, the form the list
        // screen itself receives.
        List<StringMap> evaluations = (List<StringMap>) new Gson().fromJson(intent.getStringExtra("tutorInfo"), StringMap.class).get("evaluationList");
        EvaluateListAdapter ranking = new EvaluateListAdapter(list, evaluations, R.layout.item_evaluate, 0);
        ranking.getView(0, null, lvEvaluate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Positive sizes show that the popup was sized from the screen rather than left at zero.
        assertTrue(popup.getWidth() > 0 && popup.getHeight() > 0);
    }
}
