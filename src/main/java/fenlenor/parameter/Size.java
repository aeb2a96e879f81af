/*
 * Integer parameter named "Size" for the size of a mutation, defaulting to 0.
 */
package fenlenor.parameter;

public class Size extends GenericParameter {
    static final String help=
        "Size is the size of a mutation";
    public Size() {
        this(0);
    }
    public Size(int k) {
        super("Size",new Integer(k),help);
    }
}
