/*
 * Static helpers on double arrays used as points; each loop runs over the first argument's length,
 * so the other arrays must be at least that long.
 */
package fr.sydemex.scatterdice.graphedge;

import static java.lang.Math.sqrt;

public class Util {

	public static void avg(double[] x1, double[] x2, double t, double[] x) {
		int i = x1.length;
		while (i-- > 0) {
			// t=0 gives x1 and t=1 gives x2; with t=0.5, values 0 and 4 give 2.
			x[i] = x1[i] * (1 - t) + x2[i] * t;
		}
	}

	public static double dist(double[] p1, double[] p2) {
		return sqrt(distsq(p1, p2));
	}

	public static double distsq(double[] p1, double[] p2) {
		double d = 0;
		int i = p1.length;
		while (i-- > 0) {
			d += (p1[i] - p2[i]) * (p1[i] - p2[i]);
		}
		return d;
	}

	public static boolean eq(double[] p1, double[] p2) {
		int i = p1.length;
		while (i-- > 0) {
			if (p1[i] != p2[i])
				return false;
		}
		return true;
	}

	public static void cp(double[] p1, double[] p2) {
		int i = p1.length;
		while (i-- > 0) {
			p2[i] = p1[i];
		}
	}
}
