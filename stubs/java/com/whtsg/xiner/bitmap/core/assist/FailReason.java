/* Stand-in for the xiner image loader's failure reason: Universal-Image-Loader's. */
package com.whtsg.xiner.bitmap.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {
	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
