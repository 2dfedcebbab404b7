package com.velmedex.dotsandcoloring;

/**
 * A closed polygon of integer points, for telling whether a tap falls inside a region.
 */
public class Polygon {
	private final int[] xs, ys;
	private final int n;

	public Polygon(int[] xs, int[] ys, int n) {
		this.xs = xs;
		this.ys = ys;
		this.n = n;
	}

	/** Even-odd rule: a ray from the point crosses the edges an odd number of times inside. */
	public boolean contains(int x, int y) {
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			if ((ys[i] > y) != (ys[j] > y)
					&& x < xs[j] + (double) (xs[i] - xs[j]) * (y - ys[j]) / (ys[i] - ys[j]))
				inside = !inside;
		}
		return inside;
	}
}
