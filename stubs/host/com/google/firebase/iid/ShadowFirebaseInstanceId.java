package com.google.firebase.iid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for what Play services on a device answer to FirebaseInstanceId: Robolectric starts no
 * Firebase. The token is null, as before registration finishes, unless a run sets one.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static String token;

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        // Each call gives a new instance, unlike Firebase, which returns the one instance of the
        // default app.
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected String getToken() {
        return token;
    }
}
