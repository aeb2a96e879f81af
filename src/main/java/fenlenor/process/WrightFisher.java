/*
 * Simulates genealogies in a Wright-Fisher population of fixed size Ne, where several groups of
 * lineages may merge in one generation. Action precomputes, for each number of lineages, the
 * chance of any merger and a table of merger configurations. At each step generateGenealogy asks
 * it for a rate and a FenlenorEvent, draws an exponential waiting time, builds one node per
 * merging group, and packs the surviving lineages into the other half of a double buffer. Changing
 * Ne rebuilds Action, whose switch boundary decides whether events come from the table or from
 * simulating each lineage's parent.
 */
package fenlenor.process;

import cern.jet.random.engine.MersenneTwister64;

import fenlenor.parameter.Ne;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.RandomUtil;
import fenlenor.util.TextUtility;

import java.util.Arrays;
import java.util.BitSet;

/**
 * WrightFisher
 *
 * Parameters: Theta, SampleSize, Ne
 *
 * Population size is fixed
 */



public class WrightFisher extends AbstractFenlenor 
{
    private final String[] parameters = {"Theta", "SampleSize", "Ne"};
    /**
     * Two buffers of node indices: one holds the current lineages, update fills the other with the
     * survivors.
     */
    protected int[][] activeLine = new int[2][];
    protected DefaultNode[] treeNodes;
    private int Ne = 100;
    
    /**
     * the constructor of WrightFisher
     */
    public WrightFisher()
    {
        pset.clear();
        pset.allowParameter(parameters);
        setParameter(new Theta(1.0));
        setParameter(new SampleSize(20));
        setParameter(new Ne(100));
    }

    /**
     * Set the value of parameters 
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
        	nseq = ((Integer)parameter.getValue()).intValue();
            if( times.length < nseq + 1 ) 
            {    // grow the time and rate arrays when needed
                times = new double[nseq + 1];
                rates = new double[nseq + 1];
                rates[0] = 0.0;
            }
            return;
        }
        if(parameter.getName().equals("Ne")) 
        {
        	Ne =((Integer)parameter.getValue()).intValue();      	
        	// The rate and configuration tables depend on Ne, so they are rebuilt; this also
        	// resets the switch limit and debug flag to Action's defaults.
        	ec = new Action(Ne);
            return;
        }
    }
    
    public void setDebug(boolean yes) 
    {
    	debug = yes;
    	
    	if(ec != null) 
            ec.setDebug(yes);
    }
    
    public void setSwitch(double prob) 
    {
	// Creates the Action on demand so the limit can be set even before Ne changes; the setSwitch
	// call runs in both cases.
	if(ec == null) ec = new Action(Ne); // Object action with instantaneous coalescence rates for Ne
		ec.setSwitch(prob);
    }

    /**
     * Get the corrent value of parameter SampleSize
     */
    protected int getSampleSize() 
    {
        return nseq;
    }
	/**
	 * Holds the rate tables and the random source used for the waiting times.
	 */
	Action ec = null;
        DefaultNode nextNode = null;
 
    public Genealogy generateGenealogy() 
    {
        int sampleSize = getSampleSize();
        if(sampleSize < 2) 
            return null;
        
        ensureArrayCapacity();
        
        for( int i = treeNodes.length - 1; i >= 0; i -- )
            treeNodes[i].fastClear();
        
        for( int i = 0; i < sampleSize; i ++ ) 
        {
            // Leaves take node slots 0..n-1 and start at event 0.
            activeLine[0][i] = i;
            treeNodes[i].setEventNumber(0);
            treeNodes[i].setSize(1);
        }

        int n = sampleSize;
        int numb = sampleSize;
        int nextEvent = 1;
        times[0] = 0.0;
        int current = 0; // index of the activeLine buffer in use; the two buffers swap after each event
        // Each pass is one generation in which at least one merger happens.
        for(; n > 1; nextEvent ++) //while there are ancestor sequences n, 
        {
            // N times the chance that any of the n lineages share a parent; getRate needs n at
            // most Ne.
            rates[nextEvent] = ec.getRate(n);
            Action.FenlenorEvent config = ec.getFenlenorEvent(n);
            // Adds an exponential waiting time drawn at the current rate.
            times[nextEvent] = times[nextEvent - 1] - Math.log(ec.random.nextDouble()) / rates[nextEvent];
            // Local count that shadows the field; it drops by size - 1 for each merging group.
            int nseq = n;
            int leng = config.number();
            
            for(int n1 = 0; n1 < leng; n1++) 
            {
		int []members = config.get(n1);
		nextNode = treeNodes[numb];
		nextNode.setEventNumber(nextEvent);
		int csize = 0;
		// Each member's node becomes a child and its slot is marked -1; slot members[0] then takes
		// the new node, so the merged lineage keeps that position.
		for(int k = members.length - 1; k >= 0; --k) 
                {
                    Node nextChild = treeNodes[activeLine[current][members[k]]];
                    nextNode.addChild(nextChild);
                    csize += nextChild.getSize();
                    activeLine[current][members[k]] = -1;
		}
		activeLine[current][members[0]] = numb;
		nextNode.setSize(csize);
		numb ++; 
		// E.g. a triple merger removes two lineages.
		nseq -= (members.length - 1); //number of ancestral sequences
            }
        
            // Cross-checks the local count against the event's own count of sequences minus
            // members plus groups.
            if(nseq != config.ancestralSequenceCount()) 
                System.out.println(" Trouble " + nseq + " " + config.ancestralSequenceCount());
                    // Survivors are packed into the other buffer, which then becomes current.
                    update(current, n);//update the activeLines
                    current = current == 0 ? 1 : 0;
                    n = nseq;
        }
        
        // Counts the generations with mergers, which is less than sampleSize - 1 when groups of
        // three or more merged; nextNode is the last node built, the root.
        eventCount = nextEvent - 1;
        
        ((DefaultGenealogy)genealogy).setRoot(nextNode, treeNodes);
        genealogy.setBranchLength(getFenlenorTime());
        setGenealogy(genealogy);
	return(genealogy);
    }

