/*
 * Recombination settings as nested GenericParameter types named "Recombination." plus the class
 * name.
 */
package fenlenor.parameter;

public class Recombination {



    /**
     * Integer count of loci, defaulting to 0.
     */
    public static class nLoci extends GenericParameter {
        static final String help=
            "nLoci is the number of loci ";
        public nLoci() {
            this(0);
        }
        public nLoci(int k) {
            super("Recombination.nLoci",new Integer(k),help);
        }
    }

    public static class Rate extends GenericParameter {
        static final String help=
            "Rate parameter is defined as 4Nr where r is the recombination rate " +
            "per sequence per generation and N is effective population size";
        public Rate() {
            this(0.0);
        }
        /**
         * Holds the population-scaled rate 4Nr as a Double.
         */
        public Rate(double D) {
            super("Recombination.Rate",new Double(D),help);
        }
    }

}
