package com.calvirel.hemotagpatient.device;

// Integer constants that stand in for a two-value enum.
public final class ModeConstants {

	/**
	 * TYPE_ONE and TYPE_TWO are the only two values listed in VALUES.
	 */
	public static final int
			TYPE_ONE = 1,
			TYPE_TWO = 2;

	private static final int[] VALUES = new int[]{
			TYPE_ONE, TYPE_TWO
	};

	protected ModeConstants() {

	}

}