    /**
     * Copies the non-negative entries among the first n slots of buffer current, in order, to the
     * front of the other buffer; the number copied equals the new lineage count.
     */
    void update(int current, int n) 
    {
        int next = current == 0 ? 1 : 0;
        int nc = 0;
        for(int k = 0; k < n; k++) 
        {
            if(activeLine[current][k] >= 0)
		activeLine[next][nc++] = activeLine[current][k];
        }
    }

    /**
     * This method is used to ensure the array capacity 
     */
    public void ensureArrayCapacity() 
    {
        // Buffers are only grown; 2n - 1 nodes cover the at most n - 1 internal nodes, since every
        // group removes at least one lineage.
        if(activeLine[0] == null || activeLine[0].length < getSampleSize()) 
        {
            activeLine[0] = new int[getSampleSize()];
            activeLine[1] = new int[getSampleSize()];
        }
        
        if(treeNodes == null || treeNodes.length != 2 * getSampleSize() - 1) 
        {
            treeNodes = new DefaultNode[2 * getSampleSize() - 1];
            for(int k = 0; k < treeNodes.length; k++) 
                treeNodes[k] = new DefaultNode();
        }
    }
    
    /**
     * Returns Action's rate array itself, indexed by lineage count, not the per-event rates.
     */
    public double[] getRates() {
	return ec.getRates();
    }

    /**
     * Action class 
     */
    public static class Action 
    {
        final int N;
        private int n;         
        /**
         * Lineage counts above boundary are simulated parent by parent; those at or below it draw
         * from cumu.
         */
        private int boundary = 0;
        /**
         * fac[k] = ln k! for k up to N.
         */
        double[] fac;
        /**
         * cumu[k] holds running probabilities of the config rows for k lineages, normalized to end
         * at one.
         */
        double[][] cumu;
        double[] rate;
        /**
         * Default threshold on the one-generation merger chance used by setSwitch.
         */
        double limit = 0.99;
        
        MersenneTwister64 random = RandomUtil.getMersenneTwister64();
        boolean debug = false;
	double logN = 0.0;
        final int[][] config = {//keep track of configurations and calculate the probabilities of each configuration
			{1,0},{2,0},{3,0},{4,0}, {5,0},{6,0},{7,0},{8,0}, {9,0},{10,0},
			{11,0},{12,0},{13,0},{14,0}, {15,0},{0,1},{1,1},{2,1},{3,1},{4,1},{5,1},   //each entry: {number of pairwise mergers, number of triple mergers}
			{6,1},{7,1},{8,1},{9,1},{10,1},{11,1},{12,1},{13,1},{14,1},{0,2},
			{1,2},{2,2},{3,2},{4,2},{5,2},{6,2},{7,2},{8,2},{9,2},{10,2},
			{11,2},{12,2},{13,2},{14,2}};

