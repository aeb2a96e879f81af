package fenlenor.util;

import java.io.Serializable;
import java.util.Random;

/**
 * This class generates exponential and Poisson random numbers.
 *
 */
public class RandomNumber extends Random implements RnGenerator, Serializable {

    //------------------------------------------------------------------------
    //  Retrieve a exponential random number
    //------------------------------------------------------------------------

    public double exponential() {
        // nextDouble lies in [0, 1), so 1 - nextDouble lies in (0, 1]; minus its log is finite and
        // never negative, an exponential variate with mean 1.
        return -Math.log(1 - this.nextDouble());
    }

    //------------------------------------------------------------------------
    //  Return a poisson random variable with a
    //  mean of u.
    //------------------------------------------------------------------------
    public int poisson(double u) {
        int i = 1;

        // Above a mean of 30, a normal draw with mean and variance u is rounded to the nearest
        // integer.
        if (u > 30.0) {
            return (int) (0.5 + gasdev(u, u));
        }

        double ru = nextDouble();
        double p = Math.exp(-u);

        if (ru < p) {
            return 0;
        }

        double cump = p;

        // Adds the Poisson probabilities p(i) = p(i-1) * u / i until the running sum passes ru.
        // For u = 1, p(0) is about 0.368; ru = 0.5 exceeds it but not the sum 0.736, so 1 is
        // returned.
        for (; ru > (cump += p *= (u / i)); i++);

        return i;
    }

    //------------------------------------------------------------------------
    // Return a gaussian noise
    //------------------------------------------------------------------------

    private double gasdev(double m, double v) {
        // Polar method: a point is drawn uniformly in the unit disc, points with r >= 1 are
        // rejected, and the result has mean m and standard deviation sqrt(v).
        double v1, v2, r, fac, gset = 0.0;
        int iset = 0;

        if (iset == 0) {
            do {
                v1 = 2 * nextDouble() - 1;
                v2 = 2 * nextDouble() - 1;
                r = v1 * v1 + v2 * v2;
            } while (r >= 1);

            fac = Math.sqrt(-2.0 * Math.log(r) / r);
            gset = v1 * fac;
            iset = 1;

            return (v2 * Math.sqrt(v) * fac) + m;
        } else {
            iset = 0;

            return (gset * Math.sqrt(v)) + m;
        }
    }
}
