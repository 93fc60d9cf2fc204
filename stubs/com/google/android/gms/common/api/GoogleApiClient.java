package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient, as GameHelper.b() hands it out: it talks to
 * no server and only keeps what Games sends it. Scores come from the render thread while the UI
 * thread may read them, so both collections are synchronized.
 */
public class GoogleApiClient {
	/** The best score submitted to each leaderboard, by leaderboard id. */
	public final Map<String, Long> scores = Collections.synchronizedMap(new HashMap<String, Long>());

	/** The ids of the unlocked achievements, in unlock order. */
	public final Set<String> achievements = Collections.synchronizedSet(new LinkedHashSet<String>());
}