        int[] count = null;
        int[] id = null; 
        /**
         * cf[0][g] to cf[0][g + 1] bounds group g's members in cf[1], with cf[0][0] = 0.
         */
        int[][] cf;
        /**
         * Number of merging groups in the latest event.
         */
        int ncoalescent = 0;
        int sequenceNumber = 0;
        /**
         * One shared event object whose contents change with every getFenlenorEvent call.
         */
        FenlenorEvent aa = new FenlenorEvent();
        private BitSet[] bit;
        BitSet longbit;
        /**
         * Output buffer of pick, grown when a larger draw is needed.
         */
        int[] number = new int[6];

        /**
         * constructor
         * @param    Ne             populatin size
         */
        public Action(int Ne) 
        {
     
            N = Ne;
	    logN = Math.log(1.0 * N);
            cf = new int[2][N + 1];
            rate = new double[N + 1];
            //step 1: calculate the log factorials
            fac = new double[N + 1];
            fac[1] = fac[0] = 0.0;
            for(int k = 2; k <= N; k ++) fac[k] = fac[k - 1] + Math.log(1.0 * k);

            for(int k = 2; k <= N; k ++) 
            {
                // E.g. N = 4 gives alpha(2, 4) = 0.25 and rate[2] = 1; rate[0] and rate[1] stay 0.
                rate[k] = N * alpha(k, N);
            }
            setSwitch(limit);
        }
	
	public void setSwitch(double limit) 
        {
            this.limit = limit;
	    int kn = 0;
	    // Finds the first k whose merger chance rate[k]/N exceeds limit, or N + 1 if none does;
	    // boundary is twice that, capped at N. With N = 4 the chances are 0.25, 0.625 and about
	    // 0.906, none above 0.99, so boundary becomes 4.
	    for(kn= 2; ; kn ++) 
            {
		if(kn > N || rate[kn]/N > limit) 
                    break;
	    }
	    boundary = 2 * kn > N ? N : 2 * kn;
	    cumu = new double[boundary + 1][config.length];
            
            // compute may lower boundary further.
            compute();
	}

        /**
         * calculation of alpha
         * @param   n number of ancestral sequences
         * @param   N    the population size
         */
        public double alpha(int n, int N) 
        {
            // One minus the chance that n lineages all pick distinct parents among N, N!/((N-n)!
            // N^n), i.e. the chance of at least one merger; n must not exceed N.
            return (1.0 - Math.exp(fac[N] - fac[N - n] - n * logN));
        }

        public void setDebug(boolean yes) 
        {
            debug = yes;
        }

        /**
         * get the coalescence rate with k ancestral sequences
         * 
         */
	public double getRate(int k) 
        {
            return rate[k];
	}

	public double[] getRates() 
        {
            return rate;
	}
	
	
	public class FenlenorEvent
        {
            /**
             * Reusable member buffers for groups of 2 to 16 sequences, the only sizes get handles.
             */
            int [][]type = new int[15][];
            public FenlenorEvent() //type[i] holds the members of a merger of i + 2 sequences
            {
                for(int i = 0; i < 15; i++) type[i] = new int[i + 2];
            }

            public int number() 
            {
		return (ncoalescent);
            }
            
            /**
             * Copies group i's members from cf into the buffer for its size and returns that
             * buffer, which the next get of a same-sized group overwrites.
             */
            public int[] get(int i) 
            {
		if( i < 0 || i > ncoalescent-1 ) {
                    System.out.println("out of bound for config");
                    return null;
		}
		int k = 0;
		int len = cf[0][i + 1] - cf[0][i];
		for(k = cf[0][i]; k < cf[0][i + 1]; k ++) 
                {
                    type[len-2][k - cf[0][i]] = cf[1][k];
		}
		
		return (type[len - 2]);
            }
            
            /**
             * Total sequences taking part in any group.
             */
            public int sequenceCount() 
            {
                return(cf[0][ncoalescent]);
            }
            /**
             * Lineages left after the event: 10 sequences with one pair and one triple give 10 - 5
             * + 2 = 7.
             */
            public int ancestralSequenceCount() 
            {
		return(sequenceNumber - sequenceCount() + number());
            }
        } 
    
        
	public FenlenorEvent getFenlenorEvent(int nseq) 
        {
            // cf has N + 1 columns, so nseq must stay at most N.
            Arrays.fill(cf[0], 0, nseq + 1, 0);
            Arrays.fill(cf[1], 0, nseq + 1, -1);
            sequenceNumber = nseq;
            if(nseq > boundary) 
		useMultinomial(nseq);
            else
		useProbability(nseq);
            return(aa);
        }

