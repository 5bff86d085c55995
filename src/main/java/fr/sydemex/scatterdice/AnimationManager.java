package fr.sydemex.scatterdice;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Advances the registered parameters over wall-clock time. The viewer calls tick once per frame;
 * a parameter that is not registered never moves by itself.
 */
public class AnimationManager {

	private static final AnimationManager instance = new AnimationManager();

	// Parameters are added from the Swing thread while the GL thread ticks.
	private final CopyOnWriteArrayList<Parameter> parameters = new CopyOnWriteArrayList<Parameter>();

	private AnimationManager() {
	}

	public static AnimationManager getInstance() {
		return instance;
	}

	public void addParameter(Parameter p) {
		parameters.add(p);
	}

	/**
	 * Moves every running parameter to the current time; those whose time is up reach their end
	 * value and stop animating.
	 */
	public void tick() {
		long now = System.nanoTime();
		for (Parameter p : parameters)
			p.advance(now);
	}

	/**
	 * A scalar that runs from one value to another over a number of seconds, shaped by ease.
	 */
	public static abstract class Parameter {
		private double value;
		private double from, to;
		private double duration;
		private long startTime;
		private boolean animating = false;

		protected Parameter(double initial) {
			value = initial;
		}

		public void start(double from, double to, double seconds) {
			this.from = from;
			this.to = to;
			this.duration = seconds;
			value = from;
			startTime = System.nanoTime();
			animating = true;
		}

		/**
		 * Freezes the current value.
		 */
		public void stop() {
			animating = false;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public double getValue() {
			return value;
		}

		public boolean isAnimating() {
			return animating;
		}

		void advance(long now) {
			if (!animating)
				return;
			// A run of zero seconds ends on the first tick.
			double t = (duration > 0) ? (now - startTime) / (duration * 1e9) : 1;
			if (t >= 1) {
				value = to;
				animating = false;
			} else {
				value = from + (to - from) * ease(t);
			}
		}

		/**
		 * Maps the elapsed fraction t in [0, 1] to the travelled fraction.
		 */
		protected abstract double ease(double t);
	}

	/**
	 * Starts and ends slowly: half a cosine period, so t = 0.5 gives 0.5 and t = 0.25 about 0.15.
	 */
	public static class PolarParameter extends Parameter {
		public PolarParameter(double initial) {
			super(initial);
		}

		@Override
		protected double ease(double t) {
			return (1 - Math.cos(Math.PI * t)) / 2;
		}
	}

	public static class LinearParameter extends Parameter {
		public LinearParameter(double initial) {
			super(initial);
		}

		@Override
		protected double ease(double t) {
			return t;
		}
	}
}
