// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.math3d;

/** A point in space. */
public class Point {
	public float x;
	public float y;
	public float z;

	public void set(Point p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
