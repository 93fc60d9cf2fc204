/*
 * Three difficulty levels; their names appear inside stored score keys.
 */
package com.talvenix.android.blockmadness;

public enum Difficulty {
    easy, medium, hard
}
