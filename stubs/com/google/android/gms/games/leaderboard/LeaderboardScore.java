// Stand-in for Play Games' LeaderboardScore: one player's score on a board.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player holder;
    private final long score;

    public LeaderboardScore(Player holder, long score) { this.holder = holder; this.score = score; }

    public long getRawScore() { return score; }

    public Player getScoreHolder() { return holder; }
}
