/*
 * Base for simulators that keep their settings in a ParameterSet and publish each replicate's
 * output to ResultListeners. The constructor registers the simulator as the set's listener, so
 * every accepted setParameter reaches the subclass's parameterChanged. run calls simulate
 * repeatedly, and subclasses call fireResult to hand results to listeners.
 */
package fenlenor.parameter;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AbstractSimulator implements ParameterListener,Serializable {
    protected ParameterSet pset=new ParameterSet();
    /**
     * Defaults to effectively unlimited replicates, so run continues until stop() unless
     * setReplicate is called.
     */
    protected int nRun=Integer.MAX_VALUE;
    protected long seed;
    protected boolean moreRun=true;
    ResultEvent event;
    /**
     * Transient, so it is null after deserialization; fireResult then returns without notifying
     * anyone until a listener is added again.
     */
    transient ArrayList listener;
    public AbstractSimulator () {
        pset.clear();
        pset.addParameterListener(this);
    }

    public String[] parameterNames() {
        return pset.parameterNames();
    }
    public Parameter[] getParameters() {
        return pset.getParameters();
    }
    public Parameter getParameter(String name) {
        return pset.getParameter(name);
    }
    public void setParameter(Parameter p) {
        pset.setParameter(p);
    }
    public int parameterCount() {
        return pset.parameterCount();
    }

    public abstract void parameterChanged(ParameterEvent p);

    public abstract void setSeed(long s);

    public void setRandomSeed() {
        // Time in milliseconds is kept in seed so getSeed can report it and the run can be
        // repeated.
        seed=System.currentTimeMillis();
        setSeed(seed);
    }
     public long getSeed() {
        return seed;
    }

    public void stop() {
        moreRun=false;
    }

    public void setReplicate(int k) {
        nRun=k;
    }

    public int getReplicate() {
        return nRun;
    }

    public abstract Object simulate();

    /**
     * moreRun is reset on entry, so a stop() issued before run() has no effect. The loop runs at
     * most nRun times; simulate() fires each result.
     */
    public void run() {
        int numb=0;
        moreRun=true;
        while (moreRun&&(numb++<nRun)) {
            simulate();
        }
    }

    protected void fireResult(Object result) {
        if (listener==null) return;
        // A single event object is reused and its source is overwritten on each call, so a
        // listener must copy the result if it needs to keep it.
        if (event==null) {
            event=new ResultEvent(result);
        } else {
            event.setResult(result);
        }
        for (int i=0;i<listener.size();i++) {
            ((ResultListener)listener.get(i)).resultArrived(event);
        }
    }
    public void addResultListener(ResultListener l) {
        if (listener==null) listener=new ArrayList();
        listener.add(l);
    }
    public void removeResultListener(ResultListener l) {
        if (listener!=null) listener.remove(l);
    }

}
