/*
 * Base simulator that runs one replicate as genealogy, event times and mutation, then reports the
 * result. Subclasses supply generateGenealogy and must set eventCount and rates, from which
 * simulateCoalescenceTime draws cumulative exponential times into times. The shared dct object
 * reads those fields live and is handed to the genealogy as branch lengths before mutate(theta)
 * runs.
 */
package fenlenor.process;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import fenlenor.parameter.AbstractSimulator;
import fenlenor.parameter.ParameterEvent;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.util.RandomUtil;

import java.io.Serializable;

/**
 * base class for fenlenor simulators.
 */
abstract public class AbstractFenlenor extends AbstractSimulator implements FenlenorProcess{
	protected final double doubleZero[]=new double[0];
	protected final int intZero[]=new int[0];
	protected FenlenorTime ct;
	protected int nseq; // number of genes
	protected int eventCount; //number of events
	protected double theta;

	protected double[] times=doubleZero;
	protected double[] rates=doubleZero;
	protected int nLoci=1;
	protected Genealogy genealogy=new DefaultGenealogy();
	protected boolean debug=false;
	protected DefaultNode[] treeNodes=new DefaultNode[0];
	protected MersenneTwister64 random;
	protected Poisson poisson;
	/**
	 * general constructor
	 */
	public AbstractFenlenor() {
		super();
		random=RandomUtil.getMersenneTwister64();
		this.poisson=RandomUtil.getPoisson();
	}
	public void setDebug(boolean yes){ debug=yes; }
	/**
	 * set a random number generator for coalescence.
	 * @param random
	 */
	public void setRnGenerator(MersenneTwister64 random){ this.random=random;}

    public void generateMutation(){
        getGenealogy().mutate(theta);
    }


    protected void setFenlenorTime(FenlenorTime in) {
        ct=in;
        getGenealogy().setBranchLength(in);
    }
    
    public Genealogy getGenealogy(){ return genealogy; }

    protected void setGenealogy(Genealogy g){ genealogy=g; }

    public Object simulate(){
			setGenealogy(generateGenealogy());
			generateFenlenorTime();
    	generateMutation();
		fireResult(getGenealogy());
		return getGenealogy();
    }
    
    public FenlenorTime generateFenlenorTime(){
		simulateCoalescenceTime();
			if(getGenealogy().getRoot()!=null)
		setFenlenorTime(dct);
		return dct;
    }

    public FenlenorTime getFenlenorTime(){
    	return dct;
	}
    
    FenlenorTime dct=new ctime(); 

    /**
     * An inner class, so event reads the enclosing times and eventCount as they stand after the
     * latest simulation.
     */
    class ctime implements FenlenorTime,Serializable{
		public double event(int nth){
			// Valid indices run from 0 to eventCount inclusive, and event 0 is always time 0.
			if(nth>eventCount || nth<0 )
				throw new Error("Event number "+nth +" is out of interval [0,"+number()+"].");
			return times[nth];
		}
	
		public int number(){ return eventCount; }
    }

    // cumulative exponential waiting times for each event
    protected void simulateCoalescenceTime(){
		// The array grows only when too small, so entries past eventCount may be left from an
		// earlier run.
		if(times.length<=eventCount)
			times=new double[eventCount+1];
			
		times[0]=0;
		for(int i=1;i<=eventCount;i++){
			// Inverse-transform exponential draw with rate rates[i]; 1-U keeps the log argument in
			// (0,1]. For rates[i]=2 and U=0.5 the wait is ln2/2, about 0.347. rates[0] is never
			// read.
			times[i]=-Math.log(1-random.nextDouble())/ rates[i];
			times[i]+=times[i-1];
		}
    }

	public void setSeed(long seed) {
	}

	public abstract Genealogy generateGenealogy();
	abstract public void parameterChanged(ParameterEvent event);
}
