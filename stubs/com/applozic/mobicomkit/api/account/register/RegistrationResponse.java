// Stand-in for the chat SDK's registration response (not served by a registry).
package com.applozic.mobicomkit.api.account.register;

public final class RegistrationResponse {
    private final String userId;

    public RegistrationResponse(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
