/*
 * Shows a full-screen welcome image, checks the server for a newer app version when a network is
 * available, and after a fixed delay opens the guidance, city-picking or main screen. onCreate
 * registers a push-message receiver, then init wires the update callbacks and loads the background
 * bitmap, then operation posts the version request. The update callbacks and the error branches
 * call gotoNextPage, which posts a delayed message to WelcomeHandler. That handler starts the
 * chosen screen and finishes this one. onDestroy undoes the setup: it recycles the bitmap,
 * unregisters the receiver and removes any pending navigation message.
 */
package com.galbebex.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.GetCityActivity;
import com.galbebex.mobile.model.UpdateInfoParser;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.JpushUtil;
import com.galbebex.mobile.tools.VersionUtil;
import com.galbebex.mobile.tools.XUtil;

import java.lang.ref.WeakReference;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends InstrumentedActivity {

    /**
     * Filled by ViewUtils.inject in onCreate, so it is null before that call and is set back to
     * null in onDestroy.
     */
    @ViewInject(R.id.activity_welcome_welcomeImage)
    private ImageView welcomeImage;
    /**
     * Set by the BaseUtil callback in init and kept only so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    private final String pageName = "WelcomeActivity";
    /**
     * Message codes for WelcomeHandler. handleMessage switches on the literals 1 and 2, so these
     * values must stay in step with those cases.
     */
    private int GUIDANCE_PAGE = 1;
    private int MAIN_PAGE = 2;
    /**
     * Milliseconds the welcome image stays up before the next screen is started.
     */
    private int DELAY_TIME = 2000;
    /**
     * Codes posted to versionUtil.appUpdHandler: 0 when no update is needed, 1 when the server has
     * a newer version code.
     */
    private int UPDATE_NONEED = 0;
    private int UPDATE_CLIENT = 1;
    private String UPD_TAG = "AppUpd";

    private BaseUtil baseUtil = new BaseUtil();
    /**
     * Built with this activity at construction and set to null in onDestroy. init, operation and
     * gotoNextPage recreate it if it is null.
     */
    private VersionUtil versionUtil = new VersionUtil(this);
    private XUtil xUtil = new XUtil();

    /**
     * Delivers the delayed navigation message. It holds this activity only weakly.
     */
    private WelcomeHandler welcomeHandler = new WelcomeHandler(this);

    // for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    // 自定义广播接收消息。。。
    private final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private final String KEY_TITLE = "title";
    /**
     * Intent extra keys read by MessageReceiver.
     */
    private final String KEY_MESSAGE = "message";
    private final String KEY_EXTRAS = "extras";

    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must run before init, because init passes welcomeImage to BaseUtil.
        ViewUtils.inject(this);

        // Registered here and unregistered in onDestroy. unregisterReceiver throws for a receiver
        // that was never registered, so these two calls must stay paired.
        registerMessageReceiver();  // used for receive msg
        init();
        operation();
    }

    /**
     * Step1.初始化界面和变量
     *
     * @return void
     */
    public void init() {
        if (versionUtil == null) {
            versionUtil = new VersionUtil(this);
        }

        // 设置回调方法
        versionUtil.setCallback(new VersionUtil.AppUpdCallback() {
            @Override
            public void dialogOk() {
                versionUtil.downLoadApk();
            }

            @Override
            public void dialogCancel() {
                gotoNextPage();
            }

            @Override
            public void noNeedUpdate() {
                gotoNextPage();
            }

            @Override
            public void canNotGetAppInfo() {
                gotoNextPage();
            }

            @Override
            public void noMountedSdcard() {
                gotoNextPage();
            }

            @Override
            public void downLoadError() {
                gotoNextPage();
            }
        });

        // Decodes welcome_bg with RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
        // The decoded bitmap comes back through the callback.
        baseUtil.setImageView(this, welcomeImage, R.drawable.welcome_bg, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
            @Override
            public void getBitmap(Bitmap lbitmap) {
                bitmap = lbitmap;
            }
        });
    }


    /**
     * Step2.业务、数据操作
     * 检查版本更新，背景图停留2秒进入下一页
     *
     * @return void
     */
    public void operation() {
        if (versionUtil == null) {
            versionUtil = new VersionUtil(this);
        }

        // Without a connection the version check is skipped and navigation is scheduled at once.
        if (JpushUtil.isConnected(this)) {  //网络检测
            try {

                // The response body is JSON text that UpdateInfoParser turns into the update info.
                xUtil.sendRequestByPostSilence(this, XUtil.setMethod("/version.action"), null, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        // versionUtil is nulled in onDestroy, so a response arriving after that
                        // returns here.
                        if (versionUtil == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        String jsonData = (String) responseInfo.result;

                        try {
                            // Stored on versionUtil so VersionUtil can use the parsed info later,
                            // for example when downloading.
                            versionUtil.info = UpdateInfoParser.getUpdateInfo(jsonData);

                            // A response the parser can't turn into update info counts as no
                            // update.
                            if (versionUtil.info == null) {
                                Message msg = new Message();
                                msg.what = UPDATE_NONEED;

                                if (versionUtil.appUpdHandler != null) {
                                    versionUtil.appUpdHandler.sendMessage(msg);
                                    // The reference is cleared after one send, so a later response
                                    // cannot post through it again.
                                    versionUtil.appUpdHandler = null;
                                }

                            } else {
                                baseUtil.setStringSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION", "versionName", versionUtil.info.getVersionName());

                                // Example: server code 12 against installed 11 gives UPDATE_CLIENT
                                // and hasNewVersion true. A server code of 11 or lower gives
                                // UPDATE_NONEED and false.
                                if (versionUtil.info.getVersionCode() > versionUtil.getVersionCode(WelcomeActivity.this)) {

                                    baseUtil.setBooleanSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION", "hasNewVersion", true);

                                    Message msg = new Message();
                                    msg.what = UPDATE_CLIENT;

                                    if (versionUtil.appUpdHandler != null) {
                                        versionUtil.appUpdHandler.sendMessage(msg);
                                        versionUtil.appUpdHandler = null;
                                    }

                                } else {
                                    baseUtil.setBooleanSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION", "hasNewVersion", false);
                                    Log.i(UPD_TAG, "无新版本无需升级");
                                    Message msg = new Message();
                                    msg.what = UPDATE_NONEED;

                                    if (versionUtil.appUpdHandler != null) {
                                        versionUtil.appUpdHandler.sendMessage(msg);
                                        versionUtil.appUpdHandler = null;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any parse or preference error still moves on to the next screen.
                            gotoNextPage();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (versionUtil == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        // A failed request is handled like "no update needed".
                        Message message = new Message();
                        message.what = UPDATE_NONEED;

                        if (versionUtil.appUpdHandler != null) {
                            versionUtil.appUpdHandler.sendMessage(message);
                            versionUtil.appUpdHandler = null;
                        }
                    }
                });

            } catch (Exception e) {
                // An exception thrown while sending the request also falls through to navigation.
                gotoNextPage();
            }
        } else {
            gotoNextPage();
        }
    }

    /**
     * 按程序的Version版本判断是否是第一次启动显示引导页面，是就跳转到APP介绍界面，不是就跳转到MainActivity
     *
     * @return void
     */
    private void gotoNextPage() {
        // 导航页面或进入下一页面入口
        if (baseUtil == null) {
            baseUtil = new BaseUtil();
        }
        if (versionUtil == null) {
            versionUtil = new VersionUtil(this);
        }
        if (welcomeHandler == null) {
            welcomeHandler = new WelcomeHandler(this);
        }

        // Defaults to 0 when nothing is stored yet, so a first launch never matches the installed
        // code.
        int lastVersionCode = baseUtil.getIntegerSharedPreferences(this, "SYSTEM_INFORMATION", "versionCode", 0);
        int currentVersionCode = versionUtil.getVersionCode(this);

        // Example: stored 0 and installed 5 shows guidance after 2000 ms and stores 5, so the next
        // launch with code 5 goes to the main path.
        if (currentVersionCode != lastVersionCode) {
            welcomeHandler.sendEmptyMessageDelayed(GUIDANCE_PAGE, DELAY_TIME);
            baseUtil.setIntegerSharedPreferences(this, "SYSTEM_INFORMATION", "versionCode", currentVersionCode);

        } else {
            welcomeHandler.sendEmptyMessageDelayed(MAIN_PAGE, DELAY_TIME);
        }
    }

    /**
     * An inner, non-static class, so besides the weak outer reference it reads the activity's
     * baseUtil field directly.
     */
    class WelcomeHandler extends Handler {
        private final WeakReference<WelcomeActivity> mOuter;

        public WelcomeHandler(WelcomeActivity view) {
            mOuter = new WeakReference<WelcomeActivity>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity outer = mOuter.get();
            // If the activity has already been collected, the message is dropped and no screen is
            // started.
            if (outer != null) {
                super.handleMessage(msg);
                Intent intent = new Intent();

                switch (msg.what) {
                    // Case values match GUIDANCE_PAGE and MAIN_PAGE.
                    case 1:
                        intent.setClass(outer, GuidanceActivity.class);
                        break;
                    case 2:
                        if (baseUtil == null) {
                            baseUtil = new BaseUtil();
                        }

                        // A null or empty stored city sends the user to GetCityActivity before
                        // MainActivity.
                        String lCity = baseUtil.getStringSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION", "city", null);

                        if (StringUtils.isEmpty(lCity)) {
                            intent.setClass(outer, GetCityActivity.class);
                        } else {
                            intent.setClass(outer, MainActivity.class);
                        }
                        break;
                }
                // The welcome screen finishes after starting the next one, so Back does not return
                // to it.
                outer.startActivity(intent);
                outer.finish();
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // A high priority places this receiver ahead of lower-priority ones for ordered broadcasts
        // of this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // 添加接收自定义消息filter
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // 注册观察者
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: message "hi" with empty extras shows "message : hi\n". The extras line is
            // added only when extras is non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!StringUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(String msg) {
        JpushUtil.showToast(msg, getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        // Sets the flag before the JPush and Umeng page tracking start.
        JPushInterface.onResume(this);
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog XUtil may still show.
        xUtil.dimissLoadingDialog();

        if (baseUtil != null) {
            // The bitmap is recycled through baseUtil before baseUtil itself is cleared.
            baseUtil.recycleBitmap(bitmap);
            baseUtil = null;
        }
        unregisterReceiver(mMessageReceiver);//移出监听器
        if (welcomeHandler != null) {
            // the next screen is not opened once the user has left this one
            welcomeHandler.removeCallbacksAndMessages(null);
            welcomeHandler = null;
        }
        UPD_TAG = null;
        welcomeImage = null;
        // A null versionUtil makes late HTTP callbacks return early.
        versionUtil = null;
        xUtil = null;
        welcomeHandler = null;
        System.gc();
        super.onDestroy();//调用父类回收
    }
}
