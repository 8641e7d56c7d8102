/*
 * Plain stand-in for the Easemob demo's chat screen (a chat service, not rebuilt): opened with the
 * extra "userId", it begins (or takes up) the conversation with that chat user in the chat
 * stand-in and shows whom it is with.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        EMChatManager.getInstance().getConversation(userId);
        TextView title = new TextView(this);
        title.setText("与 " + userId + " 聊天");
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, 24, 0, 24);
        // Only a title shows; the demo's screen has messages and an input bar.
        setContentView(title);
    }
}
