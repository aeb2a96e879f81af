package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;

/**
 * Logistic growth model of the population size.
 */
public class LogisticGrowth extends SimpleFenlenor {

	// parameters
	protected double Nmin = 1, Nmax = 100, step = 0.01, rate = 10, reflection = 1, Ts = 1.5;
	/**
	 * Names accepted by pset; each one has a matching branch in parameterChanged that copies its
	 * value into a field.
	 */
	protected final String[] parameters = { "SampleSize", "Theta", "Logistic.Nmin", "Logistic.Nmax",
			"Logistic.Reflection", "Logistic.Rate", "Logistic.Step", "Logistic.SamplingTime" };

	/**
	 * Constructor
	 */
	public LogisticGrowth() {
		pset.clear();
		pset.allowParameter(parameters);
		setParameter(new SampleSize(10));
		setParameter(new Theta(1.0));
		setParameter(new fenlenor.parameter.Logistic.Nmin(1.0));
		setParameter(new fenlenor.parameter.Logistic.Nmax(100.0));
		setParameter(new fenlenor.parameter.Logistic.Reflection(1.0));
		setParameter(new fenlenor.parameter.Logistic.Rate(10.0));
		setParameter(new fenlenor.parameter.Logistic.Step(0.01));
		setParameter(new fenlenor.parameter.Logistic.SamplingTime(1.5));
	}

	@Override
	public void parameterChanged(ParameterEvent e) {
		Parameter parameter = (Parameter) e.getSource();
		// Any parameter change marks xt as stale, so the next simulateCoalescenceTime rebuilds it
		// with XtUpdate.
		needUpdate = true;
		if (parameter.getName().equals("SampleSize")) {
			nseq = ((Integer) parameter.getValue()).intValue();
			return;
		}
		if (parameter.getName().equals("Theta")) {
			theta = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.Nmin")) {
			Nmin = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.Nmax")) {
			Nmax = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.Reflection")) {
			reflection = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.Rate")) {
			rate = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.SamplingTime")) {
			Ts = ((Double) parameter.getValue()).doubleValue();
			return;
		}
		if (parameter.getName().equals("Logistic.Step")) {
			step = ((Double) parameter.getValue()).doubleValue();
			return;
		}
	}

	/** cumulative scaled inverse population size at each step back in time */
	double[] xt = new double[5000];

	/**
	 * the number of filled steps of xt. Array element index: [1, maxT]
	 */
	double maxT;

	boolean needUpdate = true;

	/*
	 * Override this method to simulate the fenlenor times. We assume Ts and
	 * step are fixed and only simulate Tn conditioning on Ts.
	 * 
	 * @see fenlenor.process.SimpleFenlenor#simulateCoalescenceTime()
	 */
	protected void simulateCoalescenceTime() {
		if (times == null || times.length <= eventCount) {
			times = new double[eventCount + 1];
		}
		if (this.needUpdate) {
			this.XtUpdate();
			needUpdate = false;
		}
		for (int i = times.length - 1; i > 0; i--)
			times[i] = 0;
		double tt = 0, t_n = 0;
		// Tb is the time at which the tabulated growth phase begins: Ts minus maxT steps. For
		// example, Ts = 1.5, step = 0.01 and maxT = 300 give Tb = -1.5. In that case every tt + U
		// is above Tb, and the constant-size shortcut in ran_tn is never taken.
		double Tb = this.Ts - this.step * this.maxT;

		times[0] = 0;
		times[1] = 0;
		// Index i runs from 1 to nseq - 1, one waiting time for each drop from n to n - 1
		// lineages. times[0] stays 0, the leaves' time.
		for (int i = 1, n = nseq; n > 1; n--) {
			t_n = ran_tn(n, Tb, tt);
			times[i] = t_n;
			tt += t_n;
			i++;
		}
		// halve the times and accumulate them from the second event on
		for (int i = 0; i <= eventCount; i++) {
			// Halving undoes the factor 2 in ran_tn. From index 2 on, each entry becomes the running
			// total of the earlier waits.
			times[i] /= 2;
			times[i] += i < 2 ? 0 : times[i - 1];
		}
	}

