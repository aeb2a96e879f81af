/*
 * Integer parameter named "Ne" for the effective population size, defaulting to 0.
 */
package fenlenor.parameter;

public class Ne extends GenericParameter {
    static final String help=
        "Ne is defined as the effective population size";
    public Ne() {
        this(0);
    }
    public Ne(int s) {
        super("Ne",new Integer(s),help);
    }

}
