/*
 * Outcome codes that a find operation reports to its caller.
 */
package com.prironix.commons.sys.search;

public enum FindResult {

	NOMATCH,
	NOMOREMATCHES,
	MATCH;

}
