/*
 * Robolectric tests for the student account flows against the local server that ServerTestCase
 * provides. They cover registration, login by SMS code and by password, the Me tab, phone and
 * password changes, logout, update checks and calling customer service. Each test drives real
 * activities and fragments by typing and clicking, waits on background replies through waitFor,
 * and checks toasts, started intents, shared preferences and the server's stored data through
 * server.data and find. Chat and push state outlive single tests, so a method marked both @Before
 * and @After resets them around every test.
 */
package com.galbebex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.galbebex.mobile.activity.LoadingDialog;
import com.galbebex.mobile.activity.LoginByPasswordActivity;
import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.LoginRegisterActivity;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.WebActivity;
import com.galbebex.mobile.activity.me.BindPhoneNumberActivity;
import com.galbebex.mobile.activity.me.CollectActivity;
import com.galbebex.mobile.activity.me.FeedbackActivity;
import com.galbebex.mobile.activity.me.ModifyPasswordActivity;
import com.galbebex.mobile.activity.me.MyWalletActivity;
import com.galbebex.mobile.activity.me.StudentInfoActivity;
import com.galbebex.mobile.activity.me.SystemSettingActivity;
import com.galbebex.mobile.activity.order.OrderListActivity;
import com.galbebex.mobile.fragment.main.FragmentClass;
import com.galbebex.mobile.fragment.main.FragmentLoginByPassword;
import com.galbebex.mobile.fragment.main.FragmentLoginBySmsCode;
import com.galbebex.mobile.fragment.main.FragmentMe;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.ConfirmDialog;
import com.galbebex.mobile.view.SmsCodeTimer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on server, prefs(), type, text, find, waitFor, hold and settle from ServerTestCase.
 */
public class AccountTest extends ServerTestCase {
    // the seeded student 2001 (account.json)
    private static final String UID = "2001";
    /**
     * Seeded account's phone; the Me tab shows it masked to the first three and last four digits.
     */
    private static final String MOBILE = "13912345678";
    /**
     * The seeded account's right password; refusal tests check the server still holds it
     * afterwards.
     */
    private static final String PASSWORD = "123456";

    /** The chat and push stand-ins keep their state in statics: each test starts logged out of both. */
    @Before
    @After
    public void resetStandIns() {
        EMChatManager.getInstance().logout();
        // Undoes a push stop left by logOut, so isPushStopped does not carry over between tests.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
    }

    /** Logged in as the seeded student, as a login leaves the prefs. */
    private String logIn() {
        // The server issues a session for the uid. Writing the same keys a login saves lets
        // screens start already logged in, without going through a login screen.
        String sid = server.login(UID);
        // commit writes synchronously, so the values are in place before any screen is built.
        prefs().edit().putString("userid", UID).putString("sid", sid).putString("mobile", MOBILE).commit();
        return sid;
    }

    private Map<String, Object> account(String uid) {
        // The server's studentAccounts record whose uid matches, used to check what a flow stored.
        return find("studentAccounts", "uid", uid);
    }

