package fenlenor.analysis;

import fenlenor.dna.Nucleotide;
import fenlenor.dna.Sequence;
import fenlenor.dna.SequenceSet;
import fenlenor.dna.SequenceUtility;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
*   This class deciphers haplotypes from the unphased diploid data
*   or from multiple individuals (when individual haplotype in one site 
*   is unknown, e.g. ----A---)
*   <p>
*   Phasing follows either Clark's inference rules or Fu's best-fit
*   decomposition against the predefined haplotypes.
*/
public class HaplotypeDecoder
{
    /**
     * Output set. get clears and refills this same object, so a set returned by one call is
     * emptied by the next call.
     */
    SequenceSet hap = new SequenceSet();
    boolean debug = false, sort = false;
    SequenceUtility sample = new SequenceUtility();
    /**
     * Each individual's count on entry, in list order. restoreCount writes these back.
     */
    int[] count;
    int method = 0;


    public void setDebug(boolean d) {
            debug = d;
    }

    public void setSort(boolean sort) {
            this.sort = sort;
    }

    /**
    Returns a list of haplotypes from unphased individuals, using 
    predefined haplotypes and Clark's inference rules.<p>
    */
    public SequenceSet Clark(List ind)
    {
        return get(ind, false);
    }

    /**
        Decomposes each heterozygote according to its closest match with the 
        predefined haplotypes, using the distance function set by setFuMethod.
        @param ind The set of individuals
    */
    public SequenceSet Fu(List ind)
    {
        return get(ind, true);
    }

    /**
        Decomposes each heterozygote according to its closest match with the 
        predefined haplotypes, using the specified distance function.
        @param ind Individual sequences to be decoded.
        @param method Types of the distance function that chooses the best match.
        <li> method=0    minimum distance form the predefined haplotypes<br>
        <li> method=1    Euclidean distance from the predefined haplotypes<br>
        <li> method=2    average distance from the predefined haplotypes<br>
        <li> method=3    minimum average distance from the predefined haplotypes<br>
    */
    public SequenceSet Fu(List ind, int method) {
        this.method = method;
        return get(ind, true);
    }

    /**
        Choosing an option that decompose an unknown individual into
        two haplotypes that best approximate the predefined haplotypes.
        The approximation is calculated using the specified method.
        @param method = 0    minimum distance form the predefined haplotypes<br>
        <li> method =1    Euclidean distance from the predefined haplotypes<br>
        <li> method =2    average distance from the predefined haplotypes<br>
        <li> method =3    minimum average distance from the predefined haplotypes<br>
        <i>default method is 0</i>
    */
    public void setFuMethod(int method) {
        this.method = method;
    }

    /**
    Returns a list of haplotypes from unphased individuals, resolved with
    Fu's best-fit decomposition when fu is true, or Clark's inference
    rules otherwise. The individuals' counts are restored afterwards.<p>
    */
    public SequenceSet get(List ind, boolean fu) {
        hap.clear();
        if(debug) {
            System.out.println("Ind list");
            sample.print(ind);
        }
        findKnownHaplotypes (ind);

        if(debug) {
             System.out.println("Fully resolved haps:");
             Collections.sort(hap);
            sample.print(hap);
        }

        // isIn takes the first compatible haplotype, so this order decides which phasing Clark
        // picks. Without sorting, the order is randomized on each run.
        if(!sort)
            Collections.shuffle(hap);
        else
           Collections.sort(hap);

        if(fu)
            resolveUnknown_Fu(ind);
        else
            resolveUnknown_Clark(ind);

        if(debug) {
            if (fu) System.out.println("\nFu solution");
            else System.out.println("\nClark solution");
            Collections.sort(hap);
            sample.print(hap);
        }
        // Resolving an individual zeroes its count to mark it done. Restoring the counts returns
        // the input as it came in.
        restoreCount(ind);
        return hap;
    }


    /**
     * ind must have the same order and size as in the last findKnownHaplotypes call.
     */
    public void restoreCount(List ind) {
        Iterator it = ind.iterator();
        int num = 0;
        while (it.hasNext()) {
            Sequence a = (Sequence) it.next();
            a.setCount(count[num++]);
        }
    }


