/*
 * Serializable list of ResultListeners that broadcasts a ResultEvent to each of them.
 */
package fenlenor.parameter;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultSupport implements Serializable{
    ArrayList list=new ArrayList();

    public void addResultListener(ResultListener l) {
        list.add(l);
    }

    public void removeResultListener(ResultListener l) {
        list.remove(l);
    }

    public boolean hasListener() {
        return list.size()>0;
    }

    public void fireEvent(ResultEvent ev) {
        // Notifies listeners from last added to first, so a listener may remove itself without
        // skipping others.
        for (int i=list.size()-1;i>=0;i--) {
            ResultListener l=(ResultListener)list.get(i);
            l.resultArrived(ev);
        }
    }
}
