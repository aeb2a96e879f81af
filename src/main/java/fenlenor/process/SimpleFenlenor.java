/*
 * Builds a random binary genealogy by repeatedly joining two uniformly chosen lineages, as in
 * Kingman's coalescent. The sample size drives setSampleSize, which fixes the event count and the
 * per-step pair counts. generateGenealogy reuses the node pool and active-line array that
 * ensureArrayCapacity sizes. Leaves occupy treeNodes[0..n-1] and each merger takes the next free
 * slot, so the last node made is the root handed to the genealogy.
 */
package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;

/**
 * SimpleFenlenor constructs genealogy based on Kingman's
 * fenlenor process
 */
public class SimpleFenlenor extends AbstractFenlenor 
{
    protected final String[] parameters = {"Theta", "SampleSize"};

    /**
     * Positions 0..n-1 hold the node indices of the lineages still active; reused across calls and
     * only ever grown.
     */
    public int[] activeLine = new int[0];
    public DefaultNode nextNode = null;
    /**
     * Scratch holders for the node being built and its two children, overwritten on every merger.
     */
    public DefaultNode[] child = new DefaultNode[2];
    /**
     * the constructor of SimpleFenlenor
     */
    public SimpleFenlenor() 
    {
        pset.clear();
        pset.allowParameter(parameters);
        setParameter(new Theta(1.0));
        setParameter(new SampleSize(5));
    }

    /**
     * Set the value of parameters 
     *
     * @param  e ParameterEvent
     */
    public void parameterChanged(ParameterEvent e) 
    {
        Parameter parameter = (Parameter)e.getSource();
        if(parameter.getName().equals("Theta") ) 
        {
        	theta = ((Double)parameter.getValue()).doubleValue();
            return;
        }
        if(parameter.getName().equals("SampleSize")) 
        {
        	// Goes through setSampleSize so the time and rate arrays follow the new size.
        	setSampleSize(((Integer)parameter.getValue()).intValue());
            return;
        }
    }

    /**
     * Set the value of parameter SampleSize. Note that
     * some of the array arrangements are made here
     *
     * @param    sampleSize number of samples of genes
     */
    protected void setSampleSize(int sampleSize) 
    {
    	nseq = sampleSize;
    	// A binary tree on nseq leaves needs exactly nseq - 1 mergers.
    	eventCount = nseq - 1;
        if( times.length != eventCount + 1 ) 
        {
            times = new double[eventCount + 1];
            rates = new double[eventCount + 1];
            // rates[i + 1] is the pair count for m = nseq - i lineages, m(m-1)/2; with nseq = 4
            // this gives rates[1..3] = 6, 3, 1. The arrays are rebuilt only when their length
            // changes.
            for(int i = 0; i < eventCount; i ++)
            	rates[i + 1] = 0.5 * (nseq - i) * (nseq - i - 1);
            rates[0] = 0.0;
        }
    }

    /**
     * Get the corrent value of parameter SampleSize
     *
     * @return     number of samples of genes
     */
    protected int getSampleSize() 
    {
        return nseq;
    }

    /**
     * generate a genealogy according to SimpleFenlenor process
     *
     * @return     the Genealogy object that contains the genealogical data
     */
    public Genealogy generateGenealogy() 
    {
        int sampleSize = getSampleSize();
        // Fewer than two samples cannot coalesce.
        if(sampleSize < 2) 
            return null;
        
        ensureArrayCapacity();
        
        // Clears every pooled node, internal ones included, before reuse.
        for( int i = treeNodes.length - 1; i >= 0; i -- )
	     	treeNodes[i].fastClear();
        
        for( int i = 0; i < sampleSize; i++ )
        {
            activeLine[i] = i;
            treeNodes[i].setSize(1);
            treeNodes[i].setNameID(i + 1);
            treeNodes[i].setName(Integer.toString(i + 1));
        }
        
        int numb = sampleSize;
        int nextEvent = 1;
        for(int n = sampleSize; n > 1; n --) 
        {
	        // pick two distinct active lines
            int i = (int)(random.nextDouble() * n);
            // j is drawn from n - 1 values and shifted past i, so the pair is distinct and
            // uniform; e.g. n = 3, i = 1, j = 1 becomes 2.
            int j = (int)(random.nextDouble() * (n - 1));
            if(j >= i) j ++;
                
            nextNode = treeNodes[numb];
            child[0] = treeNodes[activeLine[i]];
            child[1] = treeNodes[activeLine[j]];
            
            nextNode.setEventNumber(nextEvent++);
            nextNode.setSize(child[0].getSize() + child[1].getSize());
            
            for(int k = 0; k < 2; k++) 
            {
		nextNode.addChild(child[k]);       
            }
            
            // The new node takes the lower slot and the last active line moves into the higher
            // one, keeping slots 0..n-2 packed; when the higher slot is n - 1 it simply drops out.
            activeLine[i < j ? i : j] = numb;
            activeLine[i < j ? j : i] = activeLine[n - 1];
            numb++;
        }
        
        // Equals sampleSize - 1 here, and nextNode now holds the root.
        eventCount = nextEvent - 1;

        ((DefaultGenealogy)genealogy).setRoot(nextNode, treeNodes);
        setGenealogy(genealogy);
        return genealogy;
    }

    public void ensureArrayCapacity() {
        int sampleSize = getSampleSize();
        if(activeLine.length < sampleSize) 
        {
            activeLine = new int[sampleSize];
        }
        
        // n leaves plus n - 1 internal nodes; the pool is rebuilt whenever that size differs.
        if(treeNodes.length != 2 * sampleSize - 1) 
        {
            treeNodes = new DefaultNode[2 * sampleSize - 1];
            for(int k = 0; k < treeNodes.length; k++) 
            {
                treeNodes[k] = new DefaultNode();
            }
        }
    }
}
