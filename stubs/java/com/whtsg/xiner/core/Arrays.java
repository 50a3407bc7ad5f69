/* Stand-in for the xiner library's array helper: a fixed-size list view of an array, as java.util.Arrays gives. */
package com.whtsg.xiner.core;

import java.util.List;

public class Arrays {
	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
