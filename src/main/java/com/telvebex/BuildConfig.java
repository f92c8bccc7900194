package com.telvebex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
