/*
 * Constants fall into a loading group, an expanding group and a saving group, plus UNKNOWN.
 * Renaming one makes stored names unreadable by valueOf.
 */
package com.mivorio.dev468896.app500418;

/**
 * Status of a playlist manager's work, stored by name() in its preferences and read by valueOf.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING,
	EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
