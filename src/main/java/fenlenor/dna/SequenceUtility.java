/*
 * Collects analyses over collections of Sequence objects, most of them measured against a
 * reference built from the sequences named "outgroup". getBinary scores each site against that
 * reference and fills the shared freq field, a histogram of mutation sizes that getFreqSeq then
 * turns into printed summary tables, so getBinary must run before freq is read. pattern fills the
 * shared map and dis with per-site substitution strings that mutationPattern then tallies. Other
 * methods build lower-triangular distance matrices, trim columns in place, and pair haplotypes
 * into diploid individuals. Most methods print their results to standard output as well as
 * returning them.
 */
package fenlenor.dna;

import fenlenor.util.Distribution;
import fenlenor.util.SequenceReader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Calculate distribution of mutation distribution etc.<br>
 *
 */
public class SequenceUtility implements Serializable {
    /**
     * df formats with at most one decimal place and df2 with at most two; both are used only in
     * getFreqSeq's tables.
     */
    DecimalFormat df = new DecimalFormat("###.#");
    DecimalFormat df2 = new DecimalFormat("###.##");

    Collection sample = null;

    public SequenceUtility() {
    }

    public SequenceUtility(List sample) {
        this.sample = sample;
    }

    public void setSample(List sample) {
        this.sample = sample;
    }

    /**
     * Returns a histogram in which freq[c-1] counts the sites where c alleles among the
     * non-outgroup individuals differ from the reference's first allele; each site also prints its
     * position and size.
     */
    public int[] getFreq(Collection individuals) {
        Sequence out = find("outgroup", individuals);

        int freq[];
        if (out == null) {
            // N counts every element, including the outgroup. With an outgroup, N-1 diploid
            // individuals give 2N-2 alleles, and the array stops at 2N-3 so that fully different
            // sites fall outside it. For example, N=4 gives 6 alleles and a length of 5.
            freq = new int[2 * individuals.size() - 1];
        } else {
            freq = new int[2 * individuals.size() - 3];
        }

	// Without an outgroup the first element is the reference, and it is still counted in the loop
	// because its name is not "outgroup".
	if (out == null) out = (Sequence) individuals.iterator().next();

        for (int i = 0; i < out.getLength(); ++i) {
            // Only the first of the two characters from unpack serves as the reference allele,
            // even for a heterozygous code.
            char outs[] = Nucleotide.unpack(out.getNucleotideAt(i));
            char c = outs[0];

            Iterator l = individuals.iterator();
            int count = 0;
            int n = 0;
            while (l.hasNext()) {
                Sequence a = (Sequence) l.next();
                if (a.getName().equals("outgroup")) continue;

                char d = a.getNucleotideAt(i);
                // Sites coded 'n' or '-' in an individual add nothing to either count or n, so
                // missing data lowers n for that site.
                if (d != 'n' && d != '-') {
                    char in[] = Nucleotide.unpack(d);
                    count += in[0] == c ? 0 : 1;
                    count += in[1] == c ? 0 : 1;
                    n += 2;
                }
            }

            // A site is counted only if at least individuals.size() alleles are present and the
            // number of differing alleles is between 1 and freq.length.
            if (n >= individuals.size() && count <= freq.length
                    && count != 0) {
                System.out.println("Location=" + (i + 1) + " Mut. size="
                        + count);
                // For example, a count of 3 increments freq[2].
                freq[count - 1]++;
            }
        }
        return freq;
    }

    /**
     * Builds a sequence named "consensus" by majority vote at each site among a, g, c and t,
     * ignoring case. Characters outside those four are reported and skipped. The length comes from
     * the first sequence.
     */
    public Sequence consensus(Collection sequence) {
        String agct = "agct";

        // No sequences give null, which printBinary and getFreqSeq read as no outgroup.
        if (sequence.isEmpty()) return null;
        Object it[] = sequence.toArray();
        StringBuffer string = new StringBuffer();
        int count[] = new int[4];

        int leng = ((Sequence) it[0]).getLength();
        int max[] = new int[2];
        int id[] = new int[2];

        for (int k = 0; k < leng; ++k) {
            for (int i = 0; i < 4; ++i)
                count[i] = 0;

            for (int i = 0; i < it.length; ++i) {
                char c = ((Sequence) it[i]).getNucleotideAt(k);
                int m = agct.indexOf(Character.toLowerCase(c));
                if (m < 0) {
                    System.out.println("Sequence " + i
                            + " has ambiguious nucleotide " + c + " at "
                            + (k + 1) + "th site");
                    continue;
                }

                count[m]++;
            }

            max[0] = 0;
            max[1] = 0;
            id[0] = 0;
            id[1] = 0;
            // The strict > means ties go to the letter earlier in "agct": counts a=2 and g=2 yield
            // 'a'. A site where no sequence has a valid base also yields 'a', because id[0] stays
            // 0.
            for (int i = 0; i < 4; ++i) {
                if (count[i] > max[0]) {
                    max[1] = max[0];
                    id[1] = id[0];
                    max[0] = count[i];
                    id[0] = i;
                } else if (count[i] > max[1]) {
                    max[1] = count[i];
                    id[1] = i;
                }
            }

            char c = agct.charAt(id[0]);
            string.append(c);
        }

        return new Sequence("consensus", string);
    }

