/*
 * Stores exponents a and b, in that order, as an int array in a parameter named Weights.
 */
package fenlenor.parameter;

public class Weights extends GenericParameter {
    static final String help=
        "Weights are the exponents a and b of the weights i^a (n-i)^b given to mutations of size i.";
    public Weights(int a, int b) {
        super("Weights",new int[]{a,b},help);
    }
}
