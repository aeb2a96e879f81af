/*
 * Simulates microsatellite repeat sizes on a coalescent genealogy under a stepwise mutation model
 * and summarizes the sample. setGenealogy stores the root and calls updateAllele. updateAllele
 * walks the tree from each root child with a starting size of 100. On each branch it draws one
 * random step per mutation, and each leaf's final size goes into a Distribution. The resulting
 * frequency table is cached until setGenealogyChanged(true) marks it stale, and the getters,
 * heterozygosity and varOfAlleleSizes all read it. Subclasses set u and p and then call
 * initialChangeForm to rebuild the step tables.
 */
package fenlenor.mutationModel;

import cern.jet.random.engine.MersenneTwister64;

import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.Distribution;
import fenlenor.util.RandomUtil;

import java.io.Serializable;

/*
* Abstract Stepwise Mutation Model (SMM)
*
* This class will not do anything but provide necessary frame for AbstractSMM.
* The subclass should perform all the steps required to set up this AbstractSMM model.
*
*/

public abstract class AbstractSMM implements Serializable,Cloneable {
    /**
     * Repeat size given to every child of the root before any mutation is applied, so a leaf with
     * no mutations above it reports 100.
     */
    public static final int INITIAL_REPEAT_SIZE = 100;

    /**
     * Every draw in sizeAfterMutation comes from this generator, so the same seed and tree
     * reproduce the same sizes.
     */
    public MersenneTwister64 random = RandomUtil.getMersenneTwister64();
    public void setRandom(MersenneTwister64 random)
    {this.random=random;}
    /**
     * Root of the current genealogy; getSampleSize and updateAllele dereference it, so
     * setGenealogy must be called first.
     */
    protected Node root;
    /**
     * Collects one entry per leaf size and turns them into the frequency table.
     */
    protected Distribution dis;
    /**
     * Row 0 is read as repeat sizes and row 1 as counts, index-aligned, by getRepeatSize and
     * getAlleleFrequency.
     */
    protected double[][] alleleFreq;
    /**
     * When true, the next getter call rebuilds alleleFreq; updateAllele clears it after a rebuild.
     */
    protected boolean needUpdateAllele;
    /**
     * Step added to the repeat size for each slot of cds; indices match cds.
     */
    protected int[] u_s;
    /**
     * Cumulative probabilities, non-decreasing and ending at 1, that sizeAfterMutation scans to
     * pick a slot of u_s.
     */
    protected double[] cds;
    protected final int cds_length = 4;
    /**
     * Size of the large step; at 0 the two large-step slots add nothing, so probability p becomes
     * "no change".
     */
    protected int u = 0;
    /**
     * Total probability of a large step, split evenly between -u and +u.
     */
    protected double p = 0;

    /**
     * With the default u=0 and p=0, cds becomes {0.5, 1, 1, 1}, so only -1 and +1 steps occur
     * until a subclass sets parameters.
     */
    public AbstractSMM() {
        dis = new Distribution ();
        initialChangeForm();
    }

    /*
    * Step changes -1, +1, -u, +u with cumulative probabilities
    * (1-p)/2, 1-p, 1-p/2, 1.
    */
    protected void initialChangeForm() {
        // Must run again after u or p changes, since both arrays are built from the current
        // values.
        u_s = new int[cds_length];
        u_s[0] = -1;
        u_s[1] = 1;
        u_s[2] = 0 - u;
        u_s[3] = u;
        cds = new double[cds_length];
        cds[0] = (1 - p) / 2;
        cds[1] = 1 - p;
        // Example u=7, p=0.015: cds = {0.4925, 0.985, 0.9925, 1}, giving -1 and +1 a probability
        // of 0.4925 each and -7 and +7 a probability of 0.0075 each.
        cds[2] = cds[1] + p/2;
        cds[3] = 1;
    }
    
    public void setGenealogyChanged(boolean option) {
        needUpdateAllele = option;
    }

    public void setGenealogy(Genealogy genealogy) {
        setGenealogy(genealogy.getRoot());
    }

    /**
     * Marking the state changed before updateAllele forces a fresh draw even if the same tree is
     * set again.
     */
    public void setGenealogy(Node root) {
        this.root = root;
        setGenealogyChanged(true);
        updateAllele();
    }

    public int getSampleSize() {
        return root.getSize();
    }    

