/* Stand-in for Gensee's service types. */
package com.gensee.common;

public enum ServiceType {
	WEBCAST, TRAINING, MEETING
}