    /**
     * Prints every outgroup-named sequence and their consensus, then the binary matrix against
     * that consensus. Prints nothing further when there is no outgroup.
     */
    public void printBinary(Collection individuals) {
        Iterator it = individuals.iterator();
        ArrayList og = new ArrayList();
        while (it.hasNext()) {
            Sequence a = (Sequence) it.next();
            if (a.getName().equals("outgroup")) {
                og.add(a);
                a.print();
            }
        }

        Sequence outgroup = consensus(og);
        if (outgroup == null) return;

        outgroup.print();
        printBinary(individuals, outgroup);
    }

    /**
     * Row n of the matrix belongs to the n-th non-outgroup sequence in iteration order, so both
     * loops here rely on the collection iterating in the same order getBinary used. The matrix is
     * printed twice, once spaced column by column and once as strings followed by names.
     */
    public void printBinary(Collection individuals, Sequence outgroup) {
        StringBuffer[] seq = getBinary(individuals, outgroup);
        int leng = seq[0].length();

        Iterator l = individuals.iterator();

        int n = 0;
        while (l.hasNext()) {
            Sequence a = (Sequence) l.next();
            if (a.getName().equals("outgroup")) continue;

            System.out.print("0 " + a.getCount() + " :\t");
            for (int k = 0; k < leng; ++k) {
                System.out.print(seq[n].charAt(k) + " ");
            }

            System.out.println(" ");
            ++n;
        }

        l = individuals.iterator();

        n = 0;
        while (l.hasNext()) {
            Sequence a = (Sequence) l.next();
            if (a.getName().equals("outgroup")) continue;
            System.out.println("0 " + a.getCount() + " :\t" + seq[n] + " " + a.getName());
            ++n;
        }
    }

    /**
     * Shared with pattern, which clears it and adds one entry per mutated site; mutationPattern
     * sets its factor and reads the frequencies.
     */
    Distribution dis = new Distribution();

    /**
     * Runs pattern once per outgroup and tallies the resulting token strings after each pass. Each
     * outgroup is added to the caller's individuals collection after its pass, so later passes
     * include it. includeAll is true only on the final pass.
     */
    public void mutationPattern(Collection individuals, Sequence outgroup[]) {
        String nuc = "AGCTagct";
        dis.setFactor(10.0 / outgroup[0].getSequence().length());

        int count[][] = new int[4][4];
	int count2[][] = new int[4][4];
        for (int l = 0; l < outgroup.length; ++l) {
            pattern(individuals, outgroup[l], l == outgroup.length - 1);
	    individuals.add(outgroup[l]);

            for (int nn = 0; nn < 4; ++nn) {
                for (int mm = 0; mm < 4; ++mm) {
                    count[nn][mm] = 0;
                    count2[nn][mm] = 0;
                }
	    }

	    int number = 0;
            for (int i = 0; i < outgroup[0].getLength(); ++i) {
                // map keys are site indices. Strings shorter than two characters hold no from/to
                // token.
                String val = (String) map.get(new Integer(i));
		if (val == null || val.length() <= 1) continue;

		if (l == outgroup.length - 1 && val.length() >= 4)
		    System.out.println(" " + (i + 1) + " pattern:" + val);
		// val is a run of tokens, each a from-base and a to-base, optionally followed by 'U'. 'U'
		// tokens go symmetrically into count2, the others into count[from][to]. Example: "agcaU"
		// gives count[0][1]++, then count2[2][0]++ and count2[0][2]++, advancing 2 and then 3
		// characters.
		for (int current = 0; current < val.length();) {
		    char a = val.charAt(current);
		    char b = val.charAt(current + 1);
		    // The % 4 maps upper and lower case to the same index, 0 to 3 in the order a, g, c, t.
		    int m = nuc.indexOf(a) % 4;
		    int n = nuc.indexOf(b) % 4;
		    if (current + 2 < val.length() && val.charAt(current+2) == 'U') 
		    {
			count2[m][n]++;
			count2[n][m]++;
			current += 3;
		    } else {
			count[m][n]++;
			current += 2;
		    }
		}
	    }

	    System.out.println("Directional Mutations after using outgroup " +
			       (l + 1));
	    int sum = 0;
	    for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    System.out.print(count[i][j] + " ");
		    sum += count[i][j];
		}
                System.out.println(" ");
	    }
	    
	    // Indices 0/1 (a, g) and 2/3 (c, t) form the transition pairs; y divides transitions by
	    // all other directional changes.
	    double x = count[1][0] + count[0][1] + count[3][2] + count[2][3];
	    double y = x / (sum - x);
	    System.out.println("Total =" + sum + " Transition/Transverion=" + y);

	    System.out.println("non-directional Mutations");
	    for (int i = 0; i < 4; ++i) {
                // count2 is symmetric, so only its lower triangle is printed and added, counting
                // each unordered pair once; sum keeps the directional total from above.
                for (int j = 0; j < i; ++j) {
                    System.out.print(count2[i][j] + " ");
		    sum += count2[i][j];
		}
                System.out.println("");
	    }

	    // Adds the non-directional g-a and t-c transitions to x before the combined ratio is
	    // formed.
	    x += count2[1][0] + count2[3][2];
	    y = x / (sum - x);
	    System.out.println("Total=" + sum + " Transition:Transversion="+y);

