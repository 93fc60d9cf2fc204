/*
 * Displays the "powered by libGDX" image from its own packed atlas, fades it in, and then hands
 * over to the menu screen. show lays the image out in the root table after BaseScreen.show has
 * run, and a single action sequence on the image drives the transition. dispose asks the game to
 * release the atlas by its path before the base class cleanup runs.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class SplashScreen extends BaseScreen {
    public SplashScreen(BlockMadnessGame game) {
        super(game);
    }

    @Override
    protected String getAtlasPath() {
        return "gfx-powered-packed/pack.atlas";
    }

    @Override
    protected boolean useScreenViewport() {
        return false;
    }

    @Override
    public void dispose() {
        game.disposeAtlas(getAtlasPath());
        super.dispose();
    }

    @Override
    public void show() {
        super.show();

        final Table rootTable = getRootTable();

        // Scaling.fit keeps the logo's aspect ratio while fitting it to its cell, and the logo is
        // centered in the cell.
        Image libGDXLogo = new Image(new TextureRegionDrawable(getAtlas().findRegion("powered_by_libGDX")), Scaling.fit, Align.center);

        rootTable.add(libGDXLogo);

        // The padding of 10 keeps the logo away from the edges of the table.
        getRootTable().pad(10);

        // Alpha is set to 0 first so the 2.5 second fade starts from invisible; only after it ends
        // is this screen replaced by the menu and the interstitial loaded.
        libGDXLogo.addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.fadeIn(2.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                game.setScreen(new MenuScreen(game));
                                game.loadInterstitial();
                            }
                        })
                )
        );
    }
}
