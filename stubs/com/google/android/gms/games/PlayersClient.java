// Stand-in for Play Games' PlayersClient: answers the signed-in account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount a) { account = a; }

    public Task<Player> getCurrentPlayer() {
        String p = Games.player(account);
        return Games.done(p, (Player) () -> p);
    }
}
