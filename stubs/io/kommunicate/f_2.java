// Stand-in for the chat SDK's entry point under the obfuscated name the sources use: a visitor
// is registered locally, and the conversation is the plain ConversationActivity.
package io.kommunicate;

import android.content.Context;
import android.content.Intent;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;

import io.kommunicate.users.KMUser;

import java.util.UUID;

public final class f_2 {
    static String appId;

    private f_2() {
    }

    /** init */
    public static void f(Context context, String appId) {
        f_2.appId = appId;
    }

    /** loginAsVisitor */
    public static void l(Context context, io.kommunicate.i.a callback) {
        if (appId == null) {
            callback.a(null, new IllegalStateException("chat is not initialised"));
            return;
        }
        String visitorId = UUID.randomUUID().toString();
        KMUser.register(context, visitorId);
        callback.b(new RegistrationResponse(visitorId), context);
    }

    /** openConversation */
    public static void o(Context context, Object callback) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
