// Stand-in for Play Games' Player: a player known by its id (the signed-in account's name).
package com.google.android.gms.games;

public interface Player { String getPlayerId(); }
