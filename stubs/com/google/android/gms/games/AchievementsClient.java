// Stand-in for Play Games' AchievementsClient: unlocks and step counts per player, in memory.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Player id -> ids of the achievements unlocked. */
    public static final Map<String, Set<String>> UNLOCKED = new HashMap<>();
    /** Player id -> (achievement id -> steps done). */
    public static final Map<String, Map<String, Integer>> STEPS = new HashMap<>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount a) { account = a; }

    public Task<Void> unlockImmediate(String id) {
        String p = Games.player(account);
        if (p != null) UNLOCKED.computeIfAbsent(p, k -> new LinkedHashSet<>()).add(id);
        return Games.done(p, null);
    }

    /** Steps never go down, as in Play Games; answers whether the count rose. */
    public Task<Boolean> setStepsImmediate(String id, int steps) {
        String p = Games.player(account);
        boolean rose = false;
        if (p != null) {
            Map<String, Integer> m = STEPS.computeIfAbsent(p, k -> new HashMap<>());
            rose = steps > m.getOrDefault(id, 0);
            // Reaching the total never unlocks here, unlike Play Games, which unlocks it.
            if (rose) m.put(id, steps);
        }
        return Games.done(p, rose);
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.done(Games.player(account), new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