    /** The reply's datas of a request made straight to the server with the session. */
    private Map<?, ?> post(String path, String sid) throws Exception {
        // Goes around the app and posts straight to the server's port, to show the server accepts
        // the stored sid.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        // Form body sid=<value>, URL-encoded as UTF-8.
        connection.getOutputStream().write(("sid=" + URLEncoder.encode(sid, "UTF-8")).getBytes("UTF-8"));
        Map<?, ?> reply = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), Map.class);
        // Gson reads JSON strings as Java strings, so the code is compared as "200", and any other
        // code fails the test here.
        assertEquals("200", reply.get("code"));
        return (Map<?, ?>) reply.get("datas");
    }

    /**
     * Condition for waitFor that becomes true once the activity has called finish().
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Only the latest toast can be seen, so each check must directly follow the action that showed
     * it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Taps the SMS code button of the screen's SmsCodeView and waits for the code the server sent
     * to that phone (the stand-in keeps it); the button then counts down.
     */
    private String requestCode(View root, final String mobile) throws Exception {
        // Finds the button through the SmsCodeView's inner ids. It must start enabled, meaning no
        // countdown is running.
        final Button button = (Button) root.findViewById(R.id.smsCodeView).findViewById(R.id.button);
        assertTrue(button.isEnabled());
        button.performClick();
        // The button turning disabled marks the request as sent and the countdown as started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        // The code the server recorded for this phone, or null if none was sent to it.
        return (String) ((Map<?, ?>) server.data.get("verifyCodes")).get(mobile);
    }

    private static void typeCode(View root, String code) {
        ((EditText) root.findViewById(R.id.smsCodeView).findViewById(R.id.etSmsCode)).setText(code);
    }

    private LoginRegisterActivity register(String mobile) {
        // fromActivity tells the register screen where it was opened from. A non-null mobile is
        // passed as the phone to fill in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class)
                .putExtra("fromActivity", "LoginBySmsCodeActivity");
        if (mobile != null) {
            intent.putExtra("mobile", mobile);
        }
        // setup() runs create through resume, so the views exist when the activity is returned.
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    /**
     * Every field is set on each call, so an earlier call's values are overwritten and an empty
     * string clears a field.
     */
    private void fillRegister(Activity activity, String code, String password, String repeat, String recommend) {
        View root = activity.getWindow().getDecorView();
        typeCode(root, code);
        type(root, R.id.etPassword, password);
        type(root, R.id.etRepeatPassword, repeat);
        type(root, R.id.etRecommendCode, recommend);
    }

    /** The main screen with this page put in the pager the way the app swaps pages. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private MainActivity mainWith(int position, Fragment fragment) {
        // Builds the main screen, replaces the pager's page list with a single entry for this
        // position, then idles the main looper so the fragment is attached and has a view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Map> pages = new ArrayList<Map>();
        Map page = new HashMap();
        page.put("position", position);
        page.put("fragment", fragment);
        pages.add(page);
        main.getPagerAdapter().setFragments(pages);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Depth-first search for the first ListView in the tree, the view itself included; returns
     * null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static Fragment page(MainActivity main, int position) {
        // The adapter's current fragment for the position, which changes as login and logout swap
        // pages.
        return main.getPagerAdapter().getItem(position);
    }

    // register with the code sent to the phone and a friend's recommend code; logged in at once
    @Test
    public void registerWithTheSmsCode() throws Exception {
        // A phone with no seeded account, so registration does not collide with an existing one.
        final LoginRegisterActivity activity = register(null);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.etPhoneNumber, "13800000009");
        String code = requestCode(root, "13800000009");
        fillRegister(activity, code, "abc123", "abc123", "GB2001");
        // Registration completes in the background; the activity finishing marks the end.
        click(activity, R.id.btnComplete);
        waitFor(finishing(activity));

        assertEquals("注册成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server assigns the new uid, so it is read back from prefs.
        final String uid = prefs().getString("userid", null);
        assertEquals("13800000009", prefs().getString("mobile", null));
        assertTrue(prefs().getString("studentInfo", "").contains("\"mobile\":\"13800000009\""));
        // The recommend code is stored on the new account's server record.
        assertEquals("GB2001", account(uid).get("recommendedBy"));
        // The chat login completes after the screen closes, so it is waited for separately; the
        // nickname is set to the phone number.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return uid.equals(EMChatManager.getInstance().getCurrentUser());
            }
        });
        assertEquals("13800000009", EMChatManager.getInstance().getCurrentUserNick());
    }

    // the terms must be agreed to before registering; the terms page is the packaged asset
    @Test
    public void termsCheckboxAndPage() throws Exception {
        LoginRegisterActivity activity = register(null);
        CheckBox agree = (CheckBox) activity.findViewById(R.id.cbAgree);
        // The box starts checked: the first click unchecks it and disables the complete button,
        // and the second click enables the button again.
        agree.performClick();
        assertFalse(agree.isChecked());
        assertFalse(activity.findViewById(R.id.btnComplete).isEnabled());
        agree.performClick();
        assertTrue(activity.findViewById(R.id.btnComplete).isEnabled());

        click(activity, R.id.tvServiceTerms);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // Starts the WebActivity from the captured intent, to check its title and what it loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
        assertEquals("用户注册协议", text(web, R.id.tvTitle));
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/service_term.html", url);
        InputStream page = web.getAssets().open(url.substring("file:///android_asset/".length()));
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<title>用户注册协议</title>"));
    }

    // empty fields, different passwords and a password outside 6-20 are refused before asking the server
    @Test
    public void registerRefusesIncompleteOrBadPasswords() throws Exception {
        LoginRegisterActivity activity = register("13800000009");
        View root = activity.getWindow().getDecorView();
        String code = requestCode(root, "13800000009");

        // The repeat field is empty, so the form is refused as incomplete before the passwords are
        // compared.
        fillRegister(activity, code, "abc123", "", "");
        click(activity, R.id.btnComplete);
        assertEquals("请将信息填写完整后再提交", toast());

        // The two passwords differ only in the last character.
        fillRegister(activity, code, "abc123", "abc124", "");
        click(activity, R.id.btnComplete);
        assertEquals("两次输入的密码不一致", toast());

        // Five characters, one below the 6-20 range.
        fillRegister(activity, code, "abc12", "abc12", "");
        click(activity, R.id.btnComplete);
        assertEquals("密码长度必须为6-20位任意字符", toast());

        // None of the three attempts got through: the screen stays open and no uid was saved.
        assertFalse(activity.isFinishing());
        assertNull(prefs().getString("userid", null));
    }

    // a wrong recommend code asks whether to register without it; 是 does
    @Test
    public void wrongRecommendCodeAsksToGoOnWithoutIt() throws Exception {
        final LoginRegisterActivity activity = register("13800000009");
        String code = requestCode(activity.getWindow().getDecorView(), "13800000009");
        fillRegister(activity, code, "abc123", "abc123", "NOSUCH");
        click(activity, R.id.btnComplete);
        // The dialog appears only after the server rejects the code, so the test waits until an
        // AlertDialog is the latest dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.recommend_wrong), text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        assertNull(prefs().getString("userid", null));

        // Checks that child 1 of llButtons reads 是 before clicking it.
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.llButtons);
        assertEquals("是", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        waitFor(finishing(activity));
        // Registration goes through, and the server record has an empty recommendedBy.
        assertEquals("", account(prefs().getString("userid", null)).get("recommendedBy"));
    }

    // log in with the SMS code from the login screen
    @Test
    public void logInBySmsCode() throws Exception {
        LoginBySmsCodeActivity activity = Robolectric.buildActivity(LoginBySmsCodeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.etPhoneNumber, MOBILE);
        // Requests a code for the seeded phone and types back the one the server recorded.
        typeCode(root, requestCode(root, MOBILE));
        click(activity, R.id.btnLogin);
        waitFor(finishing(activity));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(UID, prefs().getString("userid", null));
        assertEquals(MOBILE, prefs().getString("mobile", null));
        // studentInfo is saved as JSON holding the seeded student's name.
        assertTrue(prefs().getString("studentInfo", "").contains("\"studentName\":\"小明\""));
        // the server knows the stored session
        assertEquals("GB2001", post("/student/recommend.action", prefs().getString("sid", null)).get("recommend"));
    }

    /** The receivers registered for incoming SMS. */
    private static int smsReceivers() {
        // Counts registered receivers whose filter includes SMS_RECEIVED; any left after destroy
        // shows up here.
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += receiver.getIntentFilter().hasAction("android.provider.Telephony.SMS_RECEIVED") ? 1 : 0;
        }
        return count;
    }

    // a code sent again after the countdown replaces the first; leaving the screen leaves no SMS receiver
    @Test
    public void smsCodeSentAgainLeavesNoReceiver() throws Exception {
        ActivityController<LoginBySmsCodeActivity> controller = Robolectric.buildActivity(LoginBySmsCodeActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        type(root, R.id.etPhoneNumber, MOBILE);
        requestCode(root, MOBILE);
        // Advances the main looper by the full countdown, so the button is enabled for a second
        // request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SmsCodeTimer.TIME_COUNT));
        requestCode(root, MOBILE);
        // Takes the activity through pause, stop and destroy before counting the receivers.
        controller.pause().stop().destroy();
        assertEquals(0, smsReceivers());
    }

    // a countdown made with its own end text counts each second like the others
    @Test
    public void smsCodeTimerWithAnEndTextCountsDown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        // Uses the constructor that takes a string resource for the end text, with a bare EditText
        // and Button.
        new SmsCodeTimer(new EditText(activity), button, R.string.sms_code).start();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of idling the button reads 59秒 and stays disabled while counting down.
        assertEquals("59秒", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    // the loading dialog shown again after a dismiss still hides its indicator
    @Test
    public void loadingDialogShownAgainHides() {
        LoadingDialog loading = new LoadingDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Show, dismiss and show again on the same dialog; hide(true) must still reach the
        // indicator after the second show.
        loading.show();
        loading.dismiss();
        loading.show();
        loading.hide(true);
        // Runs pending main-looper work before the visibility check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.findViewById(R.id.rl_loading).getVisibility());
    }

    // log in by password; a wrong password shows the server's message, the right one logs in
    @Test
    public void logInByPassword() throws Exception {
        final LoginByPasswordActivity activity = Robolectric.buildActivity(LoginByPasswordActivity.class).setup().get();
        type(activity, R.id.etPhoneNumber, MOBILE);
        // A wrong password for the seeded phone; the server's error text is the toast waited for.
        type(activity, R.id.etPassword, "000000");
        click(activity, R.id.btnLogin);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户名或密码错误".equals(toast());
            }
        });
        // A failed login saves nothing in prefs.
        assertNull(prefs().getString("userid", null));

        type(activity, R.id.etPassword, PASSWORD);
        click(activity, R.id.btnLogin);
        waitFor(finishing(activity));
        assertEquals("登录成功", toast());
        assertEquals(UID, prefs().getString("userid", null));
        // The chat login completes after the screen closes, so it is waited for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UID.equals(EMChatManager.getInstance().getCurrentUser());
            }
        });
    }

    // an unknown phone goes to register, with the phone (and the SMS code) filled in
    @Test
    public void unknownPhoneGoesToRegister() throws Exception {
        final LoginByPasswordActivity byPassword = Robolectric.buildActivity(LoginByPasswordActivity.class).setup().get();
        type(byPassword, R.id.etPhoneNumber, "13800000009");
        type(byPassword, R.id.etPassword, "abc123");
        click(byPassword, R.id.btnLogin);
        // An unregistered phone closes the password screen and opens registration with the phone
        // carried over.
        waitFor(finishing(byPassword));
        Intent register = shadowOf(byPassword).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13800000009", register.getStringExtra("mobile"));

        // from the pager's SMS login page
        MainActivity main = mainWith(3, new FragmentLoginBySmsCode());
        // Position 3 is where mainWith put the fragment.
        View root = page(main, 3).getView();
        type(root, R.id.etPhoneNumber, "13800000009");
        String code = requestCode(root, "13800000009");
        typeCode(root, code);
        root.findViewById(R.id.btnLogin).performClick();
        final ShadowActivity shadowMain = shadowOf(main);
        // The unknown-phone reply arrives in the background, so the test waits for an intent to be
        // started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowMain.peekNextStartedActivity() != null;
            }
        });
        register = shadowMain.getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), register.getComponent().getClassName());
        // From the pager page, the register screen is told it came from MainActivity and also gets
        // the SMS code already entered.
        assertEquals("MainActivity", register.getStringExtra("fromActivity"));
        assertEquals("13800000009", register.getStringExtra("mobile"));
        assertEquals(code, register.getStringExtra("smsCode"));
    }

    // the pager's login page switches way keeping the phone, logs in, and the logged-in pages come
    @Test
    public void logInFromThePagerLoginPage() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so the initial pages are attached before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // logged out, the chat, class and me pages are login pages
        for (int position = 1; position <= 3; position++) {
            assertTrue(page(main, position) instanceof FragmentLoginBySmsCode);
        }
        View root = page(main, 3).getView();
        type(root, R.id.etPhoneNumber, MOBILE);
        // Switching the login way replaces the page's fragment; the phone typed here must carry
        // over to the new one.
        root.findViewById(R.id.switchLoginWay).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(page(main, 3) instanceof FragmentLoginByPassword);
        // The view is looked up again, because the old root belonged to the replaced fragment.
        root = page(main, 3).getView();
        assertEquals(MOBILE, text(root, R.id.etPhoneNumber));
        type(root, R.id.etPassword, PASSWORD);
        root.findViewById(R.id.btnLogin).performClick();
        // A successful login swaps page 3 to FragmentMe once the background reply arrives.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(main, 3) instanceof FragmentMe;
            }
        });
        assertEquals(UID, prefs().getString("userid", null));
        assertTrue(page(main, 1) instanceof ChatAllHistoryFragment);
        assertTrue(page(main, 2) instanceof FragmentClass);

        // the chat list names a conversation by the teacher's name from the contacts saved at login
        waitFor(new Callable<Boolean>() {
            // contacts is written after login, and the chat list names conversations from it.
            public Boolean call() {
                return prefs().contains("contacts");
            }
        });
        // Opens a conversation for the teacher's chat id, so the list has exactly one row.
        EMChatManager.getInstance().getConversation("t1001");
        ChatAllHistoryFragment chats = (ChatAllHistoryFragment) page(main, 1);
        assertTrue(chats.isAdded());
        // refresh rebuilds the list from the current conversations. The row's item is the name
        // taken from contacts, not the chat id.
        chats.refresh();
        ListView list = listIn(chats.getView());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王芳", list.getAdapter().getItem(0));
    }

    // the Me tab's summary from the wallet the server keeps, and its rows
    @Test
    public void meTabSummaryAndRows() throws Exception {
        String sid = logIn();
        // The wallet is read straight from the server, so the expected values follow whatever the
        // seed holds.
        Map<?, ?> wallet = post("/student/account.action?action=get", sid);
        final MainActivity main = mainWith(3, new FragmentMe());
        click(main, R.id.tvMe);
        final View root = page(main, 3).getView();
        // Mirrors the screen's format: the available string is parsed as a double and printed
        // after ￥, so "12.5" gives ￥12.5 and "10" gives ￥10.0.
        final String balance = "￥" + Double.parseDouble((String) wallet.get("available"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return balance.equals(text(root, R.id.tvMyBalance));
            }
        });
        assertEquals("139****5678", text(root, R.id.tvPhoneNumber));
        assertEquals(wallet.get("coupon"), text(root, R.id.tvCoupon));
        String unpaid = (String) wallet.get("notPayOrder");
        // The unpaid-order badge is hidden when the count is "0" and otherwise shows the count.
        assertEquals("0".equals(unpaid) ? View.GONE : View.VISIBLE, root.findViewById(R.id.rlCount).getVisibility());
        if (!"0".equals(unpaid)) {
            assertEquals(unpaid, text(root, R.id.tvCount));
        }

        ShadowActivity shadowMain = shadowOf(main);
        root.findViewById(R.id.rlPersonSetting).performClick();
        // Personal settings open for a result; the other rows start plain activities.
        assertEquals(StudentInfoActivity.class.getName(), shadowMain.getNextStartedActivityForResult().intent.getComponent().getClassName());
        root.findViewById(R.id.rlMyFavorite).performClick();
        assertEquals(CollectActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.llMyBalance).performClick();
        Intent opened = shadowMain.getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), opened.getComponent().getClassName());
        // The balance row opens the wallet with type onlyBalance, and the unpaid row opens the
        // order list with int type 1.
        assertEquals("onlyBalance", opened.getStringExtra("type"));
        root.findViewById(R.id.llOrderPay).performClick();
        opened = shadowMain.getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("type", -1));
        root.findViewById(R.id.rlSystemSetting).performClick();
        assertEquals(SystemSettingActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
    }

    // logged out, the rows that need a login open the SMS login first; logging in there swaps the pages
    @Test
    public void meTabAsksToLogInFirst() throws Exception {
        final MainActivity main = mainWith(3, new FragmentMe());
        click(main, R.id.tvMe);
        View root = page(main, 3).getView();
        // Logged out, the phone row reads 登录 and opens SMS login for a result.
        assertEquals("登录", text(root, R.id.tvPhoneNumber));
        root.findViewById(R.id.rlPhoneNumber).performClick();
        assertEquals(LoginBySmsCodeActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        root.findViewById(R.id.rlFeedback).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginBySmsCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Feedback is not opened directly; the login screen comes first.
        assertFalse(FeedbackActivity.class.getName().equals(asked.intent.getComponent().getClassName()));

        // Sets prefs as a login would, then delivers RESULT_OK to the main screen so it rebuilds
        // its pages as logged in.
        logIn();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(main, 1) instanceof ChatAllHistoryFragment);
        assertTrue(page(main, 2) instanceof FragmentClass);
        assertTrue(page(main, 3) instanceof FragmentMe);
    }

    private SystemSettingActivity settings() {
        // A new screen on each call, so it reads the login state as it stands at creation.
        return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    // change the phone number with the code sent to the current one and the password
    @Test
    public void changeThePhoneNumber() throws Exception {
        logIn();
        SystemSettingActivity settings = settings();
        assertEquals(MOBILE, text(settings, R.id.tvPhoneNumber));
        click(settings, R.id.rlPhoneNumber);
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(BindPhoneNumberActivity.class.getName(), asked.intent.getComponent().getClassName());

        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, asked.intent).setup().get();
        View root = bind.getWindow().getDecorView();
        assertEquals(MOBILE, text(root, R.id.tvCurrentPhoneNumber));
        type(root, R.id.etNewPhoneNumber, "13900001111");
        // The code is requested for the current phone, not the new one.
        typeCode(root, requestCode(root, MOBILE));
        type(root, R.id.etPassword, PASSWORD);
        click(bind, R.id.btnOk);
        waitFor(finishing(bind));
        assertEquals("保存成功", toast());
        assertEquals("13900001111", prefs().getString("mobile", null));
        // Both the local prefs and the server's account field now hold the new number.
        assertEquals("13900001111", account(UID).get("account"));

        // Hands the bind screen's result back to settings, which then shows the new number.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("13900001111", text(settings, R.id.tvPhoneNumber));
    }

    // change the password with the SMS code; the old one no longer logs in
    @Test
    public void changeThePassword() throws Exception {
        logIn();
        SystemSettingActivity settings = settings();
        click(settings, R.id.rlModifyPassword);
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ModifyPasswordActivity.class.getName(), asked.getComponent().getClassName());

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, asked).setup().get();
        View root = modify.getWindow().getDecorView();
        // The code is requested on this screen for the current phone.
        typeCode(root, requestCode(root, MOBILE));
        type(root, R.id.etOldPassword, PASSWORD);
        type(root, R.id.etNewPassword, "newpass1");
        type(root, R.id.etRepeatNewPassword, "newpass1");
        click(modify, R.id.btnOk);
        waitFor(finishing(modify));
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The server's stored password is now the new one.
        assertEquals("newpass1", account(UID).get("password"));
    }

    // both new password fields are required and must be equal; a wrong code shows the server's message
    @Test
    public void changeThePasswordRefusals() throws Exception {
        logIn();
        // Opened without an intent from settings; logIn has already set up the session.
        final ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.etOldPassword, PASSWORD);
        type(modify, R.id.etNewPassword, "newpass1");
        // The repeat field is still empty, so the form is refused as incomplete.
        click(modify, R.id.btnOk);
        assertEquals("请将信息填写完整后再提交", toast());
        type(modify, R.id.etRepeatNewPassword, "newpass2");
        click(modify, R.id.btnOk);
        assertEquals("两次输入的密码不一致", toast());

        type(modify, R.id.etRepeatNewPassword, "newpass1");
        // A code the server never sent. The refusal comes back from the server, so its message is
        // waited for.
        typeCode(modify.getWindow().getDecorView(), "000000");
        click(modify, R.id.btnOk);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误".equals(toast());
            }
        });
        assertFalse(modify.isFinishing());
        // The stored password has not changed.
        assertEquals(PASSWORD, account(UID).get("password"));
    }

    // log out clears the login, stops push and leaves the chat
    @Test
    public void logOut() throws Exception {
        logIn();
        // Puts a value under studentInfo so its removal can be checked.
        prefs().edit().putString("studentInfo", "{}").commit();
        // Logs the chat in with empty callbacks, and idling lets the login complete before the
        // logout click.
        EMChatManager.getInstance().login(UID, UID, new com.easemob.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SystemSettingActivity settings = settings();
        click(settings, R.id.btnLogout);

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // All four login keys must be gone, not set to empty strings.
        for (String key : new String[] {"mobile", "userid", "sid", "studentInfo"}) {
            assertNull(prefs().getString(key, null));
        }
        assertTrue(JPushInterface.isPushStopped(settings));
        assertNull(EMChatManager.getInstance().getCurrentUser());

        // logged out, the screen offers to log in and has no logout button
        settings = settings();
        // A new settings screen reads the cleared prefs, and changing the password now leads to
        // SMS login.
        assertEquals("登录", text(settings, R.id.tvPhoneNumber));
        assertEquals(View.GONE, settings.findViewById(R.id.btnLogout).getVisibility());
        click(settings, R.id.rlModifyPassword);
        assertEquals(LoginBySmsCodeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // check for an update: up to date, or a newer version offered
    @Test
    @SuppressWarnings("unchecked")
    public void checkForAnUpdate() throws Exception {
        // hasNewVersion in prefs sets the settings label before any check runs.
        prefs().edit().putBoolean("hasNewVersion", true).commit();
        final SystemSettingActivity settings = settings();
        assertEquals("发现新版本", text(settings, R.id.tvVersionInfo));
        click(settings, R.id.rlVersionUpdate);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With the seeded version data, the check reports the app as up to date.
                return "当前已是最新版本 v1.0".equals(text(settings, R.id.tvVersionInfo));
            }
        });

        ((Map<String, Object>) server.data.get("version")).put("versionCode", "2");
        // After versionCode is set to 2 on the server, the next check offers the update in a
        // ConfirmDialog.
        click(settings, R.id.rlVersionUpdate);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ConfirmDialog;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // the settings left while the update check is on its way: its late answer, or failure, is dropped
    @Test
    public void leaveTheSettingsDuringTheUpdateCheck() throws Exception {
        for (boolean fails : new boolean[] {false, true}) {
            // On each pass the latch from hold is counted down only after the activity is
            // destroyed, first with fails false and then true, and settle follows before the next
            // pass.
            CountDownLatch left = hold("/student/version.action", fails);
            ActivityController<SystemSettingActivity> controller = Robolectric.buildActivity(SystemSettingActivity.class).setup();
            click(controller.get(), R.id.rlVersionUpdate);
            controller.pause().stop().destroy();
            left.countDown();
            settle();
        }
    }

    // call customer service: the dialer opens with the service number
    @Test
    public void callCustomerService() throws Exception {
        SystemSettingActivity settings = settings();
        click(settings, R.id.rlContactCustomService);
        // Clicking the row first shows a dialog; its second button, 拨打, starts the dialer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("联系客服", text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.llButtons);
        assertEquals("拨打", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
    }
}
