/*
 * Event whose source is the Parameter just set in a ParameterSet.
 */
package fenlenor.parameter;

import java.util.EventObject;

public class ParameterEvent extends EventObject {
    public ParameterEvent (Object result) {
        super(result);
    }
    public String toString() {
        return "Parameter";
    }
    /**
     * Returns the source, which is the Parameter that changed.
     */
    public Object getResult() {
        return this.getSource();
    }

}
