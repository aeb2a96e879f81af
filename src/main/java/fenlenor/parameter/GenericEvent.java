/*
 * Plain event carrying only its source, passed to GenericListener.
 */
package fenlenor.parameter;

import java.util.EventObject;

public class GenericEvent extends EventObject {
    public GenericEvent(Object source) {
        super(source);

    }
}
