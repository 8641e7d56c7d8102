package com.galbebex.mobile;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.widget.Sidebar;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.me.SystemSettingActivity;
import com.galbebex.mobile.activity.message.ContactListActivity;
import com.galbebex.mobile.activity.message.MessageDetailActivity;
import com.galbebex.mobile.fragment.main.FragmentMsg;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTestCase {
    // the seeded student 2001 (account.json); his teachers 1001 王芳, 1002 李强, 1003 张敏
    private static final String UID = "2001";

    /** The chat stand-in keeps its state in statics: each test starts logged out of it. */
    @Before
    @After
    public void leaveTheChat() {
        EMChatManager.getInstance().logout();
    }

    /** Logged in as the seeded student, in the app and in the chat, as a login leaves them. */
    private void logIn() {
        prefs().edit().putString("userid", UID).putString("sid", server.login(UID)).putString("mobile", "13912345678").commit();
        EMChatManager.getInstance().login(UID, UID, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        idle();
    }

    private static int badge(MainActivity main) {
        return main.findViewById(R.id.ivMsgCount).getVisibility();
    }

    // the message tab shows a mark while a chat message is unread; logging out clears it
    @Test
    public void unreadChatMarksTheMessageTabUntilLogout() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.GONE, badge(main));

        // a teacher writes while the app is in the background; back on the main screen the mark shows
        controller.pause().stop();
        EMChatManager.getInstance().getConversation("t1001").receiveMessage();
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, badge(main));

        // 我的 -> 系统设置 -> 退出登录
        main.findViewById(R.id.tvMe).performClick();
        idle();
        main.getPagerAdapter().getItem(3).getView().findViewById(R.id.rlSystemSetting).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class, asked.intent).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertEquals(View.GONE, badge(main));
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // the message list comes from /message.action, newest first; a tap shows the message's detail
    @Test
    public void messagesListAndOpenTheirDetail() throws Exception {
        logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentMsg fragment = new FragmentMsg();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // shown as a pager shows its page
        fragment.setUserVisibleHint(true);
        final ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lvMsg)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        // after the header row, the newest 10 of the student's 11 messages
        assertEquals(10, rows(list));
        View row = list.getChildAt(1);
        assertEquals("系统消息", text(row, R.id.tvMsgTitle));
        assertEquals("2015-06-12 17:45", text(row, R.id.tvSendTime));
        assertEquals("未读", text(row, R.id.tvIsRead));

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        assertEquals("取消预约", text(detail, R.id.tvMsgTitle));
        assertEquals("张敏", text(detail, R.id.tvSenderName));
        assertEquals("2015-06-11 08:30", text(detail, R.id.tvSendTime));
        assertEquals("张敏老师 6 月 15 日 15:00 的课已取消。", text(detail, R.id.tvMsgContent));
    }

    /** The message list in a host of its own, shown as a pager shows its page: its first page is asked for. */
    private static FragmentMsg messages(ActivityController<FragmentActivity> host) {
        FragmentMsg fragment = new FragmentMsg();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    // the messages (first page, pull-down, pull-up) and the contacts, left before their answers come: the answers are dropped
    @Test
    public void screensLeftMidRequestDropTheLateAnswers() throws Exception {
        logIn();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        messages(host);
        host.pause().stop().destroy();
        settle();

        for (int pull = 0; pull < 2; pull++) {
            host = Robolectric.buildActivity(FragmentActivity.class).setup();
            final PullToRefreshListView lvMsg = (PullToRefreshListView) messages(host).getView().findViewById(R.id.lvMsg);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(lvMsg.getRefreshableView()) == 10;
                }
            });
            if (pull == 0) {
                pullDown(lvMsg);
            } else {
                pullUp(lvMsg);
            }
            host.pause().stop().destroy();
            settle();
        }

        // the contacts ask in onCreate: their answer, or failure, comes only after the screen is left
        for (boolean fails : new boolean[] {false, true}) {
            CountDownLatch answer = hold("/student/contacts.action", fails);
            Robolectric.buildActivity(ContactListActivity.class).setup().pause().stop().destroy();
            answer.countDown();
            settle();
        }
    }

    // searching the contacts before they have come (here: refused) does nothing
    @Test
    public void searchingContactsBeforeTheyComeDoesNothing() throws Exception {
        logIn();
        server.on("/student/contacts.action", BUSY);
        final ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "系统繁忙".equals(text(contacts, R.id.tvHint));
            }
        });
        EditText etSearch = (EditText) contacts.findViewById(R.id.etSearch);
        etSearch.setText("王");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.nodataView).getVisibility());
    }

    /** A finger put down on the side bar at the letter's place. */
    private static void touchLetter(Sidebar sidebar, int letterIndex) {
        long t = SystemClock.uptimeMillis();
        float y = sidebar.getHeight() * (letterIndex + 0.5f) / 27;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, y, 0));
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, sidebar.getWidth() / 2f, y, 0));
        idle();
    }

    // my teachers sorted by the pinyin of their names, grouped by letter; the side bar goes to a letter; a tap opens the chat
    @Test
    @SuppressWarnings("unchecked")
    public void contactsSortedByPinyinWithTheSidebar() throws Exception {
        logIn();
        // a fourth teacher, 1004 刘洋, who shares 李强's letter
        ((List<Object>) ((Map<String, Object>) server.data.get("studentTeachers")).get(UID)).add("1004");
        final ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.lvTeachers);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == 4;
            }
        });
        String[] names = { "李强", "刘洋", "王芳", "张敏" };
        String[] headers = { "L", null, "W", "Z" };
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], text(row, R.id.tvName));
            if (headers[i] == null) {
                assertEquals(View.GONE, row.findViewById(R.id.tvHeader).getVisibility());
            } else {
                assertEquals(headers[i], text(row, R.id.tvHeader));
            }
        }

        Sidebar sidebar = (Sidebar) contacts.findViewById(R.id.sidebar);
        touchLetter(sidebar, 'Z' - 'A');
        assertEquals(3, list.getSelectedItemPosition());
        touchLetter(sidebar, 'W' - 'A');
        assertEquals(2, list.getSelectedItemPosition());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t1004", chat.getStringExtra("userId"));

        // searching by name leaves one row, and its tap opens that teacher's chat
        EditText etSearch = (EditText) contacts.findViewById(R.id.etSearch);
        etSearch.setText("王");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("t1001", shadowOf(contacts).getNextStartedActivity().getStringExtra("userId"));
    }
}
