package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games Services v2: hands out the stand-in clients. */
public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
