/*
 * Groups the parameters of a logistic expansion as nested GenericParameter types. Each is named
 * "Logistic." plus its class name and holds a Double that defaults to 0.0. A simulator reads them
 * from its ParameterSet by those names. The names and defaults are what a ParameterSet matches on,
 * so renaming a name string breaks lookups.
 */
package fenlenor.parameter;

public class Logistic {

    public static class SamplingTime extends GenericParameter {
        static final String help=
            "SamplingTime is the length of time from" +
            "the sampling to the start of logistic expansion";
        public SamplingTime() {
            this(0.0);
        }
        public SamplingTime(double ts) {
            // The time runs from sampling back to the start of the expansion.
            super("Logistic.SamplingTime",new Double(ts),help);
        }

    }

    public static class Step extends GenericParameter {
        static final String help=
            "Step is the division factor for simulation";
        public Step() {
            this(0.0);
        }
        /**
         * Division factor used when stepping the logistic curve.
         */
        public Step(double s) {
            super("Logistic.Step",new Double(s),help);
        }

    }


    public static class Rate extends GenericParameter {
        static final String help=
            "Rate is the rate in logistic equation";
        public Rate() {
            this(0.0);
        }
        public Rate(double rate) {
            super("Logistic.Rate",new Double(rate),help);
        }

    }

    public static class Reflection extends GenericParameter {
        static final String help=
            "Reflection is the reflection point in logistic equation";
        public Reflection() {
            this(0.0);
        }
        /**
         * Reflection point of the logistic equation.
         */
        public Reflection(double ref) {
            super("Logistic.Reflection",new Double(ref),help);
        }

    }

    public static class Nmax extends GenericParameter {
        static final String help= "Nmax is the N at the time of sampling";
        public Nmax() {
            this(0.0);
        }
        /**
         * Nmax is the size at sampling and Nmin the size when the expansion began; both default to
         * 0.0 and must be set.
         */
        public Nmax(double nmax) {
            super("Logistic.Nmax",new Double(nmax),help);
        }

    }

    public static class Nmin extends GenericParameter {
        static final String help= "Nmin is the N at the time of expansion";
        public Nmin() {
            this(0.0);
        }
        public Nmin(double nmin) {
            super("Logistic.Nmin",new Double(nmin),help);
        }
    }

}
