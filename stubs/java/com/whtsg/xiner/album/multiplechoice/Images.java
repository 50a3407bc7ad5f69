/* Stand-in for the xiner album's image: one picture of the device's MediaStore (its id and file path). */
package com.whtsg.xiner.album.multiplechoice;

import java.io.Serializable;

public class Images implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long _id;
	private final String _data;

	public Images(long id, String data) {
		_id = id;
		_data = data;
	}

	public String get_data() {
		return _data;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Images)) {
			return false;
		}
		Images other = (Images) o;
		return _id == other._id && (_data == null ? other._data == null : _data.equals(other._data));
	}

	@Override
	public int hashCode() {
		return (int) (_id ^ (_id >>> 32));
	}
}
