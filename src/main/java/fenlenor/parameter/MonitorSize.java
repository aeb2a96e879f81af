/*
 * Integer parameter named "MonitorSize" giving the number of sequences at which monitoring begins;
 * it defaults to 0.
 */
package fenlenor.parameter;

public class MonitorSize extends GenericParameter {
    static final String help=
        "MonitorSize is the number of sequences at which monitoring will " +
        "be started";
    public MonitorSize() {
        this(0);
    }
    public MonitorSize(int s) {
        super("MonitorSize",new Integer(s),help);
    }

}