	    double freq[][] = dis.getFrequency();
	    double total = 0;
	    double x2 = 0;
	    for (int i = 0; i < freq[0].length; ++i) {
		System.out.println((int)freq[0][i] + " " + (int) freq[1][i]);
		total += freq[1][i];
	    }

	    // Each bin's expected value is total/10. For example, a total of 50 and a bin of 7 add
	    // (7-5)^2/5 = 0.8.
	    for (int i = 0; i < freq[0].length; ++i) {
		x2 += (freq[1][i] - total/10) 
		    * (freq[1][i] - total/10)/(total/10);
	    }
	    System.out.println(" Chisqure=" + x2);
	}
    }

    /**
     * Rebuilt by each pattern call; maps site index to that site's token string.
     */
    Map map = new TreeMap();
    /**
     * Set by getBinary to length sample size minus one; freq[k-1] counts segregating sites whose
     * mutant carries a total count of k.
     */
    int freq[];

    // Generate pattern of mutation.
    void pattern(Collection individuals, Sequence outgroup, 
		 boolean includeAll) {
        Iterator l = individuals.iterator();

	String val = "";
	String nucleotide = "agct";
	int freq[] = new int[4];
	int number = 0;
	dis.clear();
	map.clear();

        for (int i = 0; i < outgroup.getLength(); ++i) {
            char outs = Character.toLowerCase(outgroup.getNucleotideAt(i));

	    if (outs == 'x' || outs=='-') continue;
            char cc[] = Nucleotide.unpack(outs);
            char c = cc[0];

	    for (int j = 0; j < freq.length; ++j) freq[j] = 0;

	    l = individuals.iterator();
	    char d = ' ';
            while (l.hasNext()) {
                Sequence a = (Sequence) l.next();
		d = Character.toLowerCase(a.getNucleotideAt(i));

		// One 'x' or '-' stops the tally, and because d keeps that character, the check below
		// skips the whole site. With no individuals, d stays ' ' and the site is still examined.
		if (d == 'x' || d == '-') break;
                char cs[] = Nucleotide.unpack(d);
		// A homozygote adds one to its base and a heterozygote adds one to each base, so freq[j]
		// == individuals.size() means every individual carries base j.
		freq[nucleotide.indexOf(cs[0])]++;
		if (cs[0] != cs[1])
		    freq[nucleotide.indexOf(cs[1])]++;
	    }

	    if (d == 'x' || d == 'X' || d == '-') continue;

            val = "";

            // For a homozygous outgroup, each other base present gives the token outs+base, with
            // 'U' appended when every individual carries it. Unless includeAll is set, bases
            // carried by all individuals are left out. For example, outgroup 'a' with g in all 3
            // individuals and c in 1 gives "ac", or "agUac" when includeAll is set.
            if (cc[0] == cc[1]) {
		for (int j = 0; j < 4; ++j) {
		    if (j == nucleotide.indexOf(cc[0]))	continue;
		    if (freq[j] != individuals.size() || includeAll)
		    if (freq[j] != 0) {
			char diff = nucleotide.charAt(j);
			val += "" + outs + diff;
			if (freq[j] == individuals.size()) val += "U";
		    }
		}
            } else {
		// For a heterozygous outgroup, the allele more common among the individuals counts as
		// ancestral, and ties go to cc[1]. A token between the two outgroup alleles comes first,
		// marked 'U' when neither allele occurs in the individuals.
		char anc = cc[0];

		if (freq[nucleotide.indexOf(cc[0])] > 
		    freq[nucleotide.indexOf(cc[1])])
		    val  = cc[0]+""+cc[1];
		else {
		    anc = cc[1];

		    if (freq[nucleotide.indexOf(cc[0])] == 0 &&
			freq[nucleotide.indexOf(cc[1])] == 0)
			val += cc[1]+""+cc[0]+"U";
		    else
			val = cc[1]+""+cc[0];
		}

		// Further tokens run from the ancestral allele to every other base present, including the
		// second outgroup allele.
		for (int j = 0; j < 4; ++j) {
		    if (j == nucleotide.indexOf(anc))	continue;
		    if (freq[j] != individuals.size() || includeAll)
		    if (freq[j] != 0) {
			char diff = nucleotide.charAt(j);
			val += "" + anc + diff;
			if (freq[j] == individuals.size()) val += "U";
		    }
		}
            }
            if (val.length() > 0) {
                map.put(new Integer(i), val);
		// dis receives the 1-based site and half the string length.
		dis.put(i+1, val.length()/2);
                System.out.println("Mutation #" + (++number) + " site=" 
				   + (i + 1) + " Type=" + val);
	    }
	}
    }

    /**
     * Returns one 0/1 row per non-outgroup sequence, with one column per site where a homozygous
     * outgroup differs from some, but not all, of the weighted sample. Each sequence weighs
     * getCount(). Each such site also increments freq[count-1].
     */
    public StringBuffer[] getBinary(Collection individuals, Sequence outgroup) {
        // Sized to the whole collection, outgroup included; only the first nhap slots are filled.
        int counts[] = new int[individuals.size()];
        // Get Haplotype.
        Iterator l = individuals.iterator();
        int size = 0;
        int nhap = 0;
        int count = 0;
        while (l.hasNext()) {
            Sequence a = (Sequence) l.next();
            if (a.getName().equals("outgroup")) continue;

            size += a.getCount();
            counts[nhap] = a.getCount();
            ++nhap;
            // count here is the number of haplotypes with a positive count; it is reused below as
            // the mutation size.
            if (a.getCount() > 0) ++count;
        }

        StringBuffer seq[] = new StringBuffer[nhap];
        // For example, counts 3, 2 and 1 give size 6 and freq entries for sizes 1 to 5.
        freq = new int[size - 1];

        for (int i = 0; i < seq.length; ++i)
            seq[i] = new StringBuffer();

        System.out.println("Number of haplotypes = " + count);
        char mutant = ' ';
        int number = 0;
        System.out.println("\nMutation detail:");
        System.out.println("----------------------------------------------");
	// For each locations ...
        for (int i = 0; i < outgroup.getLength(); ++i) {
            char outs = Character.toLowerCase(outgroup.getNucleotideAt(i));

	    if (outs =='x')
		continue;

            char cc[] = Nucleotide.unpack(outs);

            if (cc[0] == cc[1]) {
		// For all sequences ...
                l = individuals.iterator();
                count = 0;
                while (l.hasNext()) {
                    Sequence a = (Sequence) l.next();
                    if (a.getName().equals("outgroup")) continue;

                    char d = Character.toLowerCase(a.getNucleotideAt(i));

		    // An 'x' in any sequence zeroes count, which drops the site.
		    if (d == 'x') {
			count = 0;
			break;
		    }
                    if (d != outs) {
                        // Only the first differing base is kept, and it is used only in the
                        // printed label.
                        if (count == 0) mutant = d;
                        count += a.getCount();
                    }
                }

                // Invariant sites (count 0) and fixed differences (count == size) are excluded.
                // With counts 3, 2 and 1, if the last two sequences differ, count is 3 and freq[2]
                // is incremented.
                if (count < size && count != 0) {
                    number++;
                    System.out.println("Mutation #" + number + " Type="
				       + outs + (i + 1) + mutant + " Size="
				       + count);
                    freq[count - 1]++;
		    // For all sequences ...
                    l = individuals.iterator();
                    int n = 0;
                    while (l.hasNext()) {
                        Sequence a = (Sequence) l.next();
                        if (a.getName().equals("outgroup")) continue;

                        char d = a.getNucleotideAt(i);

                        // The comparison ignores case, matching the lowercased check above, so
                        // each column's 1s match the sequences counted.
                        if (Character.toLowerCase(d) != outs) {
                            seq[n].append("1");
                        } else
                            seq[n].append("0");
                        ++n;
                    }
                }
            } else {
                System.out.println("Location=" + (i + 1) + " is ambiguious"
				   + " due to ambiguity at outgroup");

            }
        }

        // Each column's weighted sum of 1s reproduces the Size printed for that mutation. seq[0]
        // requires at least one non-outgroup sequence.
        int msize[] = new int[seq[0].length()];
        for (int k = 0; k < msize.length; ++k) {
            int ss = 0;
            for (int i = seq.length - 1; i >= 0; --i) {
                ss += counts[i] * (seq[i].charAt(k) == '1' ? 1 : 0);
            }
            msize[k] = ss;
            System.out.print(msize[k] + " ");
        }
        System.out.print("\n");

	for (int i = 0; i < msize.length; ++i) {
	    if (msize[i] == 1) continue;

	    for (int j = i+1; j < msize.length; ++j) {
		if (msize[j] == 1) continue;

		int mm = 0;
		for (int k = 0; k < seq.length; ++k) {
		    char a = seq[k].charAt(i);
		    char b = seq[k].charAt(j);
		    if (a == '1' && b == '1') mm += counts[k];
		}
	    }
	}
	
        return seq;
    }

    /**
     * Builds the outgroup consensus as printBinary does; returns null when no sequence is named
     * "outgroup".
     */
    public int[] getFreqSeq(Collection individuals) {
        Iterator it = individuals.iterator();
        ArrayList og = new ArrayList();
        while (it.hasNext()) {
            Sequence a = (Sequence) it.next();
            if (a.getName().equals("outgroup")) {
                og.add(a);
                a.print();
            }
        }

        Sequence outgroup = consensus(og);

        if (outgroup == null) {
            return null;
        }

        outgroup.print();
        return getFreqSeq(individuals, outgroup);
    }

    /**
     * Calls getBinary only to refill freq, then prints observed against derived values for each
     * mutation size. The sample size is n = freq.length+1, a = 1 + 1/2 + ... + 1/(n-1), and theta
     * = S/a, where S (tt) is the number of segregating sites.
     */
    public int[] getFreqSeq(Collection individuals, Sequence outgroup) {
	getBinary(individuals, outgroup);

        double a = 0;
        double tt = 0;
        // an[k] holds 1 + ... + 1/(k-1), with an[0] = an[1] = 0, so an[n] equals a.
        double an[] = new double[freq.length + 2];
        int n = freq.length + 1;
        an[1] = 0;
        an[0] = 0;
        for (int i = 0; i < freq.length; ++i) {
            a += 1.0 / (i + 1);
            an[i + 2] = a;
            tt += freq[i];
        }

        System.out.println("\nFrequency of mutation of various sizes");
        System.out.println("----------------------------------------");

        double x = tt;
        double theta = tt / a;
        int ktotal = 0;
        double des = tt;
        double asc = 0;
        // pi sums factor*i*(n-i)*freq[i-1] over sizes i. For example, with n=4 and freq {2,1,0},
        // factor is 1/6 and pi = 1 + 0.667 = 1.667, while theta = 3/(11/6) ≈ 1.64.
        double factor = 2.0 / (n * (n - 1));
        double pi = 0;

        for (int i = 0; i < freq.length; ++i) {
            // yy is theta times the harmonic sum up to size i+1, and zz is theta times the sum
            // from i+1 to n-1; they are printed beside the running observed totals asc and des.
            double yy = an[i + 2] * theta;
            double zz = (an[n] - an[i + 1]) * theta;;

            if (freq[i] > 0) {
                asc += freq[i];
                double y = tt / a / (i + 1);
                double contr = factor * (i + 1) * (n - (i + 1)) * freq[i];
                pi += contr;
                x -= y;
                System.out.println((i + 1) + "\t" + freq[i] + "\t" +
						df.format(y) + "\t" +
						df.format(contr) + "\t" +
						asc + "\t" + df.format(yy) + 
						"\t" + des + "\t" + 
						df.format(zz));
                ktotal += freq[i];
                des -= freq[i];
            }
        }

        // x is S minus theta/i for each observed size i, leaving the share for sizes that have no
        // mutations.
        System.out.println("Other\t0\t" + df.format(x));

	System.out.println("----------------------------------------");
	System.out.println("Total\t" + ktotal + "\t" + tt + "\t" +
			   df.format(pi));
	System.out.println("Sample size =" + (freq.length + 1));

	System.out.println("\nContribution of mutation of various sizes" +
			   " to K and Pi");
	System.out.println("------------------------------------------------");

	// These are size boundaries found by integer division. For n=50 they are 0, 1, 5, 12, 37 and
	// 49. A row is printed when size i+1 reaches a boundary, summing the sizes since the previous
	// row. When two boundaries coincide, the break keeps the first label.
	int div[] = new int[6];
	div[0] = 0;
	div[1] = 1;
	div[2] = n/10;
	div[3] = n*24/100;
	div[4] = n*75/100;
	div[5] = n-1;

	double Pi=0, Ks =0;
	double cK =0;
	double ss = 0, cP = 0;
	int sfreq = 0;
	String type = null;
	for (int i = 0; i < freq.length; ++i) {
	    sfreq += freq[i];
	    ss += theta/(i+1);

	    double y = theta/((i+1)*a);
	    // The weights 2(n-i)/(n(n-1)) sum to 1 over sizes 1 to n-1, so cP summed over all rows
	    // equals pi. Likewise cK and Ks each sum to theta, which is why the total row prints theta
	    // and pi twice.
	    double expc = factor * (n-(i+1)) * pi;
	    double yy = 1.0*freq[i]/a;
	    cK += y;
	    double contr = factor*(i+1)*(n-(i+1)) * freq[i];
	    cP += expc;
	    Pi += contr;
	    Ks += yy;
	    for (int m = 0; m < div.length; ++m)
		if (i+1 == div[m]) {
		    if (m == 1) type="Size 1";
		    if (m == 2) type = "  -10%";
		    if (m == 3) type = "11-24%";
		    if (m == 4) type = "25-75%";
		    if (m == 5) type = "76-99%";

		    System.out.println(type + "\t" + sfreq + "\t" + 
				       df2.format(ss)  + 
				       "\t" + df2.format(Ks) + 
				       "\t" + df2.format(cK) + 
				       "\t" + df2.format(Pi) + 
				       "\t" + df2.format(cP));
		    cK = cP = Pi = Ks = 0;
		    sfreq = 0; ss=0;
		    break;
		}
	}

	System.out.println("------------------------------------------------");
	System.out.println("Total\t\t" + ktotal + "\t" + 
		df2.format(theta) + "\t" + 
		df2.format(theta)+ "\t" + 
			   df2.format(pi) + "\t" + df2.format(pi));

	System.out.print("10 24 75 99% boundary type=");
	for (int i = 1; i < div.length; ++i)
	    System.out.print(div[i] + " ");
	System.out.println("\nSample size =" + (freq.length + 1));

        return freq;
    }

    /**
     * Configures the static SequenceReader flags for a names-and-frequencies file, then sets each
     * sequence's count from the first entry with the same name, or to 0 when there is none.
     */
    public void setHaplotypeFrequency(Collection seq, String filename) {
        SequenceReader.setHasSequence(false);
        SequenceReader.setHasType(false);
        SequenceReader.setHasFreq(true);
        Object freq[] = SequenceReader.read(filename).toArray();

        Iterator it = seq.iterator();
        while (it.hasNext()) {
            Sequence a = (Sequence) it.next();
	    a.setCount(0);
            for (int i = 0; i < freq.length; ++i) {
                Sequence b = (Sequence) freq[i];
                if (b.getName().equals(a.getName())) {
                    a.setCount(b.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as setHaplotypeFrequency, but it builds new Sequence objects from each name and
     * sequence string, in input order, and leaves the inputs' counts unchanged.
     */
    public List getSample(Collection sequence, String filename) {
        SequenceReader.setHasSequence(false);
        SequenceReader.setHasType(false);
        SequenceReader.setHasFreq(true);
        Object freq[] = SequenceReader.read(filename).toArray();
	List sample = new ArrayList();

        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Sequence a = (Sequence) it.next();
	    Sequence seq=new Sequence(a.getName(), a.getSequence());
	    seq.setCount(0);
            for (int i = 0; i < freq.length; ++i) {
                Sequence b = (Sequence) freq[i];
                if (b.getName().equals(seq.getName())) {
                    seq.setCount(b.getCount());
                    break;
                }
            }

	    sample.add(seq);
        }

	return sample;
    }

    public double[][] getDistance(Collection sequence) {
	Sequence[] set = (Sequence[])(sequence.toArray(new Sequence[sequence.size()]));
	return getDistance(set);
    }

    /**
     * Expands each sequence into getCount() individuals and returns a lower-triangular matrix in
     * which row i-1 holds the differences from individual i to individuals 0 to i-1. An individual
     * index maps to the first k with step[k] > index. With counts 2 and 1, step is [2,3]:
     * individuals 0 and 1 are set[0] and individual 2 is set[1]. A total count of 0 makes the row
     * array size -1, which throws.
     */
    public double[][] getDistance(Sequence[] set) {
        int n = 0;
        int step[] = new int[set.length];

        for (int i = 0; i < set.length; ++i) {
            int k = set[i].getCount();
            n += k;
            step[i] += n;
        }

        double dis[][] = new double[n - 1][];

        for (int i = 1; i < n; ++i) {
            dis[i - 1] = new double[i];
            int k;
            for (k = 0; k < step.length; ++k)
                if (step[k] > i)
                    break;

            Sequence a = set[k];
            for (int j = 0; j < i; ++j) {
                for (k = 0; k < step.length; ++k)
                    if (step[k] > j)
                        break;

                Sequence b = set[k];
                dis[i - 1][j] = Sequence.difference(a, b);
            }
        }

        return dis;
    }

    /**
     * Weights each cross-group pair by the product of their counts and prints each pair. The
     * per-site proportion uses the first sequence's length. With no weighted pairs, the double
     * division gives NaN.
     */
    public double meanDifference(List groupA, List groupB) {
        Sequence[] aa = (Sequence[])groupA.toArray(new Sequence[groupA.size()]);
        Sequence[] bb = (Sequence[])groupB.toArray(new Sequence[groupB.size()]);
	return meanDifference(aa, bb);
    }

    public double meanDifference(Sequence[] aa, Sequence[] bb) {
        double dis = 0;
        int pair = 0;
        int length = aa[0].getLength();

        for (int i = 0; i < aa.length; ++i) {
            for (int j = 0; j < bb.length; ++j) {
                int k = aa[i].getCount() * bb[j].getCount();
                pair += k;
		double nd = Sequence.difference(aa[i], bb[j]);
                dis += nd * k;
		System.out.println(aa[i].getName() + " vs " + bb[j].getName() +
			" nd=" + nd + " k=" + k + " perc=" + 
			nd/length);
            }      
        }
	System.out.println("Mean pairwise difference=" + (dis/pair));

	return dis/pair;
    }

    /**
     * Pairs include i == j and max starts at 0, so identical input returns 0 and reports aa[0]
     * with itself; an empty array throws.
     */
    public double maxDifference(Sequence[] aa) {
        double max = 0;
	int ik = 0, jk = 0;

        for (int i = 0; i < aa.length; ++i) {
            for (int j = i; j < aa.length; ++j) {
		double k = Sequence.difference(aa[i], aa[j]);
		if (k > max) {
		    ik = i; jk = j;
		    max = k;
		}
            }      
        }

	System.out.println("Max=" + max + " between seqs: " + 
			   aa[ik].getName() +" and " + aa[jk].getName());
	return max;
    }



    /**
     * Like getDistance, but each element counts once, so step[i] = i+1 and every row and column is
     * one distinct sequence.
     */
    public double[][] getHaplotypeDistance(Collection sequence) {
        Object set[] = sequence.toArray();
        int n = 0;
        int step[] = new int[set.length];

        for (int i = 0; i < set.length; ++i) {
            int k = 1;
            n += k;
            step[i] += n;
        }

	System.out.println(set.length + " " + n);
        double dis[][] = new double[n - 1][];

        for (int i = 1; i < n; ++i) {
            dis[i - 1] = new double[i];
            int k;
            for (k = 0; k < step.length; ++k)
                if (step[k] > i)
                    break;

            Sequence a = (Sequence)set[k];
            for (int j = 0; j < i; ++j) {
                for (k = 0; k < step.length; ++k)
                    if (step[k] > j)
                        break;

                Sequence b = (Sequence)set[k];
                dis[i - 1][j] = Sequence.difference(a, b);
            }
        }

        return dis;
    }

    /**
     * The step lookup resolves to element i itself, so names follow the collection's order.
     */
    public String[] getName(Collection sequence) {
        Object set[] = sequence.toArray();
        int n = 0;
        int step[] = new int[set.length];

        for (int i = 0; i < set.length; ++i) {
            ++n;
            step[i] += n;
        }

        String names[] = new String[n];

        for (int i = 0; i < n; ++i) {
            int k;
            for (k = 0; k < step.length; ++k)
                if (step[k] > i)
                    break;

            Sequence a = (Sequence)set[k];
	    names[i] = a.getName();
	}

	return names;
    }

    /**
     * When true, trim prints each dropped site.
     */
    boolean debug = false;
    /**
     * Only trimIndel starts true; trimInv takes the boolean default false.
     */
    boolean trimInv,trimIndel = true;
    public void setDebug(boolean debug) {
	this.debug = debug;
    }

    public void setTrimIndel(boolean indel) {
	trimIndel = indel;
    }

    public void setTrimInvariable(boolean inv) {
	trimInv = inv;
    }

    /**
     * The flags stay set for later trim calls.
     */
    public void trim(List seq, boolean indel, boolean invariable) {
	trimIndel = indel;
	trimInv = invariable;
	trim(seq);
    }

    /**
     * Trims the sequences in place and returns the positions of the kept sites.
     */
    public int[] trim(List seq) {
	return trim(seq, null);
    }

    /**
     * Drops a site when any sequence has 'x', 'X' or '-' (with trimIndel), or when no sequence
     * differs from the first ignoring case (with trimInv). seq2 is cut at the same columns but
     * never examined. Both lists are rewritten in place, and the kept 0-based positions are
     * returned. For example, length 5 with site 2 invariant and trimInv set returns {0,1,3,4}.
     */
    public int[] trim(List seq, List seq2) {
	Object sequence[] = seq.toArray();
	int len =((Sequence)sequence[0]).getLength();
	StringBuffer poly[] = new StringBuffer[sequence.length];
	for (int k = 0; k < poly.length; ++k) poly[k] = new StringBuffer();

	StringBuffer poly2[] = 
	    new StringBuffer[seq2 == null ? 0 : seq2.size()];
	for (int k = 0; k < poly2.length; ++k) poly2[k] = new StringBuffer();

	BitSet bit = new BitSet();
	System.out.println("Sequence length before trimming =" + len);

        for (int i = 0; i < len; ++i) {
	    char a = ((Sequence)sequence[0]).getNucleotideAt(i);

	    int kk=0, mm=0;
	    for (int k = sequence.length-1; k >= 0; --k) {
		char b = ((Sequence)sequence[k]).getNucleotideAt(i);

		if (b == 'x' || b == 'X' || b == '-') ++mm;

		if (a != b && Character.toLowerCase(a) != Character.toLowerCase(b))
		    ++kk;
	    }

	    if (! ( (mm >0 && trimIndel) || (kk == 0 && trimInv) )) {
		bit.set(i);

		for (int j=0; j< poly.length; ++j) {
		    char b = ((Sequence)sequence[j]).getNucleotideAt(i);
		    poly[j].append(b);
		}

		for (int j=0; j < poly2.length; ++j) {
		    char b = ((Sequence)seq2.get(j)).getNucleotideAt(i);
		    poly2[j].append(b);
		}

	    } else if (debug) System.out.println("Trimming  site "+i+"  because it is " +
			       (kk == 0 ? " invarialbe." : " indel."));
	}

	// Walks the BitSet with nextSetBit to list the kept positions in ascending order.
	int loc[] = new int[bit.cardinality()];
	int next = -1;
	for (int  k= 0; k < loc.length; ++k) {
	    int cc = bit.nextSetBit(next+1);
	    loc[k] = cc;
	    next = cc;
	}
	
	System.out.println("Trimming option:\n"+
		"  Trim indel="+ trimIndel +"\n" +
		"  Trim invariable Site="+trimInv);
        System.out.println("Sequence length after timming ="+poly[0].length());
	Iterator it = seq.iterator();
	int k = 0;
	while (it.hasNext()) {
	    Sequence a = (Sequence) it.next();
	    // poly was filled in toArray order, which matches the list's iteration order.
	    a.setSequence(poly[k++]);
	}

	if (seq2 != null) {
	    it=seq2.iterator();
	    k =0;
	    while (it.hasNext()) {
		Sequence a = (Sequence) it.next();
		a.setSequence(poly2[k++]);
	    }

	    return loc;
	}

	return loc;
    }

    public void print(Sequence[] sequence) {
	print(Arrays.asList(sequence));
    }

    /**
     * General print program.
     */
    public void print(List sequence) {
	Iterator l = sequence.iterator();
	int count=0;
	while (l.hasNext()) {
	    Sequence a = (Sequence) l.next();
	    String seq = a.getSequence();
	    String name = a.getName();

	    if (count == 0) {
		for (int i = 0; i < 10; ++i) System.out.print(" ");

		if (seq != null)
		for (int j = 0; j < seq.length(); j += 10) {
		    String aa = (j+1)+"";
		    System.out.print(aa);
		    for (int m=aa.length(); m < 11; ++m) System.out.print(" ");
		}
		System.out.println(" ");
	    }

	    ++count;
	    System.out.print(name);

	    if (name != null) {
		for (int i = name.length(); i < 10; ++i) System.out.print(" ");
	    }

	    
	    if (seq != null)
	    for (int j = 0; j < seq.length(); j += 10) {
		String tmp = seq.substring(j, j+10<seq.length() ? j+10 : seq.length());
		System.out.print(tmp.toUpperCase()+" ");
	    }
	    System.out.println("   " + a.getCount());
	}
    }

    /**
     * Matches haplotypes by List.contains, so it relies on Sequence equality, and returns
     * bh/(2*n0). Haplotypes found only in hapset add k1, since (0-k1)^2/k1 = k1. Example: hap0
     * {a:3, b:1}, hapset {a:1, c:2} gives 4/4 + 1/1 + 2 = 4, and 4/8 = 0.5.
     */
    public double distance(List hapset, List hap0) {
	int n0 = 0, n1 = 0, na = 0;
	double x = 0;
	double rogers = 0, ch = 0, bh = 0;
	Sequence a;
	Iterator hapl = hap0.iterator();
	while (hapl.hasNext()) {
	    a = (Sequence) hapl.next();
	    ++na;
	    int k0 = a.getCount();
	    int k1 = 0;
	    if (hapset.contains(a))
		k1 =((Sequence)hapset.get(hapset.indexOf(a))).getCount();
	    bh += (k0 - k1) * (k0 - k1) / (1.0*(k0+k1));
	    rogers += (k0 - k1) * (k0 - k1);
	    n0 += k0;
	    n1 += k1;
	}

	hapl = hapset.iterator();
	while (hapl.hasNext()) {
	    a = (Sequence) hapl.next();
	    if (! hap0.contains(a)) {
		++na;
		int k0 = 0;
		int k1 = a.getCount();
		bh += k1;
		rogers += (k0 - k1) * (k0 - k1);
		n1 += k1;
	    }
	}

	ch = rogers / (n0*n0*na);
	rogers = Math.sqrt(rogers/2.0)/n0;
	bh = bh / (2*n0);
	return bh;
    }

    /**
     * Draws pairs without replacement from hset and packs each pair into a new individual. j is
     * drawn from one fewer slots and shifted past i, so the two differ. The pick updates then
     * leave the unused indices in the first ll-2 slots. An odd-sized hset leaves one haplotype
     * unused.
     */
    public void makeIndividuals(List hset, List ind, Random get) {
        int pick[] = new int[hset.size()];
	for (int i = 0; i < pick.length; ++i) pick[i] = i;

	ind.clear();
	for (int ll = hset.size(); ll > 1; ll -= 2) {
	    int i = (int)(ll*get.nextFloat());
	    int j = (int)((ll-1)*get.nextFloat());
	    j = j >= i ? j+1 : j;
	    if (i > j) {int k=i; i=j; j=k;}

	    Sequence d = new Sequence();
	    d.setSequence(Sequence.pack(
			     (Sequence)hset.get(pick[i]),
			     (Sequence)hset.get(pick[j])));
	    ind.add(d);
	    if (j != ll-1) pick[i] = pick[ll-1]; else pick[i] = pick[ll-2];
	    for (int k=j; k < ll-1; ++k) pick[k] = pick[k+1];
	}
    }

    /**
     * Reused by every makeIndividual call, which clears it, so a list returned earlier is emptied
     * and refilled.
     */
    List newList = new SequenceSet();

    /**
     * Make individual.
     */
    public List makeIndividual(List seq) {
	newList.clear();
	Collections.shuffle(seq);

	for (Iterator it= seq.iterator();it.hasNext();) {
	    Sequence a1 = (Sequence)it.next();
	    if (!it.hasNext()) break;

	    Sequence a2 = (Sequence)it.next();

            Sequence a = new Sequence();
	    a.isIndividual(true);
	    a.isHaplotypeKnown(false);
	    a.setName(a1.getName() + "+" + a2.getName() + "_");
	    a.setSequence(Sequence.pack(a1, a2).toLowerCase());

	    newList.add(a);
	}

	return newList;
    }

    public void summary(Collection ind) {
	Iterator it = ind.iterator();
	while (it.hasNext()) {
	    Sequence a = (Sequence)it.next();
	    System.out.println(a.getName()+" "+a.getCount());
	}
    }

    /**
     * Prints each individual's two haplotype strings, tagged _a and _b.
     */
    public void printInd(List ind) {
	Iterator it = ind.iterator();
	while (it.hasNext()) {
	    Sequence a = (Sequence)it.next();
	    String a1 = a.getSequence(1);
	    System.out.println(a1 +" "+ a.getName()+"_a");
	    String a2 = a.getSequence(2);
	    System.out.println(a2 +" "+ a.getName()+"_b");
	}
    }

    /**
     * Sums getCount() over the collection; an empty one gives 0.
     */
    public int sampleSize(Collection seq) {
	Iterator it = seq.iterator();
	int n = 0;
	while (it.hasNext()) {
	    n += ((Sequence)it.next()).getCount();
	}

	return n;
    }

    /**
     * Find a individual with a particular name.
     */
    public static Sequence find(String name, Collection sequences) {
	Iterator l = sequences.iterator();
	Sequence a;
	while (l.hasNext()) {
	    a = (Sequence) l.next();
	    if (a.getName().equals(name)) return a;
	}

	return null;
    }
}
