package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stubs.StubData;

/**
 * Stand-in for Play Games' sign-in client: signIn signs the player in, and isAuthenticated answers
 * whether a signIn succeeded in this process. With playgames.service=unavailable both fail with a
 * network error.
 */
public class GamesSignInClient {
    private static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        if (unavailable()) {
            return networkError();
        }
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        if (unavailable()) {
            return networkError();
        }
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    private static boolean unavailable() {
        return "unavailable".equals(StubData.get("playgames.service"));
    }

    private static Task<AuthenticationResult> networkError() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "network error")));
    }
}
