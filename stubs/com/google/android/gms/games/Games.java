// Stand-in for Play Games' Games: hands out clients bound to an account; calls need it still signed in.
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public final class Games {
    public static LeaderboardsClient getLeaderboardsClient(Context c, GoogleSignInAccount a) { return new LeaderboardsClient(a); }

    public static AchievementsClient getAchievementsClient(Context c, GoogleSignInAccount a) { return new AchievementsClient(a); }

    public static GamesClient getGamesClient(Context c, GoogleSignInAccount a) { return new GamesClient(); }

    public static PlayersClient getPlayersClient(Context c, GoogleSignInAccount a) { return new PlayersClient(a); }

    /** Player id of the account, or null when it is not the signed-in one. */
    static String player(GoogleSignInAccount a) {
        return a != null && a == GoogleSignIn.getLastSignedInAccount(null) ? a.getId() : null;
    }

    static <T> Task<T> done(String player, T result) {
        // Plain Exception, unlike Play services' ApiException.
        return new Task<>(result, player == null ? new Exception("4: SIGN_IN_REQUIRED") : null);
    }
}
