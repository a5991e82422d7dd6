package com.DormeDex.reader.classes.helpers;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A closed polygon from its vertices in the order given (the last joined to the first), used to
 * hit-test PDF link areas in page space.
 */
public class Polygon {

	private final ArrayList<PointF> mVertices;

	private Polygon(ArrayList<PointF> vertices) {
		mVertices = vertices;
	}

	/**
	 * Even-odd rule: true when a ray from the point crosses the edges an odd number of times.
	 */
	public boolean contains(PointF point) {
		boolean inside = false;
		for (int i = 0, j = mVertices.size() - 1; i < mVertices.size(); j = i++) {
			PointF a = mVertices.get(i), b = mVertices.get(j);
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < a.x + (b.x - a.x) * (point.y - a.y) / (b.y - a.y)) {
				inside = !inside;
			}
		}
		return inside;
	}

	public static class Builder {

		private final ArrayList<PointF> mVertices = new ArrayList<PointF>();

		public Builder addVertex(PointF vertex) {
			mVertices.add(vertex);
			return this;
		}

		public Polygon build() {
			return new Polygon(mVertices);
		}
	}
}
