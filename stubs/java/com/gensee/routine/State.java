/* Stand-in for Gensee's publish/record states, with the int value that RtSdk takes. */
package com.gensee.routine;

public enum State {
	S_STOPPED(0), S_RUNNING(1), S_PAUSED(2);

	private final int value;

	State(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static State valueOf(int value) {
		for (State s : values()) {
			if (s.value == value) {
				return s;
			}
		}
		return S_STOPPED;
	}
}
