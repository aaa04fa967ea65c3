package com.prironix.commons.sys.utils.filesystem;

import java.util.Map;

import com.sun.jna.win32.W32APIOptions;

/** Holder of the JNA library options with which {@link Shell32} is loaded (the W32API defaults). */
public enum OPTIONS {
	INSTANCE;

	public Map<String, Object> getOptions() {
		return W32APIOptions.DEFAULT_OPTIONS;
	}
}
