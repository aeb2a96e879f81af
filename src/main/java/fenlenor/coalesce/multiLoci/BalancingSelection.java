package fenlenor.coalesce.multiLoci;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Balancing Selection
 */
public class BalancingSelection extends AbstractCoalesce implements Serializable,Cloneable
{
    /**
     * Runs a neutral phase up to tau, a selection phase lasting durationOfSelection with lineages
     * split by allele (B selected, b neutral), then a neutral phase from the exit time.
     */
    protected double posSelectedLocus; // relative Positions of the selected loci
    protected double freqOfSelectedAllele;
    protected double tau;
    protected double durationOfSelection;
    protected int numOfSmallTimeIntervals = 10000;
    protected double[] selectPhase = new double[2];
    protected double[] leftSidesOfChromosome_B; // for sub-populations of chromosomes carrying the selected allele
    protected double[] rightSidesOfChromosome_B;
    protected double[] lengthsOfChromosome_B;
    protected double totalRn0_B;
    protected double totalRn_lengthOnly_B;
    protected double[] leftSidesOfChromosome_b; // for sub-populations of chromosomes carrying the neutral allele
    protected double[] rightSidesOfChromosome_b;
    protected double[] lengthsOfChromosome_b;
    protected double totalRn0_b;
    protected double totalRn_lengthOnly_b;
    protected List B_edges; // for the chromosomes carrying positively selected allele
    protected List b_edges; // for the chromosomes carrying neutral allele

    public BalancingSelection()
    {
        tau = 0; //default
        durationOfSelection = 10;//default
        posSelectedLocus = 0; // by default
        freqOfSelectedAllele = 0.5; // default
        B_edges = new ArrayList(1000);
        b_edges = new ArrayList(1000);

        leftSidesOfChromosome_b = new double[0];
        rightSidesOfChromosome_b = new double[0];
        lengthsOfChromosome_b = new double[0];
    }

    @Override
    public void generateGenealogy()
    {
        demographyModel.setChromosomeType(chromosomeType);
        initialLeaves();
        int numE;
        double exitT;
        try
        {
            neutPhase(0, tau);// forward in time of the demographic model
            numE = currentLeaves.size();
            // Each later phase runs only while at least two lineages remain.
            if (numE > 1) // coalescence of lineages still on
            {
                exitT = selecPhase();
                numE = currentLeaves.size();
                if (numE > 1) // coalescence of lineages still on
                {
                    neutPhase(exitT);
                }
            }
            setRoots();
            setupBranchLength();
            // The selection window [tau, tau + durationOfSelection] is recorded only after the
            // tree is complete.
            selectPhase[0] = tau;
            selectPhase[1] = tau + durationOfSelection;
        }
        catch (Exception e)
        {
            // Any exception from the phases is passed on to the caller.
            throw new RuntimeException(e);
        }
    }

    public double getDurationOfSelection()
    {
        return durationOfSelection;
    }

