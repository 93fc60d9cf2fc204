package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games' Games entry point: Leaderboards keeps submitted scores and
 * Achievements keeps unlocked achievements in the GoogleApiClient passed in; the *Intent calls
 * return intents naming the Play Games screens in the com.google.android.gms package.
 */
public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class LeaderboardsApi {
		LeaderboardsApi() {
		}

		/** Keeps the score when it beats the best one the leaderboard holds. */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			synchronized (client.scores) {
				Long best = client.scores.get(leaderboardId);
				if (best == null || score > best) {
					client.scores.put(leaderboardId, score);
				}
			}
		}

		/** The leaderboard screen, with the leaderboard id in the extra "com.google.android.gms.games.LEADERBOARD_ID". */
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return getAllLeaderboardsIntent(client).putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
		}
	}

	public static final class AchievementsApi {
		AchievementsApi() {
		}

		public void unlock(GoogleApiClient client, String achievementId) {
			client.achievements.add(achievementId);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
		}
	}
}