    public void findKnownHaplotypes(List ind) {
        count = new int[ind.size()];
        int num = 0;
        Iterator it = ind.iterator();
        while (it.hasNext()) {
            Sequence ss = (Sequence) it.next();

            // The count is recorded before any skip, so count stays aligned with list positions
            // even for zero-count entries.
            count[num++] = ss.getCount();
            if (ss.getCount() == 0)
                    continue;

            if (ss.isIndividual()) {
                if (debug) {
                    System.out.println(ss + " " + ss.isIndividual() +
                             " d=" + ss.difference() + " knownHap=" + ss.isHaplotypeKnown());
                }
                // Phase is taken as given when it is known or when difference() is below 2. Both
                // haplotypes get the individual's full count.
                if (ss.isHaplotypeKnown() ||
                     ss.difference() < 2) {
                    Sequence a = new Sequence(ss.getName()+"a", ss.getSequence(1).toLowerCase());
                     Sequence b = new Sequence(ss.getName()+"b", ss.getSequence(2).toLowerCase());
		    int k = ss.getCount();
                     hap.add(a, k);
                     hap.add(b, k);
                     // A zero count marks the individual as resolved, so later passes skip it.
                     ss.setCount(0);
                }
            }
            else {
                // Plain haplotypes are lowercased in place, which changes the caller's sequence
                // object as well.
                ss.setSequence(ss.getSequence().toLowerCase());
                hap.add(ss, ss.getCount());
                ss.setCount(0);
            }
        }
    }


    /**
     * Passes repeat while the previous pass resolved someone, since each new haplotype can make
     * others compatible. Individuals never matched keep a nonzero count. An empty list runs no
     * pass.
     */
    void resolveUnknown_Clark(List ind) {
        int num = ind.size();
        while (num > 0) {
            num = 0;
            for (Iterator it = ind.iterator(); it.hasNext(); ) {
                Sequence d = (Sequence) it.next();
                if (d.getCount() == 0)
                    continue;

                if (debug) {
                    System.out.print("\nClark Resolving ");
                    d.print();
                }
                // isIn rephases d in place before its two haplotypes are read below.
                if (isIn(d, hap)) {

                    if (debug) {
                        System.out.print("Clark Solution  ");
                        d.print();
                        System.out.println(d.getSequence(1) + "\n" + d.getSequence(2));
                    }
                    Sequence a = new Sequence(d.getName() +"a", d.getSequence(1));
                    Sequence b = new Sequence(d.getName() +"b", d.getSequence(2));
                    if (debug) {
                        a.print();
                        b.print();
                        if (!hap.contains(a) && !hap.contains(b))
                            System.out.println("Wrong");
                    }
                    int k = d.getCount();
                    hap.add(a, k);
                    hap.add(b, k);
                    d.setCount(0);
                    num++;
                }
            }
        }

        if (debug) {
            System.out.println("\nUnresolved individuals:");
            for (Iterator it = ind.iterator(); it.hasNext(); ) {
                Sequence dd = (Sequence) it.next();
                if (dd.getCount() > 0)
                    dd.print();
            }
        }
    }

     /*
      * Tests whether the individual ind is compatible with one of the
      * haplotypes in set, phasing ind's ambiguous sites against it
      */
     public boolean isIn(Sequence ind, Collection set) {
        for (Iterator l = set.iterator(); l.hasNext(); ) {
            Sequence a = (Sequence) l.next();
            // Sites are scanned from last to first. Reaching i < 0 means every site agreed with a.
            int i = a.getLength() - 1;
            for (; i >= 0; i--) {
                char a0 = Character.toLowerCase(a.getNucleotideAt(i)), 
                     a1 = Character.toLowerCase(ind.getNucleotideAt(i));
                if (a1 == a0) continue;
                // 'n' and gap sites match anything.
                if(a0 == 'n' || a1 == 'n') continue;
                if(a0 == '-' || a1 == '-') continue;

                // Otherwise a1 must be a two-allele code that contains a0. It is repacked with a0
                // first and written into ind.
                char[] nuc = Nucleotide.unpack(a1);
                if (nuc[0] == a0 || nuc[1] == a0) {
                    char t;
                    if (nuc[0] == a0) t = Nucleotide.pack(nuc[0], nuc[1]);
                    else t = Nucleotide.pack(nuc[1], nuc[0]);
                    ind.setNucleotideAt(i, t);
                } else
                    break;
            }
            if (i < 0) return true;
        }
        return false;
    }