        /**
         * Gives each sequence a uniformly random parent among N, one BitSet per parent, and turns
         * every parent with two or more children into a group, redrawing until a group forms so
         * the event is conditioned on a merger.
         */
        void useMultinomial(int nseq) 
        {
            if(bit == null) 
            {
		bit = new BitSet[N];
                
		for(int k = 0; k < N; k++) 
                {
                    bit[k] = new BitSet(nseq);
		}
            }
            
            int nc;
            do 
            {
                for(int k = N - 1; k >= 0; --k) 
                {
                    bit[k].clear();
		}
		
		for(int i = nseq - 1; i >= 0; --i) 
                {
                    bit[ (int)(random.nextDouble() * N) ].set(i);
		}
		
		nc = 0;
	
		int ls = 0,  ll = 0;
		for(int i = N - 1; i >= 0; --i) 
                {
                    for(int k = bit[i].nextSetBit(0); k >= 0; k = bit[i].nextSetBit(k + 1)) 
                    {
                        // A lone child is also written at ls, but ls does not advance, so the next
                        // group overwrites it.
                        cf[1][ls + (ll ++)] = k;
                    }
                    if(ll > 1) 
                    {
                        ls += ll;
			cf[0][++ nc] = ls;
                    }
                    
                    ll = 0;
		}
		
		ncoalescent = nc;
            } while( nc <= 0);
        }


        /**
         * Same sampling with one BitSet of N * nseq bits, where bit parent * nseq + i places
         * sequence i under that parent.
         */
        void useMultinomial3(int nseq) 
        {
            if(longbit == null) 
            {
		longbit = new BitSet(N * nseq);
            }
            
            int nc;
            do 
            {
                longbit.clear();
		
		for(int i = 0; i < nseq; i++) 
                {
                    longbit.set(nseq * (int)(random.nextDouble() * N) + i);
		}
		
		nc = 0;
	
		int ls = 0, ll = 0;
		for(int i = 0; i < N; i++) 
                {
                    int rangeEnd = (i + 1) * nseq;
                    for(int k = longbit.nextSetBit(i * nseq); k >= 0 && k < rangeEnd; k = longbit.nextSetBit(k + 1)) 
                    {
                        cf[1][ls + (ll ++)] = k % nseq;
                    }
                    
                    if(ll > 1) 
                    {
                        ls += ll;
                        cf[0][++ nc] = ls;
                    }
                    
                    ll = 0;
		}
		
		ncoalescent = nc;
            } while( nc <= 0);
         } 
        
        
        /**
         * Same sampling with a parent id per sequence and a child count per parent; each group is
         * gathered by scanning id for a parent whose count is above one.
         */
        void useMultinomial2(int nseq) 
        {
            if(count == null) //keep trackof how many objects are in each group
            {
                count = new int[N];
            }
            
            if(id == null || id.length < nseq) //initializing id for sequences
            {
                id = new int[nseq];
            }
            
        loop:
            for(; ; ) 
            {
                Arrays.fill(count, 0);
                Arrays.fill(id, 0, nseq, 0);
		boolean coal = false;
		for(int i = 0; i < nseq; i ++) 
                {
                    id[i] =(int)(random.nextDouble() * N);
                    count[id[i]] ++;
                    if(count[id[i]] > 1)
			coal = true;
                }
                
		if(coal) {
                    int nc = 0;
                    
                    int ls = 0;
                    for(int i = count.length - 1; i >= 0; i--)
			if(count[i] > 1) 
                        {
                            for(int j = 0, l = nseq; j < l; j++) 
                            {
				if(id[j] == i) cf[1][ls ++] = j;
                            }
                            cf[0][++ nc] = ls;
			}
                    ncoalescent = nc;
                    break loop;
		}
            } 
        }

        void useProbability(int nseq) { //samples a configuration from the cumulative probabilities
            double x = random.nextDouble();
            // Takes the first configuration whose running value reaches x, so each is chosen with
            // its probability given at least one merger.
            for(int k = 0; k < cumu[nseq].length; k++) 
            {
		if( x <= cumu[nseq][k]) 
                {
                    // Sequences involved: {2,1} gives 7 in 3 groups.
                    int kk = 2 * config[k][0] + 3 * config[k][1];
                    ncoalescent = config[k][0] + config[k][1];
		    // pick returns kk distinct indices in random order, so cutting them into consecutive
		    // runs forms random groups.
		    int[] numb = pick(kk, nseq);
	            System.arraycopy(numb, 0, cf[1], 0, kk);		
		    int next = 0;
            	    // Pairs are laid out first, then triples: {2,1} gives cf[0] = 0, 2, 4, 7.
            	    for(int j = 0; j < config[k].length; j++) 
		    {
		        for(int i = 0; i < config[k][j]; i++) 
		        {
		               // The index ++next is evaluated before the right side, so cf[0][next - 1]
		               // is the previous bound.
		               cf[0][++next] = cf[0][next - 1] + (j + 2);
		        }
		    }
                    return;
            	}
            }
        }

