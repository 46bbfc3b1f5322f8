// Stand-in for the chat SDK's login callback under the obfuscated name the sources use.
package io.kommunicate.i;

import android.content.Context;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public interface a {
    /** onFailure */
    void a(RegistrationResponse response, Exception exception);

    /** onSuccess */
    void b(RegistrationResponse response, Context context);
}
