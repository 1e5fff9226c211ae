// Stand-in for Play Games' LeaderboardScoreBuffer: the loaded entries of a board; empty once released.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) { this.scores = new ArrayList<>(scores); }

    public int getCount() { return scores.size(); }

    public LeaderboardScore get(int i) { return scores.get(i); }

    public void release() { scores.clear(); }
}
