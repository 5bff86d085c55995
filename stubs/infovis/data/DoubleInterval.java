// Stand-in for the missing infovis library: a closed interval of doubles.
package infovis.data;

public class DoubleInterval {
	private final double min;
	private final double max;

	public DoubleInterval(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
