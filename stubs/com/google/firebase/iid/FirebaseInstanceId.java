// Stand-in for Firebase Instance ID (not served by a registry): a random id made once per process.
package com.google.firebase.iid;

import c.e.b.b.h.i_2;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    /** getInstance */
    public static FirebaseInstanceId i() {
        return INSTANCE;
    }

    /** getInstanceId */
    public i_2<String> j() {
        return i_2.succeeded(id);
    }
}
