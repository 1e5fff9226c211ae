/*
 * Keeps an Android activity's game statistics in SharedPreferences and reconciles them with Google
 * Play Games leaderboards and achievements. There are three parallel sets of static totals:
 * unsuffixed, suffix 6 and suffix 7. Each total has a p-prefixed twin that holds local amounts not
 * yet submitted. guardrecords writes all of them under an empty prefix and under the current
 * player ID, and cargarecords reads them back. Once signed in, Connected starts a chain of 22
 * steps indexed by initcpu: a load fetches one leaderboard entry, its processResult method merges
 * it with the pending amount, submits, advances initcpu, calls actualizacpu and starts the next
 * load. Failures are retried within a shared budget, drop to the public collection for one error
 * code, or fall back to own-score loads and a one-shot timer.
 */
package com.selbeno.piramide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;




public class recordutils extends Activity {

    // Leaderboard collection used for player-centered loads; switched to public when friends data is unavailable
    static int collection=3;
    /**
     * Retry budget for a single step. Each load compares reintentos with it and retries while
     * reintentos is below it; the 26504 branches act only when reintentos equals it exactly. With
     * the value 3, a step's third failed attempt is its last.
     */
    public static int maxreint=3;

    /**
     * Starts at -1, meaning no own leaderboard value has been read in this pass. After the first
     * read it holds the initcpu step at which that read happened. Every process step resets a
     * total to its pending part only when leido is not -1. At the end of a pass, actualizacpu
     * treats -1, 0 and positive values differently.
     */
    static int leido=-1;
    /**
     * Unsuffixed record set. mejtmp and mejmov keep the lowest value seen and pertmp and permov
     * the highest. All four fall back to defrec2 (-1) when no stored value exists, and -1 is then
     * read as "no value" by the comparisons in the process steps.
     */
    static int mejtmp;
    static int mejmov;
    static int pertmp;
    static int permov;
    /**
     * p-prefixed twins hold local values still to be submitted. After each submission they go back
     * to defrec2. cargarecords defaults each one to the matching total when no pending key is
     * stored, so a first run treats the whole local record as unsent.
     */
    static int pmejtmp;
    static int pmejmov;
    static int ppertmp;
    static int ppermov;

    /**
     * Same layout for the 6 set. Its values go to the leaderboards whose resource names contain
     * 6_rows__6_cards.
     */
    static int mejtmp6;
    static int mejmov6;
    static int pertmp6;
    static int permov6;
    static int pmejtmp6;
    static int pmejmov6;
    static int ppertmp6;
    static int ppermov6;

    /**
     * Same layout for the 7 set. Its values go to the leaderboards whose resource names contain
     * 7_rows__7_cards.
     */
    static int mejtmp7;
    static int mejmov7;
    static int pertmp7;
    static int permov7;
    static int pmejtmp7;
    static int pmejmov7;
    static int ppertmp7;
    static int ppermov7;

    /**
     * Pending win and loss counts per set. The won and lost steps add the server count to them,
     * and they drop to 0 once submitted. They also feed pparcpu, pparcpu6 and pparcpu7 in
     * Connected.
     */
    static int ppargan;
    static int pparper;
    static int ppargan6;
    static int pparper6;
    static int ppargan7;
    static int pparper7;

    /**
     * Totals per set. After a read, a won or lost total is the server count plus the pending part.
     * At minrec, actualizacpu rebuilds npar, npar6 and npar7 as won plus lost.
     */
    static int parper7;
    static int pargan7;
    static int parper6;
    static int pargan6;
    static int parper;
    static int pargan;
    static int npar7;
    static int pnpar7;
    static int npar6;
    static int pnpar6;
    static int npar;
    static int pnpar;
    /**
     * Point totals are longs because getRawScore returns a long and submitScore takes one. totpto
     * is the merged total and ptotpto the unsent part.
     */
    static long totpto;
    static long ptotpto;
    /**
     * Step index of the sync chain. Values 0 to 21 select a leaderboard in recactl and recact, and
     * numrec (22) marks a finished pass. Each process method acts only while initcpu equals its
     * own step number, so results that arrive after the step has moved on change nothing.
     */
    static int initcpu=0;
    int initonl=0;
    /**
     * Server played counts seen in the played steps, 0 when none was read. At minrec, actualizacpu
     * subtracts them from won plus lost to get the pending played count of each set.
     */
    static int anpar=0;
    static int anpar6=0;
    static int anpar7=0;


    /**
     * Set once per pass in Connected from the pending counts of each set. A count step submits
     * only when the value for its set is above 0, so a player who brought no pending counts to the
     * connection gets none of those submissions in the count steps.
     */
    static long pparcpu;
    static long pparcpu6;
    static long pparcpu7;
    /**
     * Default for stored counts. The played, won, lost and points load failure handlers compare
     * totals with it to decide whether a step may go on with local data.
     */
    int defrec=0;
    /**
     * Default for stored times and moves, and the marker that pending times and moves return to
     * after submission. The achievement checks exclude it explicitly because -1 would pass every
     * "at most" threshold.
     */
    int defrec2=-1;
    /**
     * Games player ID, set to an empty string at the start of Connected until getCurrentPlayer
     * succeeds. It prefixes the second copy of stored keys and is compared with the holder of the
     * first centered leaderboard entry.
     */
    static String cplayer="";

    /**
     * Static, so one retry timer is shared by all instances. startRetryTimer creates one only
     * while this field is null, and both onPause and the task itself clear it.
     */
    static Timer timer2;
    /**
     * Task last scheduled on timer2; it is assigned in startRetryTimer but not read elsewhere in
     * this class.
     */
    MyTimerTask2 myTimerTask2;
    /**
     * Attempts spent on the current step. Connected, actualizacpu and the timer task reset it. The
     * centered load, the own-score load and the process method of a step all count against the
     * same value.
     */
    int reintentos;


    /**
     * Games sign-in options set in onCreate. Connected checks the account's permissions against
     * their scopes before asking for the current player.
     */
    GoogleSignInOptions signInOptions;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * True from Connected until onPause. onResume and the silent sign-in callback call Connected
     * only while it is false, which keeps a second chain from being started on a live connection.
     */
    boolean conectado = false;

    /**
     * Number of steps in a full pass. actualizacpu acts when initcpu reaches it, and recactl and
     * recact start nothing at that value.
     */
    static int numrec=22;
    /**
     * Step reached after the ten count and point steps (0 to 9). At this step actualizacpu
     * rebuilds the played counts and checks the count achievements.
     */
    static int minrec=10;

    /**
     * Saves the records twice: once under the empty prefix and, once a player ID is known, once
     * under that ID. The anonymous copy is what Connected and onStart read before the player
     * lookup completes.
     */
    public void guardrecords() {
        cguardrecords("");

        if (!cplayer.equals("")) {
            cguardrecords(cplayer);
        }
    }

