/*
 * Integer parameter named "SampleSize" for the number of sequences, defaulting to 0.
 */
package fenlenor.parameter;

public class SampleSize extends GenericParameter {

    static final String help=
        "SampleSize is the number of sequences in the sample.";
    public SampleSize() {
        this(0);
    }
    public SampleSize(int k) {
        super("SampleSize",new Integer(k),help);
    }
}
