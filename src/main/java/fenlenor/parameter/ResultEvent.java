/*
 * Event carrying one simulation result as its source, with a setter so a single instance can be
 * reused.
 */
package fenlenor.parameter;

import java.util.EventObject;

public class ResultEvent extends EventObject {
    public ResultEvent (Object result) {
        super(result);
    }
    /**
     * Replaces the inherited source field directly, so getSource and getResult return the new
     * result.
     */
    public void setResult(Object result) {
        super.source=result;
    }
    public String toString() {
        return "Result from a simulator";
    }
    public Object getResult() {
        return this.getSource();
    }

}
