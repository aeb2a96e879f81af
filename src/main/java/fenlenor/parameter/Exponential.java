/*
 * Groups the parameters of an exponential change in population size as nested GenericParameter
 * types. Each type is registered under the name "Exponential." plus its class name and holds a
 * Double. Times are in units of 2N generations.
 */
package fenlenor.parameter;

public class Exponential {

    public static class Duration extends GenericParameter {
        static final String help=
            "Duration is the length of bottle neck, " +
            "one unit corresponds to 2N generation";
        public Duration() {
            // The default duration is the largest double, so the change does not end by default.
            this(Double.MAX_VALUE);
        }
        public Duration(double d) {
            super("Exponential.Duration",new Double(d),help);
        }

    }


    public static class NRatio extends GenericParameter {
        static final String help=
            "NRatio is defined as Na/N where N is the effective "+
            "population size at time of sampling, " +
            "and Na is that at time the population started to change its size";
        public NRatio() {
            // A default ratio of 0.0 has to be replaced before it is used as a size ratio.
            this(0.0);
        }
        public NRatio(double d) {
            super("Exponential.NRatio",new Double(d),help);
        }


    }

    public static class ChangeTime extends GenericParameter {
        static final String help=
            "ChangeTime is the time at which population started to"+
            "change its size. " +
            "The scale is that one unit corresponding to 2N generations where" +
            "N is the current effective populaiton size.";
        public ChangeTime() {
            this(0.0);
        }

        public ChangeTime(double d) {
            super("Exponential.ChangeTime",new Double(d),help);
        }


    }
    
}