	/**
	 * Inverse numerical simulation to derive the X(t) with given parameters
	 */
	void XtUpdate() {
		// A negative reflection means it is derived from the rate, for example rate 10 gives 0.7.
		if (this.reflection < 0)
			reflection = 7.0 / rate;
		double x = Nmin / Nmax, T = 0, xn, Increment = 2.0 * Nmax * step, cumu = 0, z;
		int n = 0;
		xt[0] = 0;
		xn = 0;
		double xy = Nmin / Nmax;
		// The loop walks forward until the relative size reaches 0.995 of Nmax. The curve starts
		// at Nmin / Nmax and rises toward 1.
		while (xn < 0.995) {
			n++;
			T += Increment;
			z = Math.exp(-rate * (T / (2.0 * Nmax) - reflection));
			xn = xy + ((1.0 - xy) / (1.0 + z));
			// Trapezoid rule for the integral of 1 / x over one increment.
			cumu += Increment * 0.5 * (1.0 / xn + 1.0 / x);
			x = xn;
			// The array must grow before xt[n] is written, because n can equal xt.length here.
			if (n == xt.length)
				// expand array
				XtDouble();
			xt[n] = cumu / (2.0 * Nmax);
		}
		this.maxT = n;
	}

	void XtDouble() {
		double[] xxt = new double[xt.length * 2];
		System.arraycopy(xt, 0, xxt, 0, xt.length);
		xt = xxt;
	}

	/**
	 * generates the waiting time of a fenlenor event with n lineages inversely
	 * 
	 * @param n
	 *            the number of lineages
	 * @param Tb
	 *            the time beyond which the population size is no longer
	 *            constant
	 * @param tt
	 *            the time already passed
	 * @return the waiting time
	 */
	double ran_tn(int n, double Tb, double tt) {
		double t_n = 0, U, y, y0, y1, y2, x;
		// This value lies in (0, 1], so the logarithm stays finite.
		x = 1 - random.nextDouble();
		// U is an exponential draw with rate n(n-1)/2, doubled. The doubling is halved again in
		// simulateCoalescenceTime.
		U = -2.0 * Math.log(x) / (0.5 * n * (n - 1));
		if (tt + U <= Tb)
			return U;
		if (Ts <= tt) {
			// At or beyond Ts the scaled rate is taken as constant, xt[1] / step per unit time.
			t_n = U / (xt[1] / step);
			return t_n;
		}

		if (tt < Tb && tt + U > Tb) {
			t_n = Tb - tt;
			U = U - (Tb - tt);
			tt = Tb;
		}

		double x0 = (Ts - tt) / this.step;
		// The position is clamped to at least 1, so the interpolation and the binary search below
		// stay at index 1 or above.
		x0 = (x0 < 1) ? 1 : x0;

		int nb = (int) x0;
		// y0 linearly interpolates xt at the fractional step position x0.
		y0 = (xt[nb + 1] - xt[nb]) * (x0 - nb) + xt[nb];
		y = U - (y0 - xt[1]);
		if (y >= 0) {
			t_n += (Ts - tt) + (U - (y0 - xt[1])) / (xt[1] / this.step);
			return t_n;
		} else {
			int up = 1, low = (int) Math.min(nb + 1, maxT);
			// Binary search on [1, nb + 1], the step above x0 included, for the step where the
			// accumulated value measured back from y0 reaches U. The crossing is then interpolated
			// linearly between up and low.
			while (up + 1 < low) {
				int i = (up + low) / 2;
				y = y0 - xt[i];
				if ((y - U) > 0)
					up = i;
				else
					low = i;
			}
			y1 = y0 - xt[low] - U;
			y2 = y0 - xt[up] - U;
			x = (y1) / (y1 - y2);
			double tx = (y1) / (y1 - y2) * step;
			t_n += tx + step * (x0 - low);
			return t_n;
		}

	}

}
