/*
 * Two game variants; GameSettings keeps a separate preference file for each.
 */
package com.talvenix.android.blockmadness;

public enum GameType {
	BLOCK_MADNESS, SHAPETOPIA
}
