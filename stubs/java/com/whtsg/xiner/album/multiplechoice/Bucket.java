/* Stand-in for the xiner album's bucket: one album (folder) of the device's pictures, with its images. */
package com.whtsg.xiner.album.multiplechoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bucket implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final String name;
	private final List<Images> images = new ArrayList<Images>();

	public Bucket(String id, String name) {
		this.id = id;
		this.name = name;
	}

	String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Images> getImages() {
		return images;
	}

	public int getImageCount() {
		return images.size();
	}
}