    HDecipher dc = new HDecipher();

    /**
     * Every counted individual is forced to some phasing, so the first pass resolves all of them
     * and the second pass finds none. Each addition to hap changes the fits that follow.
     */
    void resolveUnknown_Fu(List ind) {
        int num = ind.size();
        while (num > 0) {
            num = 0;
            for (Iterator it = ind.iterator(); it.hasNext(); ) {
                Sequence d = (Sequence) it.next();
                if (d.getCount() == 0)
                    continue;

                if (debug) {
                    System.out.print("\nFu Resovling  ");
                    d.print();
                }
                int min = bestFit(d, hap);
                if (debug) {
                    System.out.print("Sol " + min + " ");
                    d.print();
                    System.out.println(d.getSequence(1) + "\n" + d.getSequence(2));
                }
                Sequence a = new Sequence(d.getName() + "a", d.getSequence(1));
                Sequence b = new Sequence(d.getName() + "b", d.getSequence(2));
                if (debug) {
                    a.print();
                    b.print();
                }
                int k = d.getCount();
                hap.add(a, k);
                hap.add(b, k);
                d.setCount(0);
                num++;
            }
        }

        if (debug) {
            System.out.println("\nUnresolved individuals:");
            for (Iterator it = ind.iterator(); it.hasNext(); ) {
                Sequence d = (Sequence) it.next();
                if (d.getCount() > 0)
                    d.print();
            }
        }
    }


    /**
     * Scores a candidate phasing against hap. md1 and md2 are the minimum differences of each
     * haplotype, and sum1 and sum2 are count-weighted totals. E.g. minima 2 and 3 give 2, 13 or 5
     * for methods 0, 1 and 2. Any other method gives 0.
     */
    public int distance(Sequence ind, Collection hap) {
        // These start values stand for no haplotype seen. An empty hap leaves them unchanged.
        int md1 = 100000, md2 = 100000;
        String a1 = ind.getSequence(1), a2 = ind.getSequence(2);
        Iterator l = hap.iterator();
        int sum1 = 0, sum2 = 0;
        while (l.hasNext()) {
        	Sequence seq = (Sequence) l.next();
        	String a = seq.getSequence();
            int d1 = (int) Sequence.difference(a1, a), d2 = (int) Sequence.difference(a2, a);
            sum1 += d1 * seq.getCount();
            sum2 += d2 * seq.getCount();
            md1 = (md1 > d1) ? d1 : md1;
            md2 = (md2 > d2) ? d2 : md2;
        }
        int dis = 0;
        if (method == 0) dis = (md1 > md2) ? md2 : md1;
        if (method == 1) dis = md1 * md1 + md2 * md2;
        if (method == 2) dis = md1 + md2;
        if (method == 3) dis = (sum1 > sum2) ? sum2 : sum1;
        return dis;
    }

    /**
     * Tries candidates until nextHaplotype returns null, keeping the first lowest score. The
     * winner is written into ind and its score is returned.
     */
    int bestFit(Sequence ind, Collection hap) {
        dc.setOriginal(ind.getSequence());
        // One test sequence is reused for every candidate.
        Sequence test = new Sequence();
        int min = 1000000;
        String best = null;
        int kk = 0;
        while (true) {
            String b = dc.nextHaplotype();
            if (b == null) break;
            kk++;
            if (debug && kk % 5000 == 0) System.out.print(kk + " ");
            test.setSequence(b);
            int m = distance(test, hap);
            if (m < min) {
                best = b;
                min = m;
            }
            // A score of 0 ends the search early.
            if (min == 0) break;
        }
        ind.setSequence(best);
        if (debug && kk > 5000) System.out.println(" ");
        return min;
    }
}
