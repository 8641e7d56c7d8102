/*
 * Plain stand-in for the Easemob demo's conversation list (a chat service, not rebuilt): it lists
 * the conversations that the chat stand-in holds, each by the teacher's name from the contacts the
 * app saved at login (prefs SYSTEM_INFORMATION "contacts": [{uid, tutorName, mobile}]), else by
 * the chat user.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatAllHistoryFragment extends Fragment {
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("消息");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, 48, 0, 48);
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Lists the conversations the chat stand-in holds now, sorted by name. */
    public void refresh() {
        List<String> names = new ArrayList<String>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Rows hold only a name, while the demo's list also shows the last message, its time
            // and the unread count.
            names.add(name(conversation.getUserName()));
        }
        Collections.sort(names);
        adapter.clear();
        adapter.addAll(names);
        emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String name(String userName) {
        String json = getActivity().getSharedPreferences("SYSTEM_INFORMATION", Context.MODE_PRIVATE).getString("contacts", null);
        if (json != null) {
            for (Object contact : new Gson().fromJson(json, List.class)) {
                Map<?, ?> map = (Map<?, ?>) contact;
                if (userName.equals(map.get("uid")) && map.get("tutorName") != null && !"".equals(map.get("tutorName"))) {
                    return (String) map.get("tutorName");
                }
            }
        }
        return userName;
    }
}