    /**
     * Writes every total and pending field under chplayer followed by a fixed suffix. An empty
     * chplayer yields the bare key names. Points use putLong and everything else putInt, matching
     * the getters in cargarecords.
     */
    public void cguardrecords(String chplayer) {
        final SharedPreferences prefs = getSharedPreferences("Piramide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(chplayer + "Records_Npartidas", npar);
        editor.putInt(chplayer + "Records_Pganadas", pargan);
        editor.putInt(chplayer + "Records_Pperdidas", parper);
        editor.putInt(chplayer + "Records_mejtmp", mejtmp);
        editor.putInt(chplayer + "Records_mejmov", mejmov);
        editor.putInt(chplayer + "Records_pertmp", pertmp);
        editor.putInt(chplayer + "Records_permov", permov);
        editor.putInt(chplayer + "RecordsP_Npartidas", pnpar);
        editor.putInt(chplayer + "RecordsP_Pganadas", ppargan);
        editor.putInt(chplayer + "RecordsP_Pperdidas", pparper);
        editor.putInt(chplayer + "RecordsP_mejtmp", pmejtmp);
        editor.putInt(chplayer + "RecordsP_mejmov", pmejmov);
        editor.putInt(chplayer + "RecordsP_pertmp", ppertmp);
        editor.putInt(chplayer + "RecordsP_permov", ppermov);
        editor.putInt(chplayer + "Records6_Npartidas", npar6);
        editor.putInt(chplayer + "Records6_Pganadas", pargan6);
        editor.putInt(chplayer + "Records6_Pperdidas", parper6);
        editor.putInt(chplayer + "Records6_mejtmp", mejtmp6);
        editor.putInt(chplayer + "Records6_mejmov", mejmov6);
        editor.putInt(chplayer + "Records6_pertmp", pertmp6);
        editor.putInt(chplayer + "Records6_permov", permov6);
        editor.putInt(chplayer + "Records6P_Npartidas", pnpar6);
        editor.putInt(chplayer + "Records6P_Pganadas", ppargan6);
        editor.putInt(chplayer + "Records6P_Pperdidas", pparper6);
        editor.putInt(chplayer + "Records6P_mejtmp", pmejtmp6);
        editor.putInt(chplayer + "Records6P_mejmov", pmejmov6);
        editor.putInt(chplayer + "Records6P_pertmp", ppertmp6);
        editor.putInt(chplayer + "Records6P_permov", ppermov6);
        editor.putInt(chplayer + "Records7_Npartidas", npar7);
        editor.putInt(chplayer + "Records7_Pganadas", pargan7);
        editor.putInt(chplayer + "Records7_Pperdidas", parper7);
        editor.putInt(chplayer + "Records7_mejtmp", mejtmp7);
        editor.putInt(chplayer + "Records7_mejmov", mejmov7);
        editor.putInt(chplayer + "Records7_pertmp", pertmp7);
        editor.putInt(chplayer + "Records7_permov", permov7);
        editor.putInt(chplayer + "Records7P_Npartidas", pnpar7);
        editor.putInt(chplayer + "Records7P_Pganadas", ppargan7);
        editor.putInt(chplayer + "Records7P_Pperdidas", pparper7);
        editor.putInt(chplayer + "Records7P_mejtmp", pmejtmp7);
        editor.putInt(chplayer + "Records7P_mejmov", pmejmov7);
        editor.putInt(chplayer + "Records7P_pertmp", ppertmp7);
        editor.putInt(chplayer + "Records7P_permov", ppermov7);

        editor.putLong(chplayer + "Records_totpto", totpto);
        editor.putLong(chplayer + "RecordsP_totpto", ptotpto);

        // commit writes synchronously, so the values are on storage when guardrecords returns,
        // including the call made from onPause.
        editor.commit();

    }

    /**
     * Reads totals under chplayer's prefix: counts default to defrec (0), times and moves to
     * defrec2 (-1). Pending fields default to the totals just read. For example, with
     * Records_Npartidas stored as 12 and no RecordsP_Npartidas key, pnpar becomes 12. pend lets a
     * player-keyed load call actualizacpu; actualizacpu passes false when it reloads.
     */
    public void cargarecords(SharedPreferences prefs,String chplayer,boolean pend) {

        npar = prefs.getInt(chplayer + "Records_Npartidas", defrec);
        pargan = prefs.getInt(chplayer + "Records_Pganadas", defrec);
        parper = prefs.getInt(chplayer + "Records_Pperdidas", defrec);
        mejtmp = prefs.getInt(chplayer + "Records_mejtmp", defrec2);
        mejmov = prefs.getInt(chplayer + "Records_mejmov", defrec2);
        pertmp = prefs.getInt(chplayer + "Records_pertmp", defrec2);
        permov = prefs.getInt(chplayer + "Records_permov", defrec2);
        npar6 = prefs.getInt(chplayer + "Records6_Npartidas", defrec);
        pargan6 = prefs.getInt(chplayer + "Records6_Pganadas", defrec);
        parper6 = prefs.getInt(chplayer + "Records6_Pperdidas", defrec);
        mejtmp6 = prefs.getInt(chplayer + "Records6_mejtmp", defrec2);
        mejmov6 = prefs.getInt(chplayer + "Records6_mejmov", defrec2);
        pertmp6 = prefs.getInt(chplayer + "Records6_pertmp", defrec2);
        permov6 = prefs.getInt(chplayer + "Records6_permov", defrec2);
        npar7 = prefs.getInt(chplayer + "Records7_Npartidas", defrec);
        pargan7 = prefs.getInt(chplayer + "Records7_Pganadas", defrec);
        parper7 = prefs.getInt(chplayer + "Records7_Pperdidas", defrec);
        mejtmp7 = prefs.getInt(chplayer + "Records7_mejtmp", defrec2);
        mejmov7 = prefs.getInt(chplayer + "Records7_mejmov", defrec2);
        pertmp7 = prefs.getInt(chplayer + "Records7_pertmp", defrec2);
        permov7 = prefs.getInt(chplayer + "Records7_permov", defrec2);

        totpto = prefs.getLong(chplayer + "Records_totpto", defrec);
        // Player ID that Connected stored after an earlier lookup, or empty if none has been
        // stored yet.
        String lplayerg = prefs.getString("cplayer", "");

        // Pending fields are read for the anonymous prefix, or for a player different from the
        // stored non-empty one. When chplayer equals the stored ID, or no ID is stored, the
        // pending values from the earlier anonymous load are kept.
        if (chplayer.equals("") || (!lplayerg.equals("") && !chplayer.equals(lplayerg))) {
            pnpar = prefs.getInt(chplayer + "RecordsP_Npartidas", npar);
            ppargan = prefs.getInt(chplayer + "RecordsP_Pganadas", pargan);
            pparper = prefs.getInt(chplayer + "RecordsP_Pperdidas", parper);
            pmejtmp = prefs.getInt(chplayer + "RecordsP_mejtmp", mejtmp);
            pmejmov = prefs.getInt(chplayer + "RecordsP_mejmov", mejmov);
            ppertmp = prefs.getInt(chplayer + "RecordsP_pertmp", pertmp);
            ppermov = prefs.getInt(chplayer + "RecordsP_permov", permov);
            pnpar6 = prefs.getInt(chplayer + "Records6P_Npartidas", npar6);
            ppargan6 = prefs.getInt(chplayer + "Records6P_Pganadas", pargan6);
            pparper6 = prefs.getInt(chplayer + "Records6P_Pperdidas", parper6);
            pmejtmp6 = prefs.getInt(chplayer + "Records6P_mejtmp", mejtmp6);
            pmejmov6 = prefs.getInt(chplayer + "Records6P_mejmov", mejmov6);
            ppertmp6 = prefs.getInt(chplayer + "Records6P_pertmp", pertmp6);
            ppermov6 = prefs.getInt(chplayer + "Records6P_permov", permov6);
            pnpar7 = prefs.getInt(chplayer + "Records7P_Npartidas", npar7);
            ppargan7 = prefs.getInt(chplayer + "Records7P_Pganadas", pargan7);
            pparper7 = prefs.getInt(chplayer + "Records7P_Pperdidas", parper7);
            pmejtmp7 = prefs.getInt(chplayer + "Records7P_mejtmp", mejtmp7);
            pmejmov7 = prefs.getInt(chplayer + "Records7P_mejmov", mejmov7);
            ppertmp7 = prefs.getInt(chplayer + "Records7P_pertmp", pertmp7);
            ppermov7 = prefs.getInt(chplayer + "Records7P_permov", permov7);
            ptotpto = prefs.getLong(chplayer + "RecordsP_totpto", totpto);
        }

        // A player-keyed load for a player other than the stored one, during an unfinished pass,
        // calls actualizacpu. From the onSuccess path initcpu is 0, so that call only resets
        // reintentos. pend false, used by actualizacpu itself, stops it from calling back into
        // actualizacpu.
        if (!chplayer.equals("") && !chplayer.equals(lplayerg) ) {
            if ((initcpu != numrec) && pend) {
                actualizacpu();
                Depuracion("act_carga", false);
            }
        }
    }

    /**
     * Signed in here means a last signed-in account exists. Every load retry, submission and
     * unlock checks this first, so after desconectabotones signs out, the chain stops at its next
     * check.
     */
    protected boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Runs whenever the activity becomes connected. It loads local records, anchors Games pop-ups
     * and resolves the player ID asynchronously. When no pass has started, it also resets the pass
     * state and lets the player lookup start step 0; otherwise it resumes the current step through
     * recactl.
     */
    public void Connected() {
        final SharedPreferences prefs = getSharedPreferences("Piramide", Context.MODE_PRIVATE);

        // Reloading only at initcpu 0 leaves untouched the in-memory values of a pass that is
        // already under way.
        if (initcpu==0) {
            cargarecords(prefs,"",true);
        }

        conectado=true;

        // Anchors Games achievement pop-ups to the activity's content view, placed at the top and
        // centred horizontally.
        GamesClient gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
        gamesClient.setViewForPopups(findViewById(android.R.id.content));

        gamesClient.setGravityForPopups(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // Cleared so that guardrecords writes only the anonymous copy until onSuccess sets the ID
        // again.
        cplayer="";
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // Without the Games scopes no player lookup runs, so step 0 is not started from here. At
        // initcpu 0 the setup block below still runs.
        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            Games.getPlayersClient(this, account);
            Games.getPlayersClient(this, account).getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            // This listener runs after Connected has returned. By then the initcpu
                            // block below has already reset leido and computed pparcpu from the
                            // records loaded under the empty prefix.
                            cplayer = player.getPlayerId();
                            Depuracion("cplayer:"+initcpu, false);
                            if (initcpu == 0) {
                                Depuracion("cplayer2", false);
                                // The player-keyed copy is loaded before the stored ID is
                                // overwritten, so cargarecords still compares chplayer with the
                                // previous player.
                                cargarecords(prefs, cplayer, true);
                                SharedPreferences.Editor editor = prefs.edit();
                                // Storing the ID makes the next player-keyed load of the same
                                // player keep the pending fields already in memory.
                                editor.putString("cplayer", cplayer);
                                editor.commit();
                                try {
                                    // Starts step 0. A SecurityException thrown while starting the
                                    // Games call signs the user out instead of propagating.
                                    loadPlayedScoresRows7();
                                } catch (SecurityException e) {
                                    desconectabotones();
                                }
                            }
                        }
                    });
        }

        if (initcpu == 0) {

            initcpu = 0;
            initonl = 0;
            leido = -1;
            // pparcpu is pending played plus pending won and lost. Pending played is left out when
            // it is 0 or below. For example, pnpar -3 with ppargan 2 and pparper 1 gives 3 rather
            // than 0; pnpar 2 with the same others gives 5. A negative pnpar can come from the
            // minrec rebuild in actualizacpu.
            if (pnpar > 0) {
                pparcpu = pnpar + ppargan + pparper;
            } else {
                pparcpu = ppargan + pparper;
            }
            if (pnpar6 > 0) {
                pparcpu6 = pnpar6 + ppargan6 + pparper6;
            } else {
                pparcpu6 = ppargan6 + pparper6;
            }
            if (pnpar7 > 0) {
                pparcpu7 = pnpar7 + ppargan7 + pparper7;
            } else {
                pparcpu7 = ppargan7 + pparper7;
            }

            // Fresh retry budget for step 0 before the lookup callback starts it.
            reintentos=0;

            Depuracion("CONECTADO",false);

        }

            else {
            // Reconnecting mid-pass resumes the step stored in initcpu with a centered load,
            // keeping the totals and pending values already in memory.
            recactl();
        }
    }

    /**
     * Step 0 request. It loads one all-time entry centered on the player from the 7_rows_pyramid
     * played leaderboard, in the current collection and forcing a reload, and passes the result to
     * processResultPJ. Failures either switch collection, retry, or let the step finish with local
     * data.
     */
    private void loadPlayedScoresRows7() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
            .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_played_matches),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    collection, 1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPJ(scores, null, true, false);
                            }
                        })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // An error message starting with 26703 switches all later centered loads to
                    // the public collection and retries at once, without spending an attempt. A
                    // repeat of this error would retry again.
                    if (e.getMessage().startsWith(Integer.toString(26703))) {
                        Depuracion("no_friends:"+initcpu,false);
                        collection=LeaderboardVariant.COLLECTION_PUBLIC;
                        if (isSignedIn()) {
                            loadPlayedScoresRows7();
                        }
                    } else {
                        // Any other error spends one attempt of the step's shared budget.
                        reintentos++;
                        // A 26504 error on exactly the maxreint-th attempt ends the retries. The
                        // step then finishes with local data only if npar is still at defrec;
                        // otherwise no further load starts here, and the step waits until
                        // Connected resumes it through recactl.
                        if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                            Depuracion("no_data:" + isSignedIn(), false);
                            if (isSignedIn() && npar==defrec) {
                                // Null data with both flags false reads nothing. processResultPJ
                                // then takes npar as pnpar, submits it if pparcpu allows, and
                                // moves on to step 1.
                                processResultPJ(null, null, false, false);
                            }
                        } else {
                            // Other failures retry while attempts remain. Once the budget is spent
                            // nothing more is requested from here, and the timer is not armed on
                            // this path.
                            if (isSignedIn() && reintentos < maxreint) {
                                loadPlayedScoresRows7();
                            }
                        }
                    }
                }
            });
    }



    /**
     * Own-entry fallback for step 0. It loads the player's public all-time score on the played
     * leaderboard and is used when the centered entry belongs to someone else, or by recact from
     * the timer. A result reaches processResultPJ with nodata set.
     */
    private void loadOwnPlayedScoreRows7() {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_PUBLIC)
                    .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                            // A null result spends an attempt and repeats the load while attempts
                            // remain. Once the budget is spent, the one-shot timer retries the
                            // step through recact ten seconds later.
                            if (scoreData != null) {
                                processResultPJ(null, scoreData, false, true);
                            } else {
                                reintentos++;
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadOwnPlayedScoreRows7();
                                } else {
                                    startRetryTimer();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failures share the budget with the centered load of this step. With
                            // three attempts spent, the timer takes over instead of giving up.
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnPlayedScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    });
    }

    /**
     * Called after each step advances initcpu, and from cargarecords. It resets the retry budget
     * for the new step and acts only at two points: at minrec it rebuilds played counts and checks
     * achievements; at numrec it closes or restarts the pass.
     */
    public void actualizacpu() {
        reintentos=0;
        Depuracion("act:"+initcpu+" "+npar+" "+npar6+" "+npar7+" "+leido,false);
        // End of pass, initcpu 22.
        if (initcpu==numrec) {
            // The first read came after step 0, so the steps before it ran with leido -1. The pass
            // restarts from step 0 with leido 0, so every step now resets totals to their pending
            // parts before adding server values.
            if (leido>0) {
                initcpu=0;
                initonl=0;
                reintentos=0;
                leido=0;
                try {
                    loadPlayedScoresRows7();
                } catch (SecurityException e) {
                    desconectabotones();
                }
            } else {
                // leido 0 means reading started at step 0. Whatever is still pending is submitted
                // and the records are saved.
                if (leido == 0) {
                    actpend();
                    guardrecords();
                } else if (leido == -1) {
                    cargarecords(getSharedPreferences("Piramide", Context.MODE_PRIVATE), cplayer, false);
                }
            }
        } else {
            // Reached right after step 9, when reading started at step 0. Played counts are
            // rebuilt from won plus lost. For example, pargan 30, parper 20 and anpar 45 give npar
            // 50 and pnpar 5, the part not yet on the played leaderboard. A pnpar of 0 or below is
            // not submitted by actpend.
            if (initcpu==minrec && leido==0) {
                pnpar = pargan + parper - anpar;
                npar = parper + pargan;

                pnpar6 = pargan6 + parper6 - anpar6;
                npar6 = parper6 + pargan6;

                pnpar7 = pargan7 + parper7 - anpar7;
                npar7 = parper7 + pargan7;

                // Needs at least 200 played and strictly more than half won, using integer
                // halving. npar 201 gives npar / 2 = 100, so pargan must be at least 101.
                if (npar >= 200) {
                    if (pargan > npar / 2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_win_50_7_rows_pyramid_matches));
                        }
                    }
                }
                if (npar6 >= 200) {
                    if (pargan6 > npar6 / 2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_win_50_6_rows__6_cards_pyramid_matches));
                        }
                    }
                }
                if (npar7 >= 200) {
                    if (pargan7 > npar7 / 2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_win_50_7_rows__7_cards_pyramid_matches));
                        }
                    }
                }
                // Sets the total-wins achievement's steps to the sum over the three sets, for
                // example 10 + 4 + 6 = 20. setStepsImmediate is reached only when that sum is
                // above 0.
                if (pargan6 + pargan7 + pargan > 0) {
                    if (isSignedIn()) {
                        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                .setStepsImmediate(getString(R.string.achievement_win_500_matches),
                                        pargan6 + pargan7 + pargan);
                    }
                }

                // Submits what is still pending after the count steps, then saves both copies.
                actpend();
                guardrecords();

            }
        }
    }

    /**
     * Flushes pending values while signed in. For counts and points it submits the full total
     * whenever the pending part is above 0. For times and moves it submits the pending value
     * itself whenever it is not defrec2. Each pending field is then cleared. When not signed in
     * nothing is sent and the pending values stay for a later pass.
     */
    protected void actpend() {
        if (isSignedIn()) {

            if (pnpar > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches), npar);
                pnpar = 0;
            }
            if (ppargan > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches), pargan);
                ppargan = 0;
            }
            if (pparper > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches), parper);
                pparper = 0;
            }
            if (pnpar6 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches), npar6);
                pnpar6= 0;
            }
            if (ppargan6 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches), pargan6);
                ppargan6 = 0;
            }
            if (pparper6 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches), parper6);
                pparper6 = 0;
            }
            if (pnpar7 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches), npar7);
                pnpar7 = 0;
            }
            if (ppargan7 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches), pargan7);
                ppargan7 = 0;
            }
            if (pparper7 > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches), parper7);
                pparper7 = 0;
            }

            // ptotpto only decides whether to send; the value submitted is the merged totpto.
            if (ptotpto > 0) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_total_points),totpto);
                ptotpto = 0;
            }

            // Times and moves are reset to defrec2 (-1), the marker that the process steps and
            // cargarecords defaults test for.
            if (pmejtmp != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time), pmejtmp);
                pmejtmp = defrec2;
            }
            if (ppertmp != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time), ppertmp);
                ppertmp = defrec2;
            }
            if (pmejmov != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements), pmejmov);
                pmejmov = defrec2;
            }
            if (ppermov != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements), ppermov);
                ppermov = defrec2;
            }
            if (pmejtmp6 != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time), pmejtmp6);
                pmejtmp6 = defrec2;
            }
            if (ppertmp6 != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time), ppertmp6);
                ppertmp6 = defrec2;
            }
            if (pmejmov6 != defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements), pmejmov6);
                pmejmov6 = defrec2;
            }
            if (ppermov6!= defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements), ppermov6);
                ppermov6= defrec2;
            }
            if (pmejtmp7!= defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time), pmejtmp7);
                pmejtmp7= defrec2;
            }
            if (ppertmp7!= defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time), ppertmp7);
                ppertmp7= defrec2;
            }
            if (pmejmov7!= defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements), pmejmov7);
                pmejmov7= defrec2;
            }
            if (ppermov7!= defrec2) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements), ppermov7);
                ppermov7= defrec2;
            }
        }
    }

    /**
     * Step 1 request. It loads the centered entry from the 7_rows_pyramid won leaderboard and
     * passes it to processResultPG, with the same collection and retry handling as step 0.
     */
    private void loadWonScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPG(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 again switches to the public collection and retries without
                        // spending an attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWonScoresRows7();
                            }
                        } else {
                            reintentos++;
                            // On the last attempt, a 26504 error lets the step finish with local
                            // data only while pargan is still at its default 0.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && pargan == defrec) {
                                    processResultPG(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget; once it is spent nothing
                                // more starts here.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWonScoresRows7();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Own-entry fallback for step 1. It loads the player's public won score and passes it to
     * processResultPG with nodata set.
     */
    private void loadOwnWonScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt. After maxreint attempts the ten-second
                        // timer takes over.
                        if (scoreData!=null) {
                            processResultPG(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWonScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget; when it is spent the timer is armed unless
                        // one already exists.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWonScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 0 handler. It merges the server played count with pnpar, submits the sum when allowed
     * and advances to step 1. It acts only while initcpu is 0. notra marks a centered result,
     * nodata an own-score result, and neither flag means finish with local data.
     */
    private void processResultPJ(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


            try {

                if (initcpu == 0) {
                    // A null centered result spends an attempt and retries the load that matches
                    // nodata. In the own-score branch the timer takes over once the budget is
                    // spent; the centered branch simply stops.
                    if (scoreData == null && notra) {
                        if (nodata) {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnPlayedScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadPlayedScoresRows7();
                            }
                        }
                    } else {
                        // Reset so that a result without this player's entry counts as 0 on the
                        // server.
                        anpar = 0;
                        if (notra) {
                            if (scoreData.get().getScores().getCount() > 0) {
                                // The first centered entry may belong to someone else, for example
                                // when the player has no score. The own-score load is used
                                // instead, and the buffer is released before return skips the
                                // step increment.
                                if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                                    anpar = (int) scoreData.get().getScores().get(0).getRawScore();
                                    // The first successful read of the pass fixes leido at this
                                    // step, which is 0 here.
                                    if (leido == -1) {
                                        leido = initcpu;
                                    }
                                } else {
                                    if (isSignedIn()) {
                                        loadOwnPlayedScoreRows7();
                                    }
                                    scoreData.get().release();
                                    return;
                                }
                            }
                        } else {
                            if (nodata) {
                                // An own-score result without a score still counts as a read:
                                // anpar stays 0 and leido is set.
                                if (scoreData1.get() != null) {
                                    anpar = (int) scoreData1.get().getRawScore();
                                }
                                if (leido == -1) {
                                    leido = initcpu;
                                }
                            }
                        }
                        // npar is server plus pending. For example, anpar 40 and pnpar 3 give 43.
                        npar = anpar + pnpar;
                        // Submits when the pending counts at connect time were above 0, and either
                        // a read happened or nothing was found (npar equal to pnpar, so anpar 0).
                        // With leido -1 and a non-zero anpar, which happens on an empty centered
                        // result after a count of 0, the condition fails.
                        if (pparcpu > 0 && (leido != -1 || npar == pnpar) && isSignedIn()) {
                            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .submitScore(getString(R.string.leaderboard_7_rows_pyramid_played_matches), npar);
                            // After submission the server holds npar, so anpar follows it for the
                            // minrec rebuild; anpar 40 becomes 43 in the example above.
                            if (npar > anpar) {
                                anpar = npar;
                            }
                            // Pending played is cleared and saved only when it is positive. A zero
                            // or negative pnpar is left as it is.
                            if (pnpar > 0) {
                                pnpar = 0;
                                guardrecords();
                            }
                        }
                        // initcpu must advance before actualizacpu, which compares the new value
                        // with minrec and numrec.
                        initcpu++;
                        actualizacpu();
                        if (isSignedIn()) {
                            // Next step: won matches of the same set.
                            loadWonScoresRows7();
                        }
                    }
                }
                // Only player-centered buffers are released here; the early return above releases
                // its own, and a null result has none.
                if (notra && scoreData != null) {
                    scoreData.get().release();
                }
            } catch (SecurityException e) {
                desconectabotones();
            }
    }

    /**
     * Arms the shared retry timer with a first run after 10000 ms. The 10000 ms period does not
     * come into play because the task cancels its timer after one run. While a timer exists,
     * further calls do nothing, so several exhausted loads arm only one retry.
     */
    private void startRetryTimer() {
        if (timer2==null) {
            Depuracion("itim:" + initcpu, false);
            timer2 = new Timer();
            myTimerTask2 = new MyTimerTask2();
            timer2.schedule(myTimerTask2, 10000, 10000);
        }
    }

    /**
     * Step 2 request. It loads the centered entry from the 7_rows_pyramid lost leaderboard and
     * passes it to processResultPP.
     */
    private void loadLostScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPP(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries at no cost to the
                        // budget.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadLostScoresRows7();
                            }
                        } else {
                            reintentos++;
                            // On the last attempt, a 26504 error continues with local data only
                            // while parper is still 0.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && parper == defrec) {
                                    processResultPP(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget; after that the step waits
                                // for recactl.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadLostScoresRows7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 2, reading the player's public lost score.
     */
    private void loadOwnLostScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then hands the step to the timer.
                        if (scoreData != null) {
                            processResultPP(null, scoreData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnLostScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors count against the same budget as the centered load of step 2.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnLostScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    private void processResultPG(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        if (initcpu == 1) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWonScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWonScoresRows7();
                    }
                }
            } else {
                int vpargan = pargan;
                if (leido != -1) {
                    pargan = ppargan;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            pargan = (int) (ppargan + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            pargan = vpargan;
                            if (isSignedIn()) {
                                loadOwnWonScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get() != null) {
                            pargan = (int) (ppargan + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                if (pparcpu > 0 && (leido != -1 || pargan == ppargan) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_won_matches), pargan);
                    if (ppargan > 0) {
                        ppargan = 0;
                        guardrecords();
                    }
                }
                initcpu++;
                actualizacpu();
                if (pargan>0 && isSignedIn() && leido != -1) {
                     Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_win_7_rows_pyramid_match));
                }
                if (isSignedIn()) {
                    loadLostScoresRows7();
                }
            }
            }
            if (notra && scoreData != null) {
                scoreData.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }


    }

    private void loadBestTimeScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_best_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejTmp(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadBestTimeScoresRows7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && mejtmp == defrec2) {
                                    processResultMejTmp(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadBestTimeScoresRows7();
                                }
                            }
                        }
                    }
                });
    }

    private void loadOwnBestTimeScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_best_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        if (scoreData != null) {
                            processResultMejTmp(null, scoreData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnBestTimeScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnBestTimeScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 2 handler. The lost total becomes pending losses plus the server count. For example,
     * pparper 1 and a server score of 9 give parper 10, which is submitted before pparper is
     * cleared. It then starts step 3, the played count of the 6 set.
     */
    private void processResultPP(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 2; stale results fall through to the buffer release.
        if (initcpu == 2) {
            // A null centered result spends an attempt and retries without advancing the step.
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnLostScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadLostScoresRows7();
                    }
                }
            } else {
                // Keeps the value from before this call, so it can be restored if the centered
                // entry belongs to someone else.
                int vparper = parper;
                // Once a read has happened, parper restarts from its pending part, so the server
                // count is added to that part and not to an earlier total. With leido -1 the
                // loaded total stays when nothing is read.
                if (leido != -1) {
                    parper = pparper;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // The sum is formed as a long and then narrowed to int.
                            parper = (int) (pparper + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the value from before the call. The own-score load repeats
                            // step 2, and the return skips the step increment.
                            parper = vparper;
                            if (isSignedIn()) {
                                loadOwnLostScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    // An own-score result counts as a read even without a score; then parper stays
                    // at its pending part when leido was already set.
                    if (nodata) {
                        if (scoreData1.get() != null) {
                            parper = (int) (pparper + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Submits when pparcpu is above 0 and either a read happened or nothing changed
                // parper from pparper.
                if (pparcpu > 0 && (leido != -1 || parper == pparper) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_lost_matches), parper);
                    // Pending losses are cleared and saved only when they are positive.
                    if (pparper > 0) {
                        pparper = 0;
                        guardrecords();
                    }
                }
                // Advances before actualizacpu, which then sees step 3.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: played count of the 6 set.
                    loadPlayedScoresCards6();
                }
            }
            }
            // Results from a step that has already passed also arrive here, and their buffers are
            // released too.
            if (notra && scoreData != null) {
                scoreData.get().release();
            }
        } catch (SecurityException e) {
            desconectabotones();
        }

    }

    /**
     * Step 11 request. It loads the centered entry from the 7_rows_pyramid worst-time leaderboard
     * for processResultPerTmp.
     */
    private void loadWorstTimeScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_worst_time),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerTmp(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches all centered loads to the public collection and retries
                        // for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWorstTimeScoresRows7();
                            }
                        } else {
                            reintentos++;
                            // On the last attempt, a 26504 error finishes the step with local data
                            // only while pertmp is still defrec2, meaning no stored worst time.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && pertmp == defrec2) {
                                    processResultPerTmp(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWorstTimeScoresRows7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 11, reading the player's public worst-time score.
     */
    private void loadOwnWorstTimeScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData != null) {
                            processResultPerTmp(null, scoreData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWorstTimeScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget; an exhausted budget arms the timer.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWorstTimeScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 10 handler. It keeps the lower of the server best time and the pending one, with
     * defrec2 meaning none. After a read it unlocks the 40, 60 and 80 second achievements that
     * apply. It then submits the pending best and moves to step 11.
     */
    private void processResultMejTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 10, the first step after the minrec work in actualizacpu.
        if (initcpu == 10) {
            // A null centered result spends an attempt and retries without advancing.
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnBestTimeScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadBestTimeScoresRows7();
                    }
                }
            } else {
                // Pre-call value, restored if the first centered entry is another player's.
                int vmejtmp = mejtmp;
                // After a read, the merge starts from the pending best. If pmejtmp is -1, the
                // total holds -1 until a server value replaces it.
                if (leido != -1) {
                    mejtmp = pmejtmp;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // Raw scores are longs and are narrowed to int for the comparison.
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower value wins, and a pmejtmp of defrec2 takes the server
                            // value as it is. Pending 55 with server 48 gives 48. Pending 42 with
                            // server 48 keeps 42 when leido was set; with leido -1 the total
                            // loaded from storage stays.
                            if (tmp < pmejtmp || pmejtmp == defrec2) {
                                mejtmp = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and leaves step 10 to the own-score load; the
                            // return skips the increment.
                            mejtmp = vmejtmp;
                            if (isSignedIn()) {
                                loadOwnBestTimeScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get() != null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // Same lower-wins rule for an own-score result; a missing score leaves
                            // mejtmp as the reset above left it.
                            if (tmp < pmejtmp || pmejtmp == defrec2) {
                                mejtmp = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }

                // The thresholds are inclusive and cumulative. A best of 48 unlocks the 60 and 80
                // second achievements but not the 40 one. Excluding defrec2 keeps -1 from passing
                // all three.
                if (leido != -1) {
                    if (mejtmp <= 40 && mejtmp != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_seconds));
                        }
                    }
                    if (mejtmp <= 60 &&  mejtmp != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_seconds));
                        }
                    }
                    if (mejtmp <= 80 &&  mejtmp != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_80_seconds));
                        }
                    }
                }

                // The pending best itself is sent, not the merged value. This happens when it
                // exists and either a read happened or it equals the total. The pending field then
                // returns to defrec2 and both copies are saved.
                if (pmejtmp != defrec2 && (leido != -1  || mejtmp == pmejtmp) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_best_time), pmejtmp);
                    pmejtmp = defrec2;
                    guardrecords();
                }

                // Advances to step 11 before actualizacpu checks the new index.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: worst time of the same set.
                    loadWorstTimeScoresRows7();
                }
            }
        }
        // Also releases buffers from results of a step that has already passed.
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Called whenever a Games call throws SecurityException. It signs out only while signed in;
     * later isSignedIn checks then keep the chain from going further.
     */
    protected void desconectabotones() {
        if (isSignedIn()) {
            signOut();
        }
    }

    /**
     * Signs out through a client built from the default games options. The completion listener
     * does nothing, so no state in this class changes when sign-out completes.
     */
    protected void signOut() {
        GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .signOut()
                .addOnCompleteListener(this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
    }

    /**
     * Step 13 request. It loads the centered entry from the 7_rows_pyramid more-movements
     * leaderboard for processResultPerMov.
     */
    private void loadMoreMovementsScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_more_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerMov(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without spending an
                        // attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadMoreMovementsScoresRows7();
                            }
                        } else {
                            reintentos++;
                            // On the last attempt, a 26504 error finishes with local data only
                            // while permov is still defrec2.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && permov == defrec2) {
                                    processResultPerMov(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadMoreMovementsScoresRows7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 13, reading the player's public more-movements score.
     */
    private void loadOwnMoreMovementsScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then hands over to the timer.
                        if (scoreData != null) {
                            processResultPerMov(null, scoreData, false, true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnMoreMovementsScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 13; when it is spent the timer is armed.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnMoreMovementsScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 12 handler. It keeps the lower of the server and pending fewest-moves values and
     * unlocks the 40, 50 and 60 movement achievements that apply. It then submits the pending
     * value and starts step 13.
     */
    private void processResultMejMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 12.
        if (initcpu == 12) {
            // A null centered result spends an attempt and retries step 12.
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnFewerMovementsScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadFewerMovementsScoresRows7();
                    }
                }
            } else {
                // Pre-call value, restored when the centered entry is another player's.
                int vmejmov = mejmov;
                // After a read, the merge starts from the pending value, which may be -1.
                if (leido != -1) {
                    mejmov = pmejmov;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // The raw score is narrowed to int before comparing.
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower count wins, and a missing pending value (-1) takes the
                            // server count. Pending 45 with server 52 keeps 45 after a read;
                            // pending 58 with server 52 gives 52.
                            if (mov < pmejmov || pmejmov == defrec2) {
                                mejmov = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Undoes the reset; the own-score load redoes step 12 and the return
                            // skips the increment.
                            mejmov = vmejmov;
                            if (isSignedIn()) {
                                loadOwnFewerMovementsScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        // A missing own score leaves mejmov as the reset made it, while leido is
                        // still set below.
                        if (scoreData1.get() != null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            if (mov < pmejmov || pmejmov == defrec2) {
                                mejmov = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }

                // Unlocks only after a read. A total of 47 unlocks the 50 and 60 movement
                // achievements but not the 40 one.
                if (leido != -1) {
                    if (mejmov <= 40 && mejmov!=defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_movements));
                        }
                    }
                    if (mejmov <= 50 && mejmov!=defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_50_movements));
                        }
                    }
                    if (mejmov <= 60 && mejmov!= defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_movements));
                        }
                    }
                }
                // Sends the pending fewest-moves value when one exists and a read happened or the
                // total equals it, then resets it to defrec2 and saves.
                if (pmejmov !=defrec2 && (leido != -1  || mejmov == pmejmov) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements), pmejmov);
                    pmejmov = defrec2;
                    guardrecords();
                }
                // initcpu goes to 13 before actualizacpu looks at it.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: more-movements of the same set.
                    loadMoreMovementsScoresRows7();
                }
            }
        }
        // Buffers from results of an earlier step are released here as well.
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 4 request. It loads the centered entry from the 6_rows__6_cards won leaderboard for
     * processResultPG6.
     */
    private void loadWonScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPG6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWonScoresCards6();
                            }
                        } else {
                            reintentos++;
                            // On the last attempt, a 26504 error finishes with local data only
                            // while pargan6 is still 0.
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                if (isSignedIn() && pargan6 == defrec) {
                                    processResultPG6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWonScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 4, reading the player's public 6-set won score.
     */
    private void loadOwnWonScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt; when none remain the timer retries.
                        if (scoreData!=null) {
                            processResultPG6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWonScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget and end with the timer.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWonScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 3 handler for the 6 set. It merges the server played count with pnpar6, submits when
     * pparcpu6 allows and starts step 4. It mirrors processResultPJ with the 6 fields.
     */
    private void processResultPJ6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 3.
        if (initcpu == 3) {
            // A null centered result spends an attempt and retries the matching load.
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnPlayedScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadPlayedScoresCards6();
                    }
                }
            } else {
                // Reset so that an empty result counts as 0 played on the server.
                anpar6 = 0;
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        // Only an entry held by the current player is taken. Another player's
                        // entry sends the step to the own-score load.
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            anpar6 = (int) scoreData.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        }
                        else {
                            // The return skips the increment, so step 3 stays current for the
                            // own-score load.
                            if (isSignedIn()) {
                                loadOwnPlayedScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                }
                else {
                    // An own-score result counts as a read even when get() returns no score.
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            anpar6 = (int) scoreData1.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Server plus pending; for example, anpar6 12 and pnpar6 2 give npar6 14.
                npar6 = anpar6 + pnpar6;
                // Submits when pparcpu6 is above 0 and either a read happened or anpar6 is 0
                // (npar6 equal to pnpar6).
                if (pparcpu6 > 0 && (leido != -1 || npar6 == pnpar6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches), npar6);
                    // Keeps anpar6 equal to what is now on the server, for the minrec rebuild: 12
                    // becomes 14 in the example.
                    if (npar6 > anpar6) {
                        anpar6 = npar6;
                    }
                    // Positive pending played is cleared and saved; zero or negative values are
                    // left as they are.
                    if (pnpar6 > 0) {
                        pnpar6 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 4 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: won count of the 6 set.
                    loadWonScoresCards6();
                }
            }
        }
        // Also releases buffers of results that arrive after step 3 has passed.
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 5 request. It loads the centered entry from the 6_rows__6_cards lost leaderboard for
     * processResultPP6.
     */
    private void loadLostScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPP6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without cost.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadLostScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while parper6 is still 0.
                                if (isSignedIn() && parper6 == defrec) {
                                    processResultPP6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadLostScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 5, reading the player's public 6-set lost score.
     */
    private void loadOwnLostScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt and falls back to the timer when none
                        // remain.
                        if (scoreData!=null) {
                            processResultPP6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnLostScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors use the same budget and the same timer fallback.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnLostScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 4 handler. pargan6 becomes pending wins plus the server count; for example, ppargan6 3
     * and server 20 give 23. The total is submitted when pparcpu6 allows. The 6-set first-win
     * achievement is unlocked after a read, and step 5 follows.
     */
    private void processResultPG6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 4.
        if (initcpu == 4) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWonScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWonScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry belongs to another player.
                int vpargan6 = pargan6;
                // After a read, the total restarts from its pending part before the server count
                // is added.
                if (leido != -1) {
                    pargan6 = ppargan6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // Long sum, narrowed to int.
                            pargan6 = (int) (ppargan6 + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Undoes the reset and lets the own-score load repeat step 4.
                            pargan6 = vpargan6;
                            if (isSignedIn()) {
                                loadOwnWonScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            // The own-score path uses the same pending-plus-server sum.
                            pargan6 = (int) (ppargan6 + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Submits when pparcpu6 is above 0 and a read happened or the total equals the
                // pending part.
                if (pparcpu6 > 0 && (leido != -1 || pargan6 == ppargan6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_won_matches), pargan6);
                    if (ppargan6 > 0) {
                        ppargan6 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 5, then actualizacpu runs.
                initcpu++;
                actualizacpu();
                // The first-win achievement for the 6 set needs a read in this pass and a total
                // above 0.
                if (pargan6 > 0 && isSignedIn() && leido != -1) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_win_6_rows__6_cards_pyramid_match));
                }
                if (isSignedIn()) {
                    // Next step: lost count of the 6 set.
                    loadLostScoresCards6();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 14 request. It loads the centered entry from the 6_rows__6_cards best-time leaderboard
     * for processResultMejTmp6.
     */
    private void loadBestTimeScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejTmp6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadBestTimeScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while mejtmp6 is still defrec2.
                                if (isSignedIn() && mejtmp6 == defrec2) {
                                    processResultMejTmp6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadBestTimeScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 14, reading the player's public 6-set best-time score.
     */
    private void loadOwnBestTimeScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultMejTmp6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnBestTimeScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget of step 14.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnBestTimeScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 5 handler. parper6 becomes pending losses plus the server count and is submitted when
     * pparcpu6 allows. It then starts step 6, the played count of the 7 set.
     */
    private void processResultPP6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 5.
        if (initcpu == 5) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnLostScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadLostScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vparper6 = parper6;
                // After a read, parper6 restarts from its pending part.
                if (leido != -1) {
                    parper6 = pparper6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // For example, pparper6 2 and server 7 give 9.
                            parper6 = (int) (pparper6 + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and returns without advancing, so the own-score
                            // load redoes step 5.
                            parper6 = vparper6;
                            if (isSignedIn()) {
                                loadOwnLostScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            // A missing own score leaves parper6 at the value set above, and leido
                            // is still set.
                            parper6 = (int) (pparper6 + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Submits when pparcpu6 is above 0 and either a read happened or the total equals
                // the pending part.
                if (pparcpu6 > 0 && (leido != -1 || parper6 == pparper6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_lost_matches), parper6);
                    if (pparper6 > 0) {
                        pparper6 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 6 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: played count of the 7 set.
                    loadPlayedScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 15 request. It loads the centered entry from the 6_rows__6_cards worst-time leaderboard
     * for processResultPerTmp6.
     */
    private void loadWorstTimeScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        collection, 1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerTmp6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without spending an
                        // attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWorstTimeScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error continues with local data
                                // only while pertmp6 is still defrec2.
                                if (isSignedIn() && pertmp6 == defrec2) {
                                    processResultPerTmp6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWorstTimeScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 15, reading the player's public 6-set worst-time score.
     */
    private void loadOwnWorstTimeScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt; an exhausted budget arms the timer.
                        if (scoreData!=null) {
                            processResultPerTmp6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWorstTimeScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors follow the same budget and timer rule.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWorstTimeScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 14 handler, the best-time step of the 6 set. It keeps the lower of the server and
     * pending times and unlocks the 40, 60 and 80 second achievements after a read. It then
     * submits the pending best and starts step 15.
     */
    private void processResultMejTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 14.
        if (initcpu == 14) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnBestTimeScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadBestTimeScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored on an entry held by another player.
                int vmejtmp6 = mejtmp6;
                if (leido != -1) {
                    mejtmp6 = pmejtmp6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower value wins, and a pending -1 takes the server value.
                            // Pending 70 with server 65 gives 65; pending 50 with server 65 keeps
                            // 50 after a read.
                            if (tmp < pmejtmp6 || pmejtmp6 == defrec2) {
                                mejtmp6 = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and leaves step 14 current for the own-score
                            // load.
                            mejtmp6 = vmejtmp6;
                            if (isSignedIn()) {
                                loadOwnBestTimeScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // The own-score path applies the same lower-wins rule.
                            if (tmp < pmejtmp6 || pmejtmp6 == defrec2) {
                                mejtmp6 = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Thresholds are inclusive; a best of 60 unlocks the 60 and 80 second
                // achievements. The defrec2 check keeps -1 from counting as a time.
                if (leido != -1) {
                    if (mejtmp6 <= 40 && mejtmp6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_seconds));
                        }
                    }
                    if (mejtmp6 <= 60 && mejtmp6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_seconds));
                        }
                    }
                    if (mejtmp6 <= 80 && mejtmp6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_80_seconds));
                        }
                    }
                }
                // Sends the pending best, not the merged one, when it exists and a read happened
                // or the two are equal, then clears it and saves.
                if (pmejtmp6 != defrec2 && (leido != -1 || mejtmp6 == pmejtmp6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_best_time), pmejtmp6);
                    pmejtmp6 = defrec2;
                    guardrecords();
                }

                // Advances to step 15 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: worst time of the 6 set.
                    loadWorstTimeScoresCards6();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 17 request. It loads the centered entry from the 6_rows__6_cards more-movements
     * leaderboard for processResultPerMov6.
     */
    private void loadMoreMovementsScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerMov6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadMoreMovementsScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while permov6 is still defrec2.
                                if (isSignedIn() && permov6 == defrec2) {
                                    processResultPerMov6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadMoreMovementsScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 17, reading the player's public 6-set more-movements score.
     */
    private void loadOwnMoreMovementsScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt and then hands over to the timer.
                        if (scoreData!=null) {
                            processResultPerMov6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnMoreMovementsScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors use the shared budget and the timer fallback.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnMoreMovementsScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 16 handler. It keeps the lower of the server and pending fewest-moves values for the 6
     * set and unlocks the 40, 50 and 60 movement achievements after a read. It then submits the
     * pending value and starts step 17.
     */
    private void processResultMejMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 16.
        if (initcpu == 16) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnFewerMovementsScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadFewerMovementsScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored when the centered entry is another player's.
                int vmejmov6 = mejmov6;
                if (leido != -1) {
                    mejmov6 = pmejmov6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower count wins, and a pending -1 takes the server count.
                            // Pending 39 with server 44 keeps 39 after a read and unlocks all
                            // three achievements.
                            if (mov < pmejmov6 || pmejmov6 == defrec2) {
                                mejmov6 = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total; the own-score load repeats step 16.
                            mejmov6 = vmejmov6;
                            if (isSignedIn()) {
                                loadOwnFewerMovementsScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            // The own-score path uses the same lower-wins rule.
                            if (mov < pmejmov6 || pmejmov6 == defrec2) {
                                mejmov6 = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }

                // Unlocking needs a read. A value of 55 unlocks only the 60 movement achievement.
                if (leido != -1) {
                    if (mejmov6 <= 40 && mejmov6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_movements));
                        }
                    }
                    if (mejmov6 <= 50 && mejmov6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_50_movements));
                        }
                    }
                    if (mejmov6 <= 60 && mejmov6 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_movements));
                        }
                    }
                }
                // Sends the pending value when it exists and a read happened or it equals the
                // total, then resets it to defrec2 and saves.
                if (pmejmov6 != defrec2 && (leido != -1 || mejmov6 == pmejmov6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements), pmejmov6);
                    pmejmov6 = defrec2;
                    guardrecords();
                }
                // Advances to step 17 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: more-movements of the 6 set.
                    loadMoreMovementsScoresCards6();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 7 request. It loads the centered entry from the 7_rows__7_cards won leaderboard for
     * processResultPG7.
     */
    private void loadWonScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPG7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without cost.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWonScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while pargan7 is still 0.
                                if (isSignedIn() && pargan7 == defrec) {
                                    processResultPG7(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWonScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 7, reading the player's public 7-set won score.
     */
    private void loadOwnWonScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultPG7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWonScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget; when it is spent the timer retries.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWonScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }
    /**
     * Step 6 handler for the 7 set. It merges the server played count with pnpar7, submits when
     * pparcpu7 allows and starts step 7. It mirrors processResultPJ with the 7 fields.
     */
    private void processResultPJ7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 6.
        if (initcpu == 6) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnPlayedScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadPlayedScoresCards7();
                    }
                }
            } else {
                // Reset so an empty result counts as 0 on the server.
                anpar7 = 0;
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // A match with cplayer gives the server count; the first read of the
                            // pass sets leido to 6 here.
                            anpar7 = (int) scoreData.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Another player's entry sends step 6 to the own-score load; the
                            // return skips the increment.
                            if (isSignedIn()) {
                                loadOwnPlayedScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        // An own-score result without a score leaves anpar7 at 0 but still counts
                        // as a read.
                        if (scoreData1.get()!=null) {
                            anpar7 = (int) scoreData1.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Server plus pending; for example, anpar7 8 and pnpar7 1 give 9.
                npar7 = anpar7 + pnpar7;
                // Submits when pparcpu7 is above 0 and either a read happened or anpar7 is 0.
                if (pparcpu7 > 0 && (leido != -1 || npar7 == pnpar7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches), npar7);
                    // anpar7 follows the submitted total, 8 becoming 9 in the example, for the
                    // minrec rebuild.
                    if (npar7 > anpar7) {
                        anpar7 = npar7;
                    }
                    if (pnpar7 > 0) {
                        pnpar7 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 7 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: won count of the 7 set.
                    loadWonScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 8 request. It loads the centered entry from the 7_rows__7_cards lost leaderboard for
     * processResultPP7.
     */
    private void loadLostScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPP7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadLostScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error continues with local data
                                // only while parper7 is still 0.
                                if (isSignedIn() && parper7 == defrec) {
                                    processResultPP7(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadLostScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 8, reading the player's public 7-set lost score.
     */
    private void loadOwnLostScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt; an exhausted budget arms the timer.
                        if (scoreData!=null) {
                            processResultPP7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnLostScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the same budget and timer fallback.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnLostScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 7 handler. pargan7 becomes pending wins plus the server count and is submitted when
     * pparcpu7 allows. The 7-set first-win achievement is unlocked after a read, and step 8
     * follows.
     */
    private void processResultPG7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 7.
        if (initcpu == 7) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWonScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWonScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry belongs to another player.
                int vpargan7 = pargan7;
                // After a read, the total restarts from its pending part.
                if (leido != -1) {
                    pargan7 = ppargan7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // For example, ppargan7 4 and server 11 give 15; the sum is narrowed
                            // from long to int.
                            pargan7 = (int) (ppargan7 + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Undoes the reset and returns, leaving step 7 to the own-score load.
                            pargan7 = vpargan7;
                            if (isSignedIn()) {
                                loadOwnWonScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            // The own-score path uses the same pending-plus-server sum.
                            pargan7 = (int) (ppargan7 + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Submits when pparcpu7 is above 0 and a read happened or the total equals the
                // pending part.
                if (pparcpu7 > 0 && (leido != -1 || pargan7 == ppargan7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_won_matches), pargan7);
                    if (ppargan7 > 0) {
                        ppargan7 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 8, then actualizacpu runs.
                initcpu++;
                actualizacpu();
                // The first-win achievement for the 7 set needs a read and a total above 0.
                if (pargan7>0 && isSignedIn() && leido != -1) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .unlockImmediate(getString(R.string.achievement_win_7_rows__7_cards_pyramid_match));
                }
                if (isSignedIn()) {
                    // Next step: lost count of the 7 set.
                    loadLostScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 18 request. It loads the centered entry from the 7_rows__7_cards best-time leaderboard
     * for processResultMejTmp7.
     */
    private void loadBestTimeScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejTmp7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without spending an
                        // attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadBestTimeScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while mejtmp7 is still defrec2.
                                if (isSignedIn() && mejtmp7 == defrec2) {
                                    processResultMejTmp7(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadBestTimeScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 18, reading the player's public 7-set best-time score.
     */
    private void loadOwnBestTimeScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultMejTmp7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnBestTimeScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 18.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnBestTimeScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 8 handler, the last count step. parper7 becomes pending losses plus the server count
     * and is submitted when pparcpu7 allows. It then starts step 9, the point total.
     */
    private void processResultPP7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 8.
        if (initcpu == 8) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnLostScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadLostScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vparper7 = parper7;
                if (leido != -1) {
                    parper7 = pparper7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // For example, pparper7 0 and server 6 give 6.
                            parper7 = (int) (pparper7 + scoreData.get().getScores().get(0).getRawScore());
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and returns without advancing.
                            parper7 = vparper7;
                            if (isSignedIn()) {
                                loadOwnLostScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            // The own-score path uses the same pending-plus-server sum.
                            parper7 = (int) (pparper7 + scoreData1.get().getRawScore());
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Submits when pparcpu7 is above 0 and a read happened or the total equals the
                // pending part.
                if (pparcpu7 > 0 && (leido != -1 || parper7 == pparper7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_lost_matches), parper7);
                    if (pparper7 > 0) {
                        pparper7 = 0;
                        guardrecords();
                    }
                }
                // Advances to step 9 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: the point total.
                    loadPtoTot();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 19 request. It loads the centered entry from the 7_rows__7_cards worst-time leaderboard
     * for processResultPerTmp7.
     */
    private void loadWorstTimeScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerTmp7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadWorstTimeScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error continues with local data
                                // only while pertmp7 is still defrec2.
                                if (isSignedIn() && pertmp7 == defrec2) {
                                    processResultPerTmp7(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadWorstTimeScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 19, reading the player's public 7-set worst-time score.
     */
    private void loadOwnWorstTimeScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer retries.
                        if (scoreData!=null) {
                            processResultPerTmp7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnWorstTimeScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget and end with the timer.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnWorstTimeScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 18 handler, the best-time step of the 7 set. It keeps the lower of the server and
     * pending times and unlocks the 40, 60 and 80 second achievements after a read. It then
     * submits the pending best and starts step 19.
     */
    private void processResultMejTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 18.
        if (initcpu == 18) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnBestTimeScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadBestTimeScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored on an entry held by another player.
                int vmejtmp7 = mejtmp7;
                if (leido != -1) {
                    mejtmp7 = pmejtmp7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower value wins, and a pending -1 takes the server value.
                            // Pending 90 with server 75 gives 75.
                            if (tmp < pmejtmp7 || pmejtmp7 == defrec2) {
                                mejtmp7 = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and leaves step 18 to the own-score load.
                            mejtmp7 = vmejtmp7;
                            if (isSignedIn()) {
                                loadOwnBestTimeScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // The own-score path applies the same lower-wins rule.
                            if (tmp < pmejtmp7 || pmejtmp7 == defrec2) {
                                mejtmp7 = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }

                // Thresholds are inclusive; 75 unlocks only the 80 second achievement.
                if (leido != -1) {
                    if (mejtmp7 <= 40 && mejtmp7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_seconds));
                        }
                    }
                    if (mejtmp7 <= 60 && mejtmp7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_seconds));
                        }
                    }
                    if (mejtmp7 <= 80 && mejtmp7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_80_seconds));
                        }
                    }
                }
                // Sends the pending best when it exists and a read happened or it equals the
                // total, then resets it to defrec2 and saves.
                if (pmejtmp7 != defrec2 && (leido != -1 || mejtmp7 == pmejtmp7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_best_time), pmejtmp7);
                    pmejtmp7 = defrec2;
                    guardrecords();
                }
                // Advances to step 19 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: worst time of the 7 set.
                    loadWorstTimeScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 21 request, the last one. It loads the centered entry from the 7_rows__7_cards
     * more-movements leaderboard for processResultPerMov7.
     */
    private void loadMoreMovementsScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPerMov7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without cost.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadMoreMovementsScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while permov7 is still defrec2.
                                if (isSignedIn() && permov7 == defrec2) {
                                    processResultPerMov7(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadMoreMovementsScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 21, reading the player's public 7-set more-movements score.
     */
    private void loadOwnMoreMovementsScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultPerMov7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnMoreMovementsScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of the final step.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnMoreMovementsScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 20 handler. It keeps the lower of the server and pending fewest-moves values for the 7
     * set and unlocks the 40, 50 and 60 movement achievements after a read. It then submits the
     * pending value and starts step 21.
     */
    private void processResultMejMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 20.
        if (initcpu == 20) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnFewerMovementsScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadFewerMovementsScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vmejmov7 = mejmov7;
                if (leido != -1) {
                    mejmov7 = pmejmov7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The lower count wins, and a pending -1 takes the server count.
                            // Pending 62 with server 49 gives 49.
                            if (mov < pmejmov7 || pmejmov7 == defrec2) {
                                mejmov7 = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total; the own-score load redoes step 20.
                            mejmov7 = vmejmov7;
                            if (isSignedIn()) {
                                loadOwnFewerMovementsScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            // The own-score path uses the same rule.
                            if (mov < pmejmov7 || pmejmov7 == defrec2) {
                                mejmov7 = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }

                // 49 unlocks the 50 and 60 movement achievements but not the 40 one.
                if (leido != -1) {
                    if (mejmov7 <= 40 && mejmov7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_40_movements));
                        }
                    }
                    if (mejmov7 <= 50 && mejmov7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_50_movements));
                        }
                    }
                    if (mejmov7 <= 60 && mejmov7 != defrec2) {
                        if (isSignedIn()) {
                            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                                    .unlockImmediate(getString(R.string.achievement_less_than_60_movements));
                        }
                    }
                }
                // Sends the pending value when it exists and a read happened or it equals the
                // total, then clears and saves.
                if (pmejmov7 != defrec2 && (leido != -1 || mejmov7 == pmejmov7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements), pmejmov7);
                    pmejmov7 = defrec2;
                    guardrecords();
                }
                // Advances to step 21 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: more-movements of the 7 set, the final step.
                    loadMoreMovementsScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 9 handler. totpto becomes pending points plus the server total and is submitted when
     * ptotpto is above 0. The points achievement gets one step per 100 points after a read. Step
     * 10 follows, and at that point actualizacpu does its minrec work.
     */
    private void processResultPtoTot(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 9.
        if (initcpu == 9) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnTotalPointsScore();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadPtoTot();
                    }
                }
            } else {
                // Pre-call value as a long, restored when the centered entry is another player's.
                long vtotpto = totpto;
                // After a read, the total restarts from its pending part.
                if (leido != -1) {
                    totpto = ptotpto;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            // Long arithmetic, so no narrowing; for example, ptotpto 1500 and
                            // server 98000 give 99500.
                            totpto = ptotpto + scoreData.get().getScores().get(0).getRawScore();
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and lets the own-score load repeat step 9.
                            totpto = vtotpto;
                            if (isSignedIn()) {
                                loadOwnTotalPointsScore();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            // The own-score path uses the same sum.
                            totpto = ptotpto + scoreData1.get().getRawScore();
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // This gate uses ptotpto rather than a pparcpu value: points are sent when some
                // are pending and a read happened or the total equals the pending part.
                if (ptotpto > 0 && (leido != -1 || totpto == ptotpto) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_total_points), totpto);
                    // Pending points are cleared and saved right after submitting.
                    ptotpto = 0;
                    guardrecords();
                }
                // Advancing to 10 makes actualizacpu run its minrec branch when leido is 0.
                initcpu++;
                actualizacpu();
                // The cast applies to totpto before the division. totpto 123456 gives 1234 steps,
                // and totals under 100 give 0, so nothing is set.
                if ((int)totpto/100 > 0 && isSignedIn() && leido != -1) {
                    Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .setStepsImmediate(getString(R.string.achievement_achieve_1000000_points), (int)totpto/100);
                }
                if (isSignedIn()) {
                    // Next step: best time of the unsuffixed set.
                    loadBestTimeScoresRows7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 12 request. It loads the centered entry from the 7_rows_pyramid fewer-movements
     * leaderboard for processResultMejMov.
     */
    private void loadFewerMovementsScoresRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejMov(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadFewerMovementsScoresRows7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while mejmov is still defrec2.
                                if (isSignedIn() && mejmov == defrec2) {
                                    processResultMejMov(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadFewerMovementsScoresRows7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 12, reading the player's public fewer-movements score.
     */
    private void loadOwnFewerMovementsScoreRows7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultMejMov(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnFewerMovementsScoreRows7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget and end with the timer.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnFewerMovementsScoreRows7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 11 handler. It keeps the higher of the server and pending worst times, submits the
     * pending value and starts step 12. No achievements depend on this value.
     */
    private void processResultPerTmp(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 11.
        if (initcpu == 11) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWorstTimeScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWorstTimeScoresRows7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vpertmp = pertmp;
                // After a read, the merge starts from the pending worst time, which may be -1.
                if (leido != -1) {
                    pertmp = ppertmp;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher value wins, and a pending -1 loses to any non-negative
                            // server time. Pending 95 with server 120 gives 120; pending 130 with
                            // server 120 keeps 130 after a read.
                            if (tmp > ppertmp) {
                                pertmp = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total; the own-score load repeats step 11 and the
                            // return skips the increment.
                            pertmp = vpertmp;
                            if (isSignedIn()) {
                                loadOwnWorstTimeScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // The own-score path applies the same higher-wins rule.
                            if (tmp > ppertmp) {
                                pertmp = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending worst time when it exists and a read happened or it equals the
                // total, then resets it to defrec2 and saves.
                if (ppertmp != defrec2 && (leido != -1 || pertmp == ppertmp) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_worst_time), ppertmp);
                    ppertmp = defrec2;
                    guardrecords();
                }
                // Advances to step 12 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: fewer-movements of the unsuffixed set.
                    loadFewerMovementsScoresRows7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 3 request. It loads the centered entry from the 6_rows__6_cards played leaderboard for
     * processResultPJ6.
     */
    private void loadPlayedScoresCards6() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPJ6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without spending an
                        // attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadPlayedScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while npar6 is still 0.
                                if (isSignedIn() && npar6 == defrec) {
                                    processResultPJ6(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadPlayedScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 3, reading the player's public 6-set played score.
     */
    private void loadOwnPlayedScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_played_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer retries.
                        if (scoreData!=null) {
                            processResultPJ6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnPlayedScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 3.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnPlayedScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 13 handler. It keeps the higher of the server and pending most-moves values, submits
     * the pending value and starts step 14, the first step of the 6 set's time and move records.
     */
    private void processResultPerMov(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 13.
        if (initcpu == 13) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnMoreMovementsScoreRows7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadMoreMovementsScoresRows7();
                    }
                }
            } else {
                // Pre-call value, restored when the centered entry is another player's.
                int vpermov = permov;
                if (leido != -1) {
                    permov = ppermov;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher count wins. Pending 140 with server 150 gives 150, and a
                            // pending -1 always takes the server count.
                            if (mov > ppermov) {
                                permov = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and returns without advancing.
                            permov = vpermov;
                            if (isSignedIn()) {
                                loadOwnMoreMovementsScoreRows7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            // The own-score path applies the same higher-wins rule.
                            if (mov > ppermov) {
                                permov = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending most-moves value when it exists and a read happened or it
                // equals the total, then clears and saves.
                if (ppermov != defrec2 && (leido != -1 || permov == ppermov) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows_pyramid_more_movements), ppermov);
                    ppermov = defrec2;
                    guardrecords();
                }
                // Advances to step 14 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: best time of the 6 set.
                    loadBestTimeScoresCards6();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 16 request. It loads the centered entry from the 6_rows__6_cards fewer-movements
     * leaderboard for processResultMejMov6.
     */
    private void loadFewerMovementsScoresCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejMov6(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadFewerMovementsScoresCards6();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while mejmov6 is still defrec2.
                                if (isSignedIn() && mejmov6 == defrec2) {
                                    processResultMejMov6(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadFewerMovementsScoresCards6();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 16, reading the player's public 6-set fewer-movements score.
     */
    private void loadOwnFewerMovementsScoreCards6() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultMejMov6(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnFewerMovementsScoreCards6();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the step budget.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnFewerMovementsScoreCards6();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 15 handler. It keeps the higher of the server and pending worst times for the 6 set,
     * submits the pending value and starts step 16.
     */
    private void processResultPerTmp6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 15.
        if (initcpu == 15) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWorstTimeScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWorstTimeScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vpertmp6 = pertmp6;
                if (leido != -1) {
                    pertmp6 = ppertmp6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher value wins; a pending -1 loses to any non-negative server
                            // time.
                            if (tmp > ppertmp6) {
                                pertmp6 = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and leaves step 15 to the own-score load.
                            pertmp6 = vpertmp6;
                            if (isSignedIn()) {
                                loadOwnWorstTimeScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // The own-score path uses the same higher-wins rule.
                            if (tmp > ppertmp6) {
                                pertmp6 = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending worst time when it exists and a read happened or it equals the
                // total, then resets and saves.
                if (ppertmp6 != defrec2 && (leido != -1 || pertmp6 == ppertmp6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_worst_time), ppertmp6);
                    ppertmp6 = defrec2;
                    guardrecords();
                }
                // Advances to step 16 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: fewer-movements of the 6 set.
                    loadFewerMovementsScoresCards6();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 6 request. It loads the centered entry from the 7_rows__7_cards played leaderboard for
     * processResultPJ7.
     */
    private void loadPlayedScoresCards7() {

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPJ7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadPlayedScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while npar7 is still 0.
                                if (isSignedIn() && npar7 == defrec) {
                                    processResultPJ7(null, null, false, false);
                                }
                            } else {
                                // Other errors retry while attempts remain.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadPlayedScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 6, reading the player's public 7-set played score.
     */
    private void loadOwnPlayedScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_played_matches),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt; an exhausted budget arms the timer.
                        if (scoreData!=null) {
                            processResultPJ7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnPlayedScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 6.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnPlayedScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 17 handler. It keeps the higher of the server and pending most-moves values for the 6
     * set, submits the pending value and starts step 18.
     */
    private void processResultPerMov6(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 17.
        if (initcpu == 17) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnMoreMovementsScoreCards6();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadMoreMovementsScoresCards6();
                    }
                }
            } else {
                // Pre-call value, restored on an entry held by another player.
                int vpermov6 = permov6;
                if (leido != -1) {
                    permov6 = ppermov6;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher count wins; for example, pending 80 with server 72 keeps
                            // 80 after a read.
                            if (mov > ppermov6) {
                                permov6 = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and returns without advancing.
                            permov6 = vpermov6;
                            if (isSignedIn()) {
                                loadOwnMoreMovementsScoreCards6();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            // The own-score path applies the same rule.
                            if (mov > ppermov6) {
                                permov6 = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending value when it exists and a read happened or it equals the
                // total, then resets and saves.
                if (ppermov6 != defrec2 && (leido != -1 || permov6 == ppermov6) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_6_rows__6_cards_pyramid_more_movements), ppermov6);
                    ppermov6 = defrec2;
                    guardrecords();
                }
                // Advances to step 18 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: best time of the 7 set.
                    loadBestTimeScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 20 request. It loads the centered entry from the 7_rows__7_cards fewer-movements
     * leaderboard for processResultMejMov7.
     */
    private void loadFewerMovementsScoresCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultMejMov7(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries for free.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadFewerMovementsScoresCards7();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // On the last attempt, a 26504 error finishes with local data only
                                // while mejmov7 is still defrec2.
                                if (isSignedIn() && mejmov7 == defrec2) {
                                    processResultMejMov7(null, null, false, false);
                                }
                            } else {
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadFewerMovementsScoresCards7();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 20, reading the player's public 7-set fewer-movements score.
     */
    private void loadOwnFewerMovementsScoreCards7() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_fewer_movements),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer takes over.
                        if (scoreData!=null) {
                            processResultMejMov7(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnFewerMovementsScoreCards7();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 20.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnFewerMovementsScoreCards7();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 19 handler. It keeps the higher of the server and pending worst times for the 7 set,
     * submits the pending value and starts step 20.
     */
    private void processResultPerTmp7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata)
    {


        try {
        // Acts only at step 19.
        if (initcpu == 19) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnWorstTimeScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadWorstTimeScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vpertmp7 = pertmp7;
                if (leido != -1) {
                    pertmp7 = ppertmp7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int tmp = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher value wins; a pending -1 loses to any non-negative server
                            // time.
                            if (tmp > ppertmp7) {
                                pertmp7 = tmp;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total and leaves step 19 to the own-score load.
                            pertmp7 = vpertmp7;
                            if (isSignedIn()) {
                                loadOwnWorstTimeScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int tmp = (int) scoreData1.get().getRawScore();
                            // The own-score path uses the same rule.
                            if (tmp > ppertmp7) {
                                pertmp7 = tmp;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending worst time when it exists and a read happened or it equals the
                // total, then resets and saves.
                if (ppertmp7 != defrec2 && (leido != -1 || pertmp7 == ppertmp7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_worst_time), ppertmp7);
                    ppertmp7 = defrec2;
                    guardrecords();
                }
                // Advances to step 20 before actualizacpu.
                initcpu++;
                actualizacpu();
                if (isSignedIn()) {
                    // Next step: fewer-movements of the 7 set.
                    loadFewerMovementsScoresCards7();
                }
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }

    /**
     * Step 9 request. It loads the centered entry from the total_points leaderboard for
     * processResultPtoTot.
     */
    private void loadPtoTot() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadPlayerCenteredScores(getString(R.string.leaderboard_total_points),
                                LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
                        1,true)
                .addOnSuccessListener(this,
                        new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                            @Override
                            public void onSuccess(
                                    AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                                processResultPtoTot(scores, null, true, false);
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // 26703 switches to the public collection and retries without spending an
                        // attempt.
                        if (e.getMessage().startsWith(Integer.toString(26703))) {
                            Depuracion("no_friends:"+initcpu,false);
                            collection=LeaderboardVariant.COLLECTION_PUBLIC;
                            if (isSignedIn()) {
                                loadPtoTot();
                            }
                        } else {
                            reintentos++;
                            if (e.getMessage().startsWith(Integer.toString(26504)) && reintentos==maxreint) {
                                Depuracion("no_data:" + isSignedIn(), false);
                                // The int default defrec is compared with the long total. On the
                                // last attempt, a 26504 error continues with local data only while
                                // totpto is 0.
                                if (isSignedIn() && totpto == defrec) {
                                    processResultPtoTot(null, null, false, false);
                                }
                            } else {
                                // Other errors retry within the budget.
                                if (isSignedIn() && reintentos < maxreint) {
                                    loadPtoTot();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Own-entry fallback for step 9, reading the player's public total_points score.
     */
    private void loadOwnTotalPointsScore() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_total_points),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> scoreData) {
                        // A null result spends an attempt, then the timer retries.
                        if (scoreData!=null) {
                            processResultPtoTot(null,scoreData,false,true);
                        } else {
                            reintentos++;
                            if (isSignedIn() && reintentos < maxreint) {
                                loadOwnTotalPointsScore();
                            } else {
                                startRetryTimer();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Errors share the budget of step 9.
                        reintentos++;
                        if (isSignedIn() && reintentos < maxreint) {
                            loadOwnTotalPointsScore();
                        } else {
                            startRetryTimer();
                        }
                    }
                });
    }

    /**
     * Step 21 handler, the last step. It keeps the higher of the server and pending most-moves
     * values for the 7 set and submits the pending value. It starts no further load: advancing to
     * 22 lets actualizacpu finish, restart or reload the pass.
     */
    private void processResultPerMov7(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoreData, AnnotatedData<LeaderboardScore> scoreData1, boolean notra, boolean nodata) {


        try {
        // Acts only at step 21.
        if (initcpu == 21) {
            if (scoreData == null && notra) {
                if (nodata) {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadOwnMoreMovementsScoreCards7();
                    } else {
                        startRetryTimer();
                    }
                } else {
                    reintentos++;
                    if (isSignedIn() && reintentos < maxreint) {
                        loadMoreMovementsScoresCards7();
                    }
                }
            } else {
                // Pre-call value, restored if the centered entry is another player's.
                int vpermov7 = permov7;
                if (leido != -1) {
                    permov7 = ppermov7;
                }
                if (notra) {
                    if (scoreData.get().getScores().getCount() > 0) {
                        if (scoreData.get().getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)) {
                            int mov = (int) scoreData.get().getScores().get(0).getRawScore();
                            // The higher count wins; a pending -1 takes any non-negative server
                            // count.
                            if (mov > ppermov7) {
                                permov7 = mov;
                            }
                            if (leido == -1) {
                                leido = initcpu;
                            }
                        } else {
                            // Restores the total; the own-score load repeats the final step.
                            permov7 = vpermov7;
                            if (isSignedIn()) {
                                loadOwnMoreMovementsScoreCards7();
                            }
                            scoreData.get().release();
                            return;
                        }
                    }
                } else {
                    if (nodata) {
                        if (scoreData1.get()!=null) {
                            int mov = (int) scoreData1.get().getRawScore();
                            // The own-score path uses the same higher-wins rule.
                            if (mov > ppermov7) {
                                permov7 = mov;
                            }
                        }
                        if (leido == -1) {
                            leido = initcpu;
                        }
                    }
                }
                // Sends the pending value when it exists and a read happened or it equals the
                // total, then resets and saves.
                if (ppermov7 != defrec2 && (leido != -1 || permov7 == ppermov7) && isSignedIn()) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                            .submitScore(getString(R.string.leaderboard_7_rows__7_cards_pyramid_more_movements), ppermov7);
                    ppermov7 = defrec2;
                    guardrecords();
                }
                // initcpu becomes numrec here, so this actualizacpu call runs the end-of-pass
                // branch.
                initcpu++;
                actualizacpu();
            }
        }
        if (notra && scoreData != null) {
            scoreData.get().release();
        }
        } catch (SecurityException e) {
            desconectabotones();
        }
    }



    /**
     * Prepares the games sign-in options and client. An account that is already signed in connects
     * at once, which on a first run also loads the anonymous records.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.
        Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        if (isSignedIn()) {
            Connected();
        }
    }

    protected void signInSilently() {


        GoogleSignInOptions signInOptions =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // A silent sign-in is tried only when the last account lacks the games scopes; with them
        // already granted nothing happens here.
        if (!GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // Connects only if sign-in actually produced an account and no
                                // connection is live, so onResume and this callback do not both
                                // start a chain.
                                if (isSignedIn() && !conectado) {
                                    Connected();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Connects a signed-in user who is not yet connected. A signed-out user gets a silent sign-in
     * attempt, but only while a pass has begun (initcpu above 0).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSignedIn()) {
            if (!conectado) {Connected();}
        } else {
            if (initcpu>0) {

                signInSilently();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the shared timer stops a pending retry from running while paused; onResume
        // resumes the step through Connected and recactl.
        if (timer2 !=null) {
            timer2.cancel();
            timer2 = null;
        }
        // Saves both copies before the activity may be stopped.
        guardrecords();
        // Makes the next onResume call Connected again.
        conectado = false;
    }

    /**
     * While initcpu is 0 this reloads the anonymous copy. That includes after onCreate has
     * connected, because step 0 completes asynchronously later.
     */
    @Override
    public void onStart() {
        super.onStart();

        final SharedPreferences prefs = getSharedPreferences("Piramide", Context.MODE_PRIVATE);

        if (initcpu == 0) {
            cargarecords(prefs,"",true);
        }
    }

    /**
     * Maps initcpu to the centered load of that step, in the chain's order. At numrec or above, or
     * when signed out, nothing starts. Connected uses it to resume after reconnecting.
     */
    private void recactl() {
        if (isSignedIn()) {
            if (initcpu == 0) {
                loadPlayedScoresRows7();
            } else if (initcpu == 1) {
                loadWonScoresRows7();
            } else if (initcpu == 2) {
                loadLostScoresRows7();
            } else if (initcpu == 3) {
                loadPlayedScoresCards6();
            } else if (initcpu == 4) {
                loadWonScoresCards6();
            } else if (initcpu == 5) {
                loadLostScoresCards6();
            } else if (initcpu == 6) {
                loadPlayedScoresCards7();
            } else if (initcpu == 7) {
                loadWonScoresCards7();
            } else if (initcpu == 8) {
                loadLostScoresCards7();
            } else if (initcpu == 9) {
                loadPtoTot();
            } else if (initcpu == 10) {
                loadBestTimeScoresRows7();
            } else if (initcpu == 11) {
                loadWorstTimeScoresRows7();
            } else if (initcpu == 12) {
                loadFewerMovementsScoresRows7();
            } else if (initcpu == 13) {
                loadMoreMovementsScoresRows7();
            } else if (initcpu == 14) {
                loadBestTimeScoresCards6();
            } else if (initcpu == 15) {
                loadWorstTimeScoresCards6();
            } else if (initcpu == 16) {
                loadFewerMovementsScoresCards6();
            } else if (initcpu == 17) {
                loadMoreMovementsScoresCards6();
            } else if (initcpu == 18) {
                loadBestTimeScoresCards7();
            } else if (initcpu == 19) {
                loadWorstTimeScoresCards7();
            } else if (initcpu == 20) {
                loadFewerMovementsScoresCards7();
            } else if (initcpu == 21) {
                loadMoreMovementsScoresCards7();
            }
        }
    }

    /**
     * Maps initcpu to the own-score load of the same step. The timer task uses it, so a retry
     * after exhausted centered attempts goes through the own-entry path.
     */
    private void recact() {
        if (isSignedIn()) {
            if (initcpu == 0) {
                loadOwnPlayedScoreRows7();
            } else if (initcpu == 1) {
                loadOwnWonScoreRows7();
            } else if (initcpu == 2) {
                loadOwnLostScoreRows7();
            } else if (initcpu == 3) {
                loadOwnPlayedScoreCards6();
            } else if (initcpu == 4) {
                loadOwnWonScoreCards6();
            } else if (initcpu == 5) {
                loadOwnLostScoreCards6();
            } else if (initcpu == 6) {
                loadOwnPlayedScoreCards7();
            } else if (initcpu == 7) {
                loadOwnWonScoreCards7();
            } else if (initcpu == 8) {
                loadOwnLostScoreCards7();
            } else if (initcpu == 9) {
                loadOwnTotalPointsScore();
            } else if (initcpu == 10) {
                loadOwnBestTimeScoreRows7();
            } else if (initcpu == 11) {
                loadOwnWorstTimeScoreRows7();
            } else if (initcpu == 12) {
                loadOwnFewerMovementsScoreRows7();
            } else if (initcpu == 13) {
                loadOwnMoreMovementsScoreRows7();
            } else if (initcpu == 14) {
                loadOwnBestTimeScoreCards6();
            } else if (initcpu == 15) {
                loadOwnWorstTimeScoreCards6();
            } else if (initcpu == 16) {
                loadOwnFewerMovementsScoreCards6();
            } else if (initcpu == 17) {
                loadOwnMoreMovementsScoreCards6();
            } else if (initcpu == 18) {
                loadOwnBestTimeScoreCards7();
            } else if (initcpu == 19) {
                loadOwnWorstTimeScoreCards7();
            } else if (initcpu == 20) {
                loadOwnFewerMovementsScoreCards7();
            } else if (initcpu == 21) {
                loadOwnMoreMovementsScoreCards7();
            }
        }
    }

    /**
     * Returns at once, so the trace calls throughout the class have no effect here. Being
     * protected, it can be overridden by a subclass.
     */
    protected void Depuracion(String msg,boolean modal) {
        return;
    }

    /**
     * Timer retry: resets the shared retry budget and runs the current step through the own-score
     * loads. The null check skips a run after onPause has already cancelled and cleared the timer;
     * the timer is read once, as onPause may clear the field while the run is under way.
     */
    class MyTimerTask2 extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer's own thread. The load calls made through recact register
            // Tasks listeners, which deliver their results on the main thread.
            Timer t = timer2;
            if (t!=null) {
                reintentos = 0;
                recact();
                // Cancelling after one run makes the periodic schedule from startRetryTimer fire a
                // single time. Clearing the field lets a later startRetryTimer arm a new timer.
                t.cancel();
                timer2 = null;
            }
        }
    }
}