    public void updateAllele() {
            if (needUpdateAllele) {
                // The distribution is emptied first so that leaves from a previous genealogy are
                // not counted again.
                dis.clear();
                dis.setFactor(1.0);
                int s = INITIAL_REPEAT_SIZE;
                // The root's own branch is not mutated; each child subtree starts independently
                // from the same initial size.
                for (int i=0;i<root.getChildCount();i++) {
                    allele(root.getChildAt(i),s);
                }
                alleleFreq = dis.getFrequency();
                setGenealogyChanged(false);
            }
    }
    
    public int numOfAllele() 
    {
        updateAllele();
        return alleleFreq[0].length;
    }
    
    public int getAlleleFrequency(int index) 
    {
        updateAllele();
        return (int)alleleFreq[1][index];
    }
    
    public int getRepeatSize(int index) 
    {
        updateAllele();
        return (int)alleleFreq[0][index];
    }

    

    /**
     * Draws the branch's mutations one step at a time, then passes the result down, so every leaf
     * inherits all mutations on its path from the root. Random numbers are consumed in depth-first
     * child order, which the reproducibility of a seeded run depends on.
     */
    protected void allele(Node src, int extensionSize) {
        int mutation = src.getBranch().getMutation();
        int s = extensionSize;
        for (int i=0; i < mutation;i++) {
            s = sizeAfterMutation(s);
        }



        int cCount = src.getChildCount();
        if (cCount == 0) {
            dis.put(s);
            // The size is also stored on the leaf node, so callers can read per-sample sizes from
            // the tree.
            src.setUserObject(new Integer (s));
        } else {
            for (int i=0;i < cCount;i++) {
                allele(src.getChildAt(i),s);
            }
        }
    }


    /**
     * Picks the first slot whose cumulative probability reaches the uniform draw. Example with cds
     * {0.4925, 0.985, 0.9925, 1}: a draw of 0.99 stops at index 2, so the size moves by -u.
     * Because nextDouble is below 1 and cds[3] is 1, a slot is always found.
     */
    public int sizeAfterMutation(int s) {
        double ran = random.nextDouble();
        int index = -1;

        for (int i=0;i< this.cds_length ;i++) {
            if (cds[i] >= ran) {
                index = i;
                break;
            }
        }

        s = s + u_s[index];
        return s;
    }
    
    /*
    * Gene diversity, originally referred as expected heterozygosity
    */
    public double heterozygosity() {
        // Computes the unbiased gene diversity n/(n-1)·(1 - Σ f²) with f = count/n. Example n=4
        // with counts 2 and 2: 1 - 0.25 - 0.25 = 0.5, times 4/3 gives 0.667.
        int allele = numOfAllele();
	double He=1;
	int n = getSampleSize();
        for(int i=0;i<allele;i++){
            double freq = (double)this.getAlleleFrequency(i) /n;
            He = He - Math.pow(freq,2);
	}
	He = He*n/(n-1);
	return He;
    }

    /*
    * Variation in Allele Size 
    */
    public double varOfAlleleSizes() {
        // Expands the frequency table into one value per sample before taking the variance; the
        // counts must sum to no more than the sample size or the array index overflows.
        int sampleSize = getSampleSize();
        double[] alleleSizes = new double[sampleSize];

        int numOfAlleles = numOfAllele();
        int alleleSize;
        int index = 0;
        // Example: size 100 twice and 102 once gives {100, 100, 102}, mean 100.667, variance
        // (0.444·2 + 1.778)/2 = 1.333.
        for (int i = 0; i < numOfAlleles; ++i) {
            alleleSize = getRepeatSize(i);
            int freq = getAlleleFrequency(i);
            for (int j = index; j < (freq + index); ++j) {
                alleleSizes[j] = alleleSize;
            }
            index += freq;
        }
        return variance(alleleSizes);
    }

    public static double mean(double[] in) {
        double mean = 0;
        for (int i = 0; i < in.length; i++) {
            mean += in[i];
        }

        mean /= in.length;
        return mean;
    }

    /**
     * Returns the sample variance with divisor n-1; for a single value the sum is 0 and is
     * returned undivided.
     */
    public static double variance(double[] in) {
        double mean = mean(in);
        double var = 0;

        int n = in.length;

        for (int i = 0; i < n; i++) {
            var += Math.pow((in[i] - mean), 2);
        }

        if (n > 1) {
            var = var / (n - 1);
        }

        return var;
    }
}
