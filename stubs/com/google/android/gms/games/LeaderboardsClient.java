// Stand-in for Play Games' LeaderboardsClient: one in-memory table, board id -> (player id -> score).
// Boards are set up as on the service: each keeps a player's better score, lower being better on the
// best-time and fewer-moves boards (ids ending in _best_time and _fewer_movements), higher on all others.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** Extra of the board-screen Intent naming the board; absent for the all-boards screen. */
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** Board id -> (player id -> score). */
    public static final Map<String, Map<String, Long>> SCORES = new LinkedHashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount a) { account = a; }

    public void submitScore(String id, long score) {
        String p = Games.player(account);
        boolean menor = id.endsWith("_best_time") || id.endsWith("_fewer_movements");
        if (p != null) SCORES.computeIfAbsent(id, k -> new LinkedHashMap<>())
                .merge(p, score, (viejo, nuevo) -> (menor ? nuevo < viejo : nuevo > viejo) ? nuevo : viejo);
    }

    private static LeaderboardScore entry(String player, Long score) {
        return score == null ? null : new LeaderboardScore(() -> player, score);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String id, int span, int collection,
            int maxResults, boolean forceReload) {
        String p = Games.player(account);
        List<LeaderboardScore> list = new ArrayList<>();
        Map<String, Long> board = SCORES.getOrDefault(id, new LinkedHashMap<>());
        // Player first, then others in insertion order, unranked; Play Games centers the list on
        // the player's rank.
        if (board.containsKey(p)) list.add(entry(p, board.get(p)));
        for (Map.Entry<String, Long> e : board.entrySet())
            if (!e.getKey().equals(p)) list.add(entry(e.getKey(), e.getValue()));
        list = list.subList(0, Math.max(0, Math.min(maxResults, list.size())));
        return Games.done(p, new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(list))));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int span, int collection) {
        String p = Games.player(account);
        Map<String, Long> board = SCORES.get(id);
        return Games.done(p, new AnnotatedData<>(p == null || board == null ? null : entry(p, board.get(p))));
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        return Games.done(Games.player(account), new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.done(Games.player(account), new Intent(ACTION_SHOW_LEADERBOARD));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) { this.scores = scores; }

        public LeaderboardScoreBuffer getScores() { return scores; }

        public void release() { scores.release(); }
    }
}
