/*
 * Keeps a list of GenericListeners and broadcasts events to them.
 */
package fenlenor.parameter;

import java.util.ArrayList;

public class GenericSupport {
    ArrayList list=new ArrayList();

    public void addGenericListener(GenericListener l) {
        list.add(l);
    }

    public void removeGenericListener(GenericListener l) {
        list.remove(l);
    }

    public boolean hasListener() {
        return list.size()>0;
    }

    public void fireEvent(GenericEvent ev) {
        // Listeners are notified from last added to first; the descending index also tolerates a
        // listener removing itself during the loop.
        for (int i=list.size()-1;i>=0;i--) {
            GenericListener l=(GenericListener)list.get(i);
            l.genericEventArrived(ev);
        }
    }
}
