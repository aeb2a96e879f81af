/*
 * Groups the settings of a subdivided population as nested GenericParameter types named
 * "MultiPopulations." plus the class name. Scalar settings hold Double or Integer. RelativeNe and
 * SampleSizes hold arrays, one entry per subpopulation, which should agree in length with Number.
 * The migration rate is scaled as 4Nm.
 */
package fenlenor.parameter;

public class MultiPopulations {



    public static class DivergenceTime extends GenericParameter {
        static final String help=
            "DivergenceTime is the time at which populations were diverged.";
        public DivergenceTime() {
            this(0.0);
        }
        public DivergenceTime(double d) {
            super("MultiPopulations.DivergenceTime",new Double(d),help);
        }
    }

    public static class RelativeNe extends GenericParameter {
        static final String help=
            "RelativeNe is an double array about relative sizes "+
            "of the populations.";
        public RelativeNe() {
            // The empty double array fixes the value type to double[], so later values must also
            // be double arrays.
            this(new double[]{});
        }
        public RelativeNe(double[] d) {
            super("MultiPopulations.RelativeNe",d,help);
        }
    }


    public static class SampleSizes extends GenericParameter {
        static final String help= "Detail of sample size from each subpopulation";
        public SampleSizes() {
            // The empty int array fixes the type to int[]; each entry is the sample size taken
            // from one subpopulation.
            this(new int[]{});
        }
        public SampleSizes(int[] sampleSizes) {
            super("MultiPopulations.SampleSizes",sampleSizes,help);
        }

    }

    public static class MigrationRate extends GenericParameter {
        static final String help=
            "Migration parameter is defined as 4Nm where m is the migration rate per generation " +
            "and N is the effective population size";
        public MigrationRate() {
            this(0.0);
        }
        public MigrationRate(double D) {
            super("MultiPopulations.MigrationRate",new Double(D),help);
        }
    }

    public static class Number extends GenericParameter {
        static final String help=
            "Number represents the number of sub-populations";
        public Number() {
            this(0);
        }
        /**
         * Holds an Integer, so setValue accepts only Integer values afterwards.
         */
        public Number(int D) {
            super("MultiPopulations.Number",new Integer(D),help);
        }
    }

}
