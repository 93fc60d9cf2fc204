/*
 * A yes/no dialog shown over a GameScreen. Answering "YES" asks the game for an interstitial and
 * hands it a BackConfirmRunnable, which opens a new MenuScreen. Hiding the dialog clears the
 * screen's backDialog.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.talvenix.android.ui.BaseDialog;

class BackConfirmDialog extends BaseDialog {
    final GameScreen screen;

    BackConfirmDialog(GameScreen gamescreen, String s, Skin skin) {
        super(s, skin);
        screen = gamescreen;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // parentAlpha is replaced by 1, so the dialog stays fully opaque even while its parent
        // fades.
        super.draw(batch, 1.0F);
    }

    /**
     * Clears screen.backDialog so the screen stops referring to this dialog once hidden.
     */
    @Override
    public void hide() {
        screen.backDialog = null;
        super.hide();
    }

    @Override
    protected void result(Object obj) {
        // Only the exact string "YES" matches; any other result object, including null, leaves the
        // game on this screen.
        if ("YES".equals(obj))
            screen.game.showInterstitial(new BackConfirmRunnable(this));
    }

}
