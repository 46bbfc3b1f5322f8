// Stand-in for the chat SDK's conversation screen: a plain screen naming the visitor; no chat
// server is reached.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.kommunicate.users.KMUser;

public final class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Support chat: " + KMUser.visitorId(this));
        setContentView(view);
    }
}
