package com.nd.android.weiboui.constant;

/**
 * Settings of a microblog vote.
 */
public class VoteConfig {
	/**
	 * The deadline the "max" button of the deadline picker reports: no end chosen, so the vote
	 * stays open as long as the service allows.
	 */
	public static final long DEF_DEADLINE_VALUE = 0L;
}
