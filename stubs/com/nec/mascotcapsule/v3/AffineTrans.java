/*
 * Stand-in for the MascotCapsule v3 API: a 3x4 affine matrix. The 3x3 part is fixed point with
 * 0x1000 as 1.0; the last column, m03, m13 and m23, is the translation in plain units.
 */
package com.nec.mascotcapsule.v3;

public class AffineTrans {

	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public void setIdentity() {
		set(new int[] { 0x1000, 0, 0, 0, 0, 0x1000, 0, 0, 0, 0, 0x1000, 0 });
	}

	public void set(AffineTrans a) {
		int[] values = new int[12];
		a.get(values);
		set(values);
	}

	/** Copies the matrix row by row into the first 12 entries. */
	public void get(int[] values) {
		values[0] = m00; values[1] = m01; values[2] = m02; values[3] = m03;
		values[4] = m10; values[5] = m11; values[6] = m12; values[7] = m13;
		values[8] = m20; values[9] = m21; values[10] = m22; values[11] = m23;
	}

	private void set(int[] v) {
		m00 = v[0]; m01 = v[1]; m02 = v[2]; m03 = v[3];
		m10 = v[4]; m11 = v[5]; m12 = v[6]; m13 = v[7];
		m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
	}

	private static int round(long value) {
		return (int) ((value + 2048) >> 12);
	}

	/** this = this x a. */
	public void mul(AffineTrans a) {
		int[] t = new int[12];
		int[] b = new int[12];
		get(t);
		a.get(b);
		int[] r = new int[12];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				long sum = 0;
				for (int k = 0; k < 3; k++) {
					sum += (long) t[row * 4 + k] * b[k * 4 + col];
				}
				r[row * 4 + col] = round(sum) + (col == 3 ? t[row * 4 + 3] : 0);
			}
		}
		set(r);
	}

	/** Returns M·v, plus the translation. */
	public Vector3D transform(Vector3D v) {
		long x = v.getX(), y = v.getY(), z = v.getZ();
		return new Vector3D(round(m00 * x + m01 * y + m02 * z) + m03,
				round(m10 * x + m11 * y + m12 * z) + m13,
				round(m20 * x + m21 * y + m22 * z) + m23);
	}

	public void setRotationX(int angle) {
		int c = Util3D.cos(angle), s = Util3D.sin(angle);
		set(new int[] { 0x1000, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0 });
	}

	public void setRotationZ(int angle) {
		int c = Util3D.cos(angle), s = Util3D.sin(angle);
		set(new int[] { c, -s, 0, 0, s, c, 0, 0, 0, 0, 0x1000, 0 });
	}

	/**
	 * A camera at position looking at the point target: the rows are s, u and -f, where
	 * f = normalize(target - position), s = normalize(f x up) and u = s x f, and the translation
	 * is -R·position.
	 */
	public void lookAt(Vector3D position, Vector3D target, Vector3D up) {
		double[] f = normalize(target.getX() - position.getX(), target.getY() - position.getY(),
				target.getZ() - position.getZ());
		double[] s = normalize(f[1] * up.getZ() - f[2] * up.getY(), f[2] * up.getX() - f[0] * up.getZ(),
				f[0] * up.getY() - f[1] * up.getX());
		double[] u = { s[1] * f[2] - s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] - s[1] * f[0] };
		int[] r = new int[12];
		for (int k = 0; k < 3; k++) {
			r[k] = (int) Math.round(s[k] * 4096);
			r[4 + k] = (int) Math.round(u[k] * 4096);
			r[8 + k] = (int) Math.round(-f[k] * 4096);
		}
		set(r);
		Vector3D t = transform(position);
		m03 = -t.getX();
		m13 = -t.getY();
		m23 = -t.getZ();
	}

	private static double[] normalize(double x, double y, double z) {
		double length = Math.sqrt(x * x + y * y + z * z);
		return new double[] { x / length, y / length, z / length };
	}
}
