/*
 * Callback receiving each ResultEvent a simulator fires.
 */
package fenlenor.parameter;

import java.io.Serializable;
import java.util.EventListener;

public interface ResultListener extends EventListener,Serializable {
    public void resultArrived(ResultEvent ev);
}
