/*
 * Names the edges a swipe-refresh may start from, each tied to an int code so an integer can be
 * mapped back to a direction.
 */
package com.zenrira.dddh.swipeRefresh;

/**
 * This class specifies which SwipeRefreshLayout modes should be used.
 */
public enum SwipyRefreshLayoutDirection {
	/**
	 * Allow swipe-to-refresh only from the top (i.e. pull to refresh).
	 */
	TOP(0x0),

	/**
	 * Allow swipe-to-refresh only from the bottom (i.e. push to refresh).
	 */
	BOTTOM(0x1),

	/**
	 * Allow swipe-to-refresh in both directions (i.e. pull to refresh and push
	 * to refresh).
	 */
	BOTH(0x2);

	private int mValue;

	SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		// Codes with no match, such as 5, fall back to BOTH rather than failing.
		return BOTH;
	}
}
