/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of firebase-perf, which
 * is not served. Only the member the app calls; it hands the connection back without measuring.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Like the library, takes and returns Object; the caller casts to its connection type. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
