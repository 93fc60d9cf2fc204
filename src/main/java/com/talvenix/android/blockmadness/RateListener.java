package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** ClickListener for analytics-tracked rating and review submission */
class RateListener extends ClickListener {
    final GameScreen game;
    
    RateListener(GameScreen game) {
        this.game = game;
    }
    
    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The order is: notify the platform, record the click in the settings, then open the market
        // page.
        this.game.game.logEvent("Rate and Review clicked");
        this.game.game.getSettings().setRateAndReviewClicked(true);
        this.game.game.openMarketPage();
    }
}
