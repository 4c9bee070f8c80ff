package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' achievements client: an Intent for the achievements screen, and unlock
 * and increment calls that succeed for a non-empty id and fail with an ApiException for an empty one.
 */
public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public Task<Void> unlockImmediate(String id) {
        if (TextUtils.isEmpty(id)) {
            return emptyId();
        }
        Log.i("PlayGames", "unlock " + id);
        return Tasks.forResult(null);
    }

    /** Answers false: the stand-in knows no step counts, so no increment unlocks. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (TextUtils.isEmpty(id)) {
            return emptyId();
        }
        Log.i("PlayGames", "increment " + id + " by " + numSteps);
        return Tasks.forResult(false);
    }

    private static <T> Task<T> emptyId() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "empty achievement id")));
    }
}