	/**
	 * Draws numb distinct values from 0..n-1 in random order into the shared number buffer; only
	 * the first numb entries count, and numb must not exceed n.
	 */
	int []pick(int numb, int n) 
        {
            if(numb > number.length)
                number = new int[numb];
            Arrays.fill(number, 0, numb, -1); //can be used to pick up a subet of intergers from a set of possible values

            
            for(int i = 0; i < numb; i++) 
            {
		// Starts as a rank among the n - i values not yet taken.
		number[i] = (int)(random.nextDouble() * (n - i));
		if( i == 1 && number[1] >= number[0] ) 
                    number[1]++;
		if(i > 1) 
                {
                    int posi = -1;
                    int j = 0;
                    // The rank is mapped to a value by counting untaken values upward: with n = 5,
                    // {1, 3} taken and rank 2, the untaken values are 0, 2, 4, so 4 is picked.
                    for(int loc = 0; loc < n; loc++) 
                    {
                        for(j = 0; j < i && number[j] != loc; j++) 
                        {
                        }
                        
                        if(j == i) 
                        {
                            posi ++;
                            if( posi == number[i] ) 
                            {
                                number[i] = loc;
				break;
                            }
                        }
                    }
		}
            }
            return number;
        }

        /**
         * Fills cumu rows 2 up to boundary; xxx is the total chance of any merger, while the table
         * lists only up to 15 pairs and 2 triples.
         */
        void compute() 
        {
            for(int k = 2; k < cumu.length; k++) 
            {
                double xxx = alpha(k, N);
                double sum = 0.0;
                if(debug) 
                    System.out.print("n=" + k + "  ");
		for(int i = 0; i < config.length; i++) 
                {
                    double x = probability(k, config[i]);
                    cumu[k][i] = (i == 0 ? 0.0 : cumu[k][i - 1]) + x;
                    sum += x;
                    
                    if(debug && x / xxx > 0.0001) 
                        System.out.print("P(" + config[i][0] + " " + config[i][1] + ")="
					+ TextUtility.df4.format(x / xxx) + " ");
                }
                
                if(debug)
                    System.out.println("  sum=" + TextUtility.df4.format(sum) + " "
				+ TextUtility.df4.format(sum * N - k * (k - 1) / 2)
				+ "  sum Pr=" + TextUtility.df4.format(sum / xxx));
                
		// Normalizing conditions the draw on the listed configurations.
		for(int i = 0; i < config.length; i++) 
                {
                    cumu[k][i] /= sum;
                }
                
                // If the table covers under 99.9% of alpha, k becomes the boundary and larger
                // counts switch to simulation; row k itself is still used.
                if(sum / xxx < 0.999) 
                {
                    boundary = k;
                    System.out.println("Switch boundary set to be " + boundary + " prob=" + sum / xxx);                    
                    return;
                }
            }
            
            System.out.println("Switch boundary set to be " + boundary);
        }
        
        /**
         * Chance that nseq lineages choosing among N parents form exactly configuration[0] pairs
         * and configuration[1] triples, the rest with distinct parents: n!/(n-ns)! times
         * N!/(N-nss)! over N^n, divided by (2!)^a (3!)^b a! b!.
         */
        public double probability(int nseq, int[] configuration) //probability of configuration
        {
		int nn = nseq, ns = 0, nss = 0;
		double sum = 0.0;
		for(int k = configuration.length - 1; k >= 0; k--) 
                {
                    ns += (k + 2) * configuration[k];
                    
                    // Zero when the groups need more sequences than exist.
                    if(ns > nn) return (0.0);
                    
                    nss += (k + 1) * configuration[k];
                    sum += configuration[k] * fac[k + 2] + fac[configuration[k]]; //based on combinatorics
		}
	
                // Becomes the number of distinct parents: singletons plus one per group.
                nss = nn - nss;		
		// E.g. n = 2, N = 4, {1,0}: ns = 2, nss = 1, and exp(ln 2 + ln 4 - 2 ln 4 - ln 2) = 0.25,
		// equal to alpha(2, 4).
		sum = fac[nn] - fac[nn - ns] + fac[N] - fac[N - nss] - nn * logN - sum;
		return( Math.exp(sum) );
        }

        /**
         * Probability of the configuration given that at least one merger happens.
         */
        public double conditionalProbability(int nseq, int[] configuration) 
        {
           return( probability(nseq, configuration)/alpha(nseq, N) );
        }
    }//Action
}
