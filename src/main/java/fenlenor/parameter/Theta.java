/*
 * Wraps theta as a parameter named Theta, boxed as a Double, with help text.
 */
package fenlenor.parameter;

public class Theta extends GenericParameter {
    static final String help=
        "Theta is the population mutation rate, 4Nu for a diploid population.";
    public Theta(double t) {
        super("Theta",new Double(t),help);
    }
}