    /**
     * Fills the span arrays per chromosome, so the arrays need at least as many entries as the
     * list. The total recombination rate is 2N0 times the summed span for type 1 and 4N0 for type
     * 0; any other type leaves it 0. For example, spans of 0.2 and 0.3 on type 0 with N0 = 10000
     * give 20000.
     */
    protected void initialEdgesOfChromosome_B(List B_edges) // chromosome = line (if Y) or pair of lines (if autosome)
    {
        int currentLeavesSize = B_edges.size();
        totalRn0_B = 0;
        totalRn_lengthOnly_B = 0;
        for (int i=0; i<currentLeavesSize; i++)
        {
            Chromosome chromosome = (Chromosome)B_edges.get(i);
            Locus firstLocus = chromosome.getLocus(0);
            Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci()-1);

            leftSidesOfChromosome_B[i] = firstLocus.getPosition(); // first neutral locus in the current edge
            rightSidesOfChromosome_B[i] = lastLocus.getPosition(); // last neutral locus in the current edge

            lengthsOfChromosome_B[i] = rightSidesOfChromosome_B[i]-leftSidesOfChromosome_B[i];
            totalRn_lengthOnly_B += lengthsOfChromosome_B[i]; // w/o considering population sizes
        }
        if (chromosomeType == 1)
            totalRn0_B = 2.0*totalRn_lengthOnly_B*demographyModel.getN0();
        else if (chromosomeType == 0)
            totalRn0_B = 4.0*totalRn_lengthOnly_B*demographyModel.getN0();
    }

    protected void initialEdgesOfChromosome_b(List b_edges) // chromosome = line (if Y) or pair of lines (if autosome)
    {
        int currentLeavesSize = b_edges.size();
        totalRn0_b = 0;
        totalRn_lengthOnly_b = 0;
        for (int i=0; i<currentLeavesSize; i++)
        {
            Chromosome chromosome = (Chromosome)b_edges.get(i);
            Locus firstLocus = chromosome.getLocus(0);
            Locus lastLocus = chromosome.getLocus(chromosome.getNumOfLoci()-1);

            leftSidesOfChromosome_b[i] = Math.min(firstLocus.getPosition(), posSelectedLocus); // the b allele sits at the selected locus, as B's beneficial locus does
            rightSidesOfChromosome_b[i] = Math.max(lastLocus.getPosition(), posSelectedLocus);

            lengthsOfChromosome_b[i] = rightSidesOfChromosome_b[i]-leftSidesOfChromosome_b[i];
            totalRn_lengthOnly_b += lengthsOfChromosome_b[i]; // w/o considering population sizes
        }
        if (chromosomeType == 1)
            totalRn0_b = 2.0*totalRn_lengthOnly_b*demographyModel.getN0();
        else if (chromosomeType == 0)
            totalRn0_b = 4.0*totalRn_lengthOnly_b*demographyModel.getN0();
    }

    /** Set the position of the selected locus
     * @param pos Relative position on the chromosome.
     */
    public void setSelectedLocus(double pos)
    {
        posSelectedLocus = pos;
    }

    /**
     * Set the frequency of the favored allele, a float number in [0,1]
     */
    public void setFreqOfSelectedAllele(double freq)
    {
        freqOfSelectedAllele = freq;
    }

    protected double selecPhase()
    {
        // Who is favorite and who is not
        B_edges.clear(); // don't forget clearing the two arrays before running a new round.
        b_edges.clear();
        for (int i=0; i<currentLeaves.size(); i++)
        {
            // Each lineage draws its allele independently, carrying B with probability
            // freqOfSelectedAllele.
            double rand = random.nextDouble();  // random allele state: if random number in [0,freqOfSelectedAllele], we have the allele state = beneficial
            if (rand < freqOfSelectedAllele)
                B_edges.add(currentLeaves.get(i)); // allele is beneficial
            else
                b_edges.add(currentLeaves.get(i)); // allele is neutral
        }
        // Until the phase ends, lineages live only in the two allele lists.
        currentLeaves.clear();

        // All edges start with neutral loci
        // Add a beneficial locus to each chromosome with the beneficial allele state
        int B_edgesSize = B_edges.size();
        for (int i=0; i<B_edgesSize; i++)
        {
            Chromosome ch = (Chromosome)B_edges.get(i);
            BeneficialLocus selectedLocus = new BeneficialLocus();
            selectedLocus.setPosition(posSelectedLocus);
            ch.addLocus((Locus)selectedLocus.clone(), true);
        }
        
        {
        int numB = B_edges.size();
        int numb = b_edges.size();
        
        // The B arrays share the arrays held in leftSidesOfChromosome, rightSidesOfChromosome and
        // lengthsOfChromosome. The b arrays are reallocated only when their length differs.
        leftSidesOfChromosome_B = leftSidesOfChromosome;
        rightSidesOfChromosome_B = rightSidesOfChromosome;
        lengthsOfChromosome_B = lengthsOfChromosome;       
        if (leftSidesOfChromosome_b.length != lengthsOfChromosome.length)
        {
            leftSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            rightSidesOfChromosome_b = new double[lengthsOfChromosome.length];
            lengthsOfChromosome_b = new double[lengthsOfChromosome.length];
        }
        initialEdgesOfChromosome_B(B_edges);
        initialEdgesOfChromosome_b(b_edges);

        double T = 0; // T records the time of Phase II
        // With the defaults, the step is 10/10000 = 0.001.
        double Tdelta = durationOfSelection/numOfSmallTimeIntervals;
        while (T < durationOfSelection && (numB+numb) >= 2)
        {
            double ratioOfN = demographyModel.getRelativeN(T+tau); 
            // Class sizes scale the rates: coalescence among B is divided by p, and recombination
            // moves a lineage to the other class with that class's frequency. p must lie strictly
            // between 0 and 1. With p = 0.5 and numB = 4, pcB = 0.5*4*3/0.5 = 12.
            double pcB = 0.5*numB*(numB-1)/freqOfSelectedAllele;
            double prBb = 0.5*totalRn0_B*(1-freqOfSelectedAllele)/ratioOfN;
            double prBB = 0.5*totalRn0_B*freqOfSelectedAllele/ratioOfN;
            double pcb = 0.5*numb*(numb-1)/(1-freqOfSelectedAllele);
            double prbB = 0.5*totalRn0_b*freqOfSelectedAllele/ratioOfN;
            double prbb = 0.5*totalRn0_b*(1-freqOfSelectedAllele)/ratioOfN;
            double totalP = pcB+prBb+prBB+pcb+prbB+prbb;
            double wt = waitTime(totalP)/ratioOfN;
            // When no event falls within a step, time advances by Tdelta and the rates are
            // redrawn, so the size ratio is re-read at least once per step.
            if (wt > Tdelta)
            {
                T += Tdelta;
                continue;
            }
            else
            {
                T += wt;

                double ran = random.nextDouble();

                // The event is chosen in proportion to its rate, in the same order as the six
                // rates above.
                if (ran < pcB/totalP )
                {// coalescence for B
                   fenlenor(T+tau, B_edges);
                }
                else if (ran <(pcB+prBb)/totalP )
                {// recombination between B and b
                   recombination (B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B); 
                }
                else if (ran <(pcB+prBb+prBB)/totalP )
                {// recombination within B
                   // The overloads given a selected locus serve the two events whose recombinant
                   // ends on a B background: within B, and from b into B.
                   BeneficialLocus selectedLocus = new BeneficialLocus();
                   selectedLocus.setPosition(posSelectedLocus);
                   recombination( B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B, selectedLocus );
                }
                else if (ran <(pcB+prBb+prBB+pcb)/totalP )
                {// coalescence for b
                   fenlenor( T+tau, b_edges);
                }
                else if (ran <(pcB+prBb+prBB+pcb+prbB)/totalP )
                {// recombination between b and B
                   BeneficialLocus selectedLocus = new BeneficialLocus();
                   selectedLocus.setPosition(posSelectedLocus);
                   recombination( b_edges,  totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b, selectedLocus );
                }
                else
                {// recombination within b
                   recombination( b_edges,  totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b );
                }

                // Regrouping must come first so that each list matches its allele. Then
                // chromosomes left holding only the beneficial locus, or no loci, are dropped, and
                // the spans are recomputed for the new lists.
                regroupChromosomes(B_edges, b_edges);
                removeBeneficialAlleleCarrier(B_edges);
                removeEmptyChromosome(B_edges);
                removeEmptyChromosome(b_edges);
                numB = B_edges.size();
                numb = b_edges.size();

               initialEdgesOfChromosome_B(B_edges);
               initialEdgesOfChromosome_b(b_edges);

               if (numB == 0 && numb == 0 )
               {
                    break;
               }
            }
        }

        // shift selected chromosomes back
        // coalesce chromosomes left
        numB = B_edges.size();
        // Beneficial loci are removed before the lineages rejoin the neutral phase.
        for (int i=0; i<numB; i++)
        {
            Chromosome ch = (Chromosome)B_edges.get(i);
            BeneficialLocus bl = ch.getBeneficialLocus();
            if (bl != null)
                ch.removeLocus(bl);
        }
        currentLeaves.addAll(B_edges);
        currentLeaves.addAll(b_edges);
        B_edges.clear();
        b_edges.clear();

        removeEmptyChromosome(currentLeaves); // not necessary
        initialEdgesOfChromosome(currentLeaves);

        // Returns the end of the selection window even when the loop stopped early for lack of
        // lineages.
        T = durationOfSelection+tau;
        return T;

        }
    }

    protected void regroupChromosomes(List B_edges, List b_edges)
    {
        // regroup All B-chromosomes and b-chromosomes
        int B_edgesSize = B_edges.size();
        // The index advances only when nothing was removed, because removal shifts later entries
        // left.
        for (int i=0; i<B_edgesSize; )
        {
            Chromosome ch = (Chromosome)B_edges.get(i);
            if (ch.getBeneficialLocus() == null)
            {
                b_edges.add(ch);
                B_edges.remove(i);
                B_edgesSize --;
            }
            else
                i++;
        }

        int b_edgesSize = b_edges.size();
        for (int i=0; i<b_edgesSize; )
        {
            Chromosome ch = (Chromosome)b_edges.get(i);
            if (ch.getBeneficialLocus() != null)
            {
                B_edges.add(ch);
                b_edges.remove(i);
                b_edgesSize --;
            }
            else
                i++;
        }
    }

    protected void removeBeneficialAlleleCarrier(List edges)
    {
        int edgesSize = edges.size();
        for (int i=0; i<edgesSize; )
        {
            Chromosome ch = (Chromosome)edges.get(i);
            // A chromosome whose only locus is beneficial carries no neutral material.
            if (ch.getNumOfLoci() == 1)
            {
			    Locus locus = ch.getLocus(0);
                if  (locus.isBeneficial())
                {
                    edges.remove(i);
                    edgesSize --;
                }
                else
                    i++;
            }
            else
                i++;
        }
    }

    public void setNumOfSmallTimeIntervals(int numOfSmallTimeIntervals)
    {
        // Values below 1000 are ignored, and the previous count is kept.
        if (numOfSmallTimeIntervals >= 1000)
            this.numOfSmallTimeIntervals = numOfSmallTimeIntervals;
    }
}
