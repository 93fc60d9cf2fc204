/*
 * Hosts the libGDX game in an Android activity and answers the game's AppBridge calls for banner
 * and interstitial ads, Play Games leaderboards and achievements, analytics events and device
 * checks. onCreate builds a RelativeLayout that holds the game view, prepares a banner AdView
 * sized to the screen, and creates a GameHelper when Play Services is available. Play Games calls
 * that find no signed-in player store a retry in pendingSignInAction and call signIn; the helper
 * listener later runs that retry on the UI thread. Interstitials are loaded by loadInterstitial
 * and shown by postAfterInterstitial, which hands the game's follow-up runnable to the ad's close
 * listener. Lifecycle callbacks pass pause, resume, start and stop on to the ad view, the
 * analytics session and the helper.
 */
package com.talvenix.android.blockmadness;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidLauncher extends AndroidApplication implements AppBridge {
	private BlockMadnessGame game;

	private View gameView;
	
	RelativeLayout adLayout;
	RelativeLayout.LayoutParams adLayoutParams;
	AdView adView;

	private int adWidth;
	private int adHeight;
	/**
	 * Flips on the calling thread as soon as the view change is posted to the UI thread, so
	 * repeated show or hide calls post only one change.
	 */
	private boolean adShowing = false;
	GameCallbacks adCallback;
	InterstitialAd interstitialAd = null;
	/**
	 * True only after the current interstitial reports onAdLoaded; cleared when a new load starts
	 * or the shown ad closes.
	 */
	boolean interstitialLoaded = false;
	Runnable pendingInterstitialAction = null;
	/**
	 * Counts postAfterInterstitial calls since the last shown ad, so an ad is shown at most every
	 * second call.
	 */
	private int interstitialCounter = 0;
	
	/**
	 * Holds one retry only; a later Play Games call made before sign-in finishes replaces the
	 * earlier one.
	 */
	Runnable pendingSignInAction = null;
	
	GameHelper gameHelper;
	
	final AdRequest createAdRequest() {
		// Marks the emulator as a test device, so requests from an emulator get test ads.
		return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	}
	
	@Override
	public void exitApp() {
		finish();
		// finish alone only closes the activity; System.exit(0) then ends the whole process.
		System.exit(0);
	}

	@Override
	public void unlockAchievement(final int numJewels) {
		Gdx.app.log("Block Madness", "gpgs: unlockAchievement()");
		if (gameHelper != null) {
			String achievementId = null;
			// Values below 3 leave the id null and are logged as errors; 3 through 6 each have
			// their own achievement, and every value of 7 or more falls to the default id.
			if (numJewels >= 3) {
				switch (numJewels) {
				case 3: 
					achievementId = "CgkIx7yM4s0KEAIQAw";
					break;
				case 4: 
					achievementId = "CgkIx7yM4s0KEAIQBA";
					break;
				case 5: 
					achievementId = "CgkIx7yM4s0KEAIQBQ";
					break;
				case 6: 
					achievementId = "CgkIx7yM4s0KEAIQBg";
					break;
				default: 
					achievementId = "CgkIx7yM4s0KEAIQBw";
					break;
				}
			}
			if (achievementId == null) {
				Gdx.app.error("Block Madness", "gpgs: unlockAchievement() - invalid numJewels=" + numJewels);
			} else if (isSignedInToGames()) {
				Games.Achievements.unlock(gameHelper.b(), achievementId);
			} else {
				// The retry calls this method again with the same count once the sign-in listener
				// runs it.
				this.pendingSignInAction = new Runnable() {
					@Override
					public void run() {
						unlockAchievement(numJewels);
					}
				};
				signIn();
			}
		}
	}

	@Override
	public void showBanner(final GameCallbacks callback) {
		if (!adShowing) {
			this.adCallback = callback;
			runOnUiThread(new Runnable(){
		        public void run(){
		        	if (adView != null) {
						Gdx.app.log("ads", "---> trying to display admob ad");
						adLayout.addView(adView, adLayoutParams);
						adView.loadAd(createAdRequest());
		        	}
		        }
		    });
			adShowing = true;
		}
	}

	@Override
	public void submitScore(final Difficulty difficulty, final long score) {
		Gdx.app.log("Block Madness", "gpgs: submitScore()");
		if (gameHelper != null) {
			String leaderboardId = null;
			// A constant not listed here leaves the id null, which is logged instead of submitted.
			switch (difficulty) {
			case easy: leaderboardId = "CgkIx7yM4s0KEAIQAA"; break;
			case medium: leaderboardId = "CgkIx7yM4s0KEAIQAQ"; break;
			case hard: leaderboardId = "CgkIx7yM4s0KEAIQAg"; break;
			}
			if (leaderboardId == null) {
				Gdx.app.error("Block Madness", "gpgs: submitScore() - invalid level=" + difficulty);
			} else if (isSignedInToGames()) {
				Games.Leaderboards.submitScore(gameHelper.b(), leaderboardId, score);
			} else {
				this.pendingSignInAction = new Runnable() {
					@Override
					public void run() {
						submitScore(difficulty, score);
					}
				};
				signIn();
			}
		}
	}

	@Override
	public void showLeaderboard(final Difficulty difficulty) {
		Gdx.app.log("Block Madness", "gpgs: showLeaderboardUI()");
		if (gameHelper != null) {
			String leaderboardId = null;
			switch (difficulty) {
			case easy: leaderboardId = "CgkIx7yM4s0KEAIQAA"; break;
			case medium: leaderboardId = "CgkIx7yM4s0KEAIQAQ"; break;
			case hard: leaderboardId = "CgkIx7yM4s0KEAIQAg"; break;
			}
			if (leaderboardId == null) {
				Gdx.app.error("Block Madness", "gpgs: showLeaderboardUI() - invalid level=" + difficulty);
			} else if (isSignedInToGames()) {
				// All three Play Games screens use request code 9002; onActivityResult passes
				// every result on to the helper.
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.b(), leaderboardId), 9002);
			} else {
				this.pendingSignInAction = new Runnable() {
					@Override
					public void run() {
						showLeaderboard(difficulty);
					}
				};
				signIn();
			}
		}
	}
	
	@Override
	public void openUrl(final String url) {
		runOnUiThread(new Runnable(){
	        public void run(){
	        	// Posted to the UI thread because the game calls the bridge from its own thread.
	        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        }
	    });
	}

	@Override
	public boolean postAfterInterstitial(final Runnable runnable) {
		// Example: the first call sets the counter to 1 and runs the runnable at once. The second
		// sets it to 2, and if an ad is loaded it is shown and the counter resets. If no ad is
		// loaded, the counter keeps growing, so the next call with a loaded ad shows it.
		interstitialCounter++;
		if (interstitialCounter >= 2 && interstitialAd != null && interstitialLoaded) {
			// Not run here; the ad's onAdClosed listener runs it on the game thread after the ad
			// is dismissed.
			this.pendingInterstitialAction = runnable;
			interstitialCounter = 0;
			Gdx.app.log("interstitial", "showInterstitialAd()");
			runOnUiThread(new Runnable(){
				public void run() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
			});
			return true;
		} else {
			if (runnable != null) {
				runnable.run();
			}
			// With no ad, each call starts a new load, so a failed load (which clears the ad) is
			// retried on the next call. A load still in flight is not replaced.
			if (interstitialAd == null) {
				loadInterstitial();
			}
			return false;
		}
	}

	@Override
	public GameType getGameType() {
		return GameType.BLOCK_MADNESS;
	}

	@Override
	public void logEvent(String event) {
		FlurryAgent.logEvent(event);
	}
	
	@Override
	public String getVersionName() {
		// Returned when the package lookup throws, so callers always get a string.
		final String UNKNOWN = "(unknown)";
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return (info != null ? info.versionName : UNKNOWN);
	}

	@Override
	public void hideBanner() {
		// Counterpart of showBanner. It also drops the callback, so later banner events reach
		// nobody.
		if (adShowing) {
			runOnUiThread(new Runnable(){
		        public void run(){
		        	if (adView != null) {
						Gdx.app.log("ads", "--> hide admob ad");
						adLayout.removeView(adView);
		        	}
		        }
		    });
			adCallback = null;
			adShowing = false;
		}
	}

	@Override
	public int getBannerHeight() {
		return adHeight;
	}
	
	@Override
	public boolean isSignedIn() {
		// Decides by installer package: true only when the app was installed by one of the two
		// named installers, and false for sideloads, where the installer is null.
		String installer = getPackageManager().getInstallerPackageName(getPackageName());
		return "com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer);
	}

	@Override
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return netInfo != null ? netInfo.isConnected() : false;
	}
	
	@Override
	public boolean isAdblockerInstalled() {
		boolean adBlock = false;

		// Stops at the first of these packages that the package manager finds.
		String adblockPackages[] = {"com.bigtincan.android.adfree","com.bigtincan.adfree","org.adaway", "org.adblockplus.android","waterdev.adremoval","de.ub0r.android.adBlock"};
		PackageManager pm = getPackageManager();
		for (String packageName : adblockPackages) {
			boolean installed = false;
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (installed) {
				adBlock = true;
				break;
			}
		}
		// The hosts file is read only when no listed package is found; any line containing "admob"
		// counts, and a read error leaves the result false.
		if (! adBlock) {
			// read /etc/hosts
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream("/etc/hosts")));
				String curLine = reader.readLine();
				while (curLine != null) {
					if (curLine.contains("admob")) {
						adBlock = true;
						break;
					}
					curLine = reader.readLine();
				}
			} catch (final IOException e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return adBlock;
	}
	
	@Override
	public void loadInterstitial() {
		runOnUiThread(new Runnable() {
			public void run() {
			    Gdx.app.log("interstitial", "loadInterstitialAd()");
				// Each call builds a new ad object, replacing the field. An ad still loading keeps
				// its listener, so the checks below compare against the captured ad.
				interstitialAd = new InterstitialAd(AndroidLauncher.this);
				final InterstitialAd ad = interstitialAd;
				// The flag and the listeners below follow only the current ad, not a replaced one.
				interstitialLoaded = false;
				interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
				interstitialAd.setAdListener(new AdListener() {
					  @Override
					  public void onAdClosed() {
						  interstitialLoaded = false;
						  // postRunnable moves the follow-up onto the libGDX render thread, where
						  // game code runs. The next load starts only after the pending action has
						  // run.
						  Gdx.app.postRunnable(new Runnable() {
								public void run() {
							        if (pendingInterstitialAction != null) {
							        	pendingInterstitialAction.run();
							        }
							        pendingInterstitialAction = null;
									loadInterstitial();
								}
						  });
					  }

					  @Override
					  public void onAdFailedToLoad(int errorCode) {
						  Gdx.app.error("interstitial", "onFailedToReceiveAd() => " + errorCode);
						  logEvent("Interstitial: failure notified");
						  // Clearing the field only for the current ad lets postAfterInterstitial
						  // start a new load on its next call. A late failure from a replaced ad
						  // leaves the newer ad alone.
						  if (interstitialAd == ad) {
							  interstitialAd = null;
						  }
					  }

					  @Override
					  public void onAdLoaded() {
						  // A stale ad finishing its load must not mark the newer, unloaded ad as
						  // ready.
						  if (interstitialAd == ad) {
							  interstitialLoaded = true;
						  }
						  logEvent("Interstitial: ad received");
					  }
				});
				interstitialAd.loadAd(createAdRequest());
			}
		});
	}

	@Override
	public String getAnalyticsVersion() {
		return FlurryAgent.getReleaseVersion();
	}
	
	@Override
	public boolean isPlayServicesAvailable() {
		// Decides in onCreate whether a GameHelper is built at all; without one, every Play Games
		// call here does nothing.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}
	
	public void signIn() {
		Gdx.app.log("Block Madness", "gpgs: signIn()");
		if (gameHelper != null) {
			try {
				// The try covers only posting the runnable; the helper call itself runs later on
				// the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						gameHelper.e();
					}
				});
			} catch (final Exception ex) {
				Gdx.app.log("Block Madness", "gpgs: Log in failed: " + ex.getMessage() + ".");
			}
		}
	}

	public boolean isSignedInToGames() {
		// False when no helper exists; otherwise the helper gives the answer.
		return gameHelper == null ? false : gameHelper.c();
	}
	
	@Override
	public void showAllLeaderboards() {
		Gdx.app.log("Block Madness", "gpgs: showAllLeaderboardsUI()");
		if (gameHelper != null) {
			if (isSignedInToGames()) {
				// Same flow as showLeaderboard, without an id lookup.
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.b()), 9002);
	      	} else {
	      		this.pendingSignInAction = new Runnable() {
	      			@Override
	      			public void run() {
	      				showAllLeaderboards();
	      			}
	      		};
	      		signIn();
	      	}
		}
	}

	@Override
	public void showAchievements() {
		Gdx.app.log("Block Madness", "gpgs: showAchievementsUI()");
		if (gameHelper != null) {
			if (isSignedInToGames()) {
	      	    startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.b()), 9002);
	      	} else {
	      		this.pendingSignInAction = new Runnable() {
	      			@Override
	      			public void run() {
	      				showAchievements();
	      			}
	      		};
	      		signIn();
	      	}
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		if (gameHelper != null) {
			// Lets the helper see results from its own activities as well as the 9002 screens.
			gameHelper.a(request, response, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Below 480 pixels the activity closes right after the toast. Views, ad and helper stay
		// null, which is why the lifecycle and bridge methods check for null.
		if (metrics.widthPixels < 480) {
			Toast.makeText(this, R.string.screen_too_small, Toast.LENGTH_LONG).show();
			finish();
	    } else {
			AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
			config.useAccelerometer = true;
			config.useCompass = false;
			
			adLayout = new RelativeLayout(this);
			// Must be called before setContentView below, which adds content to the window.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			game = new BlockMadnessGame(this);
			// The game view goes in first, so the banner added later by showBanner is drawn on top
			// of it.
			gameView = initializeForView(game, config);
			adLayout.addView(gameView);
	
			adLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// Overrides the WRAP_CONTENT width given to the constructor, so the banner row spans
			// the layout and CENTER_HORIZONTAL centers the ad inside it.
			adLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	
			// pick the widest banner format that fits the screen width in dp
			String adUnitId;
			AdSize adSize;
			// Example: 1080 pixels at density 3.0 is 360 dp, which gives BANNER; 1536 pixels at
			// density 2.0 is 768 dp, which gives LEADERBOARD.
			if (metrics.widthPixels / metrics.density >= 728) {
				adUnitId = "LEADERBOARD_AD_UNIT_ID";
				adSize = AdSize.LEADERBOARD;
			} else if (metrics.widthPixels / metrics.density >= 468) {
				adUnitId = "FULL_BANNER_AD_UNIT_ID";
				adSize = AdSize.FULL_BANNER;
			} else {
				adUnitId = "BANNER_AD_UNIT_ID";
				adSize = AdSize.BANNER;
			}
		    
	        
		    adWidth = adSize.getWidthInPixels(this);
		    // This pixel height is what getBannerHeight returns.
		    adHeight = adSize.getHeightInPixels(this);
			adView = new AdView(this);
			adView.setBackgroundColor(Color.TRANSPARENT);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adUnitId);
			// Each event goes to whichever callback showBanner last stored; after hideBanner it is
			// null and the event is dropped.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					if (adCallback != null) {
						adCallback.onBannerFailed();
					}
				}

				@Override
				public void onAdLeftApplication() {
					if (adCallback != null) {
						adCallback.onBannerClicked();
					}
				}

				@Override
				public void onAdLoaded() {
					if (adCallback != null) {
						adCallback.onBannerLoaded(); 
					}
				}
			});
	
			// The AdView is created but not attached here; showBanner adds it to this layout.
			setContentView(adLayout);
	
			if (isPlayServicesAvailable()) {
				gameHelper = new GameHelper(this, 1);
				gameHelper.a(false);

				GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
					@Override
					public void a() {
						Gdx.app.log("Block Madness", "gameHelper: onSignInFailed()");
					}

					@Override
					public void b() {
						Gdx.app.log("Block Madness", "gameHelper: onSignInSucceeded()");
						// Only a stored retry is run. It is posted to the UI thread and cleared
						// afterwards, so it runs once.
						if (pendingSignInAction != null) {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									pendingSignInAction.run();
									pendingSignInAction = null;
								}
							});
						}
					}

				};
				gameHelper.a(listener);
			} else {
				gameHelper = null;
			}
			
			// A session that resumes within 60000 ms (60 seconds) of ending continues the previous
			// analytics session.
			FlurryAgent.setContinueSessionMillis(60000L);
			FlurryAgent.init(this, "FLURRY_API_KEY");
			EulaDialog eulaDialog = new EulaDialog(this);
			// Shown only on the normal start path, after the content view and helper are set up.
			eulaDialog.showEula();
	    }
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			// Released before super.onDestroy while the activity still exists; null when onCreate
			// closed early.
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			// Paused before the activity pauses and resumed after it resumes, so the ad never runs
			// while the activity is inactive.
			adView.pause();
		}
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (gameView != null) {
			// Gives key and touch focus back to the game view rather than the banner once the
			// activity returns.
			gameView.requestFocus();
			gameView.requestFocusFromTouch();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics sessions open here and close in onStop, so each visible period of the activity
		// is one session.
		FlurryAgent.onStartSession(this);
		if (gameHelper != null) {
			gameHelper.a(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (gameHelper != null ) {
			gameHelper.d();
		}
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (game != null) {
			// Lets the game allow interstitials only while this window has focus, for example not
			// while a dialog or another activity is in front.
			game.setInterstitialEnabled(hasFocus);
		}
	}
	
}
