/*
 * Lists the sound effects, each with its internal asset path; SoundPlayer uses the effect as a
 * cache key and the path to load the file.
 */
package com.talvenix.android.blockmadness.services;

public enum SoundEffect {

    SPAWN_BLOCK("mfx/spawnblock.ogg"),

    ROTATE("mfx/rotate.ogg"),

    SHAKE("mfx/shake.ogg"),

    START_GAME("mfx/startgame.ogg"),

    GAME_OVER("mfx/gameover.ogg"),

    APPLAUSE("mfx/clapping.ogg"),

    BOMB_EXPLODE("mfx/explosion.ogg");

    private final String path;

    SoundEffect(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
