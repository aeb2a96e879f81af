/*
 * Callback that GenericSupport invokes for each GenericEvent.
 */
package fenlenor.parameter;

import java.util.EventListener;

public interface GenericListener extends EventListener {
    public void genericEventArrived(GenericEvent ev);
}
