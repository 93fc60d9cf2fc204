package com.google.android.gms.d;

/**
 * Stand-in for the Play services interface u that the obfuscated rounds z, ab and af implement:
 * one round over a shared t, given two byte arrays (which the rounds do not read).
 */
interface u {
	void a(byte[] first, byte[] second);
}
