package fenlenor.coalesce.multiLoci;

import fenlenor.element.BeneficialLocus;
import fenlenor.element.Chromosome;
import fenlenor.element.Locus;
import fenlenor.populationModel.ConstantModel;
import fenlenor.populationModel.JumpBottleneckModel;
import fenlenor.tree.Branch;
import fenlenor.tree.Node;
import fenlenor.util.GenealogyAnalyzer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import math.stat.Gamma;

/**
 * <p>This class can be used to simulate the ancestral fenlenor tree
 * under a scenario with a beneficial allele sweeping through the population.
 * You can use {@link #getRoot(int) getRoot(int position)} to get the
 * ancestral information for each locus.</p>
 * 
 * <p>You can set the frequency of the beneficial allele in the current population.
 * During the selective phase, lineages are split into those carrying the
 * beneficial allele and those carrying the wild allele, and coalescence and
 * recombination events are simulated within and between these two groups.</p>
 */
public class StrongPositiveSelection 
                              extends AbstractCoalesce 
                              implements Serializable, Cloneable {
    /**
     * Mutation happens according to the total length of genealogy, if true, otherwise
     * mutation only happens on the parts of branches outside the period of sweep of
     * a beneficial mutation. Default value is true.
     */
    public static boolean MUT_HITCHHIKING_PERIOD = true;
    
    /**
     * Number of small time intervals the selective phase is divided into. The frequency
     * of the beneficial allele is updated at the end of each interval. More intervals
     * give a more exact trajectory but take more time to compute.
     */
    protected int numOfSmallTimeIntervals=1000;
   
        
    protected double tau;
    protected double alpha0=10000; // alpha = 2Ns
    protected BeneficialLocus beneficialLocus;
    protected double noSelectionBeyond=Double.MAX_VALUE;
    
    

    /**
     * Frequency of the beneficial allele at the start of the sweep,
     * such that it can be located very close to 0.
     */
    protected double epsilon;
    
    /**
     * A tag to decide whether {@link #epsilon} is fixed. If user set a value of epsilon
     * manually, it will be true. by default is false.
     */
    protected boolean fixedEpsilon=false; 
    
    /** 
     * True frequency of beneficial allele input by user. it is used as a reference
     * to determine the time length between a time point to that point the frequency
     * of beneficial mutual can be reached from epsilon ({@link #epsilon}). 
     */ 
    protected double currentFreqOfBeneficialAllele=1;

    
    
    
    
    /**
     * records which type of allele the sampled chromosome (index from 1 -based!!!) carries.
     */
    protected String carriedAlleles[];
    
    /**
     * beneficial allele symbol.
     */
    protected String beneficialAllele="B";
  
    
    /**
     * Default neutral allele symbol.
     */
    protected String wideAllele="b";
   
    
    /**
     * Position of beneficial locus
     */
    protected double posBeneficialAllele;
    

    /**
     * Starting and ending time of selection phase.
     */
    protected double[] selectPhase=new double[2];
    
    /**
     * Left sides of chromosomes carrying the beneficial allele
     */
    protected double[] leftSidesOfChromosome_B;
    
    
    /**
     * Right sides of chromosomes carrying the beneficial allele
     */
    protected double[] rightSidesOfChromosome_B;
    
    
    /**
     * Lengths of chromosomes carrying the beneficial allele
     */    
    protected double[] lengthsOfChromosome_B;
    
    
    
    /**
     * Total length of chromosome (not including beneficial locus)
     * multiply by individual recombination rate <i>Rn0</i>
     */
    protected double totalRn0_B; 
   
   
    
    /**
     * Total length of chromosome (not including beneficial locus)
     */
    protected double totalRn_lengthOnly_B;
   
    
    /**
     * Left sides of chromosomes carrying the wide allele
     */
    protected double[] leftSidesOfChromosome_b;
    
    
    /**
     * Right sides of chromosomes carrying the wide allele
     */
    protected double[] rightSidesOfChromosome_b;
    
    
    /**
     * Length of chromosomes carrying the wide allele
     */
    protected double[] lengthsOfChromosome_b;
    
    
    /**
     * Total length of chromosome carrying the wide allele
     * multiply by individual recombination rate <i>Rn0</i>
     */
    protected double totalRn0_b;
    
    
    /**
     * Total length of chromosome carrying the wide allele (not including beneficial locus)
     */
    protected double totalRn_lengthOnly_b;

    /**
     * Chromosomes carrying the beneficial allele.
     */
    protected List B_edges = new ArrayList(numOfSmallTimeIntervals);
    
    /**
     * Chromosomes carrying the wide allele.
     */
    protected List b_edges = new ArrayList(numOfSmallTimeIntervals);
    
    
   public StrongPositiveSelection() {
        super();
       	leftSidesOfChromosome_b=new double[0];
       	rightSidesOfChromosome_b=new double[0];
       	lengthsOfChromosome_b=new double[0];
   }
   
   
   public static double getExpectedPi(double r, double s, double N, double theta) {
         // With N 50000 and s 0.1, alpha is 10000 and a is -20r. The leading factor 2r/s makes pi
         // 0 at r of 0 as long as gammaValue is finite.
         double alpha=2*N*s;
         double a=-2*r/s;
         double x=1/alpha;
         double gammaValue=Gamma.gamma(a,x);
         double h=2*r/s*Math.pow(alpha,-2*r/s)*gammaValue;
        
         double pi=h*theta;

         return pi;
   }
   

   public void generateGenealogy() {
	   
	   
       demographyModel.setChromosomeType(chromosomeType);

       numOfRecEvents=0;
     
       initialLeaves();
       
       
       try {
           neutPhase(0, tau );
           int numE=currentLeaves.size();
           
           // The selective phase runs only if at least two lineages survive until tau. The second
           // neutral phase runs only if at least two survive the sweep.
           if(numE>1){
        	    double exitT=selecPhase();  
                numE=currentLeaves.size();  
                	                    
                if(numE > 1) neutPhase(exitT);
           }
           
           setRoots();
           setupBranchLength();
           // The interval is recorded after the genealogy is built and ends where the simulated
           // selective phase ended, including when noSelectionBeyond cut it short.
           selectPhase[0]=tau;
           selectPhase[1]=Math.min(getTsPrime(getEpsilon(), alpha0, currentFreqOfBeneficialAllele), noSelectionBeyond-tau)+tau;
       }catch(Exception e) {
    	   throw new RuntimeException(e);
       }
       
   }


   /**
    * Mutation under strong positive selection.
    */
   protected void generateMutation(Node node, double theta) {
	   Branch b=node.getBranch();
	   double branchLength=b.getLength();
	   
	   if(!MUT_HITCHHIKING_PERIOD) {
	       // With the option off, only the part of the branch outside the sweep interval receives
	       // mutations. selectPhase must already hold the interval of the current genealogy.
	       branchLength=getLengthInHitchhikingPeriod(node);
	   }
	   
	   // The count is Poisson with mean branchLength*theta/2. The recursion then repeats this for
	   // every child, so the whole subtree is covered.
	   int mut=poisson.nextInt(branchLength*theta/2);
	   b.setMutation(mut);
	   int childCount=node.getChildCount();
	   for(int i=0;i<childCount;i++){
        generateMutation(node.getChildAt(i),theta);
       }
   }
   
   
   public double getEpsilon(){
       // Unless a value was set, epsilon is recomputed from the demography model's N0 on every
       // call, overwriting the field.
       if(fixedEpsilon) return epsilon;
       
       epsilon=getEpsilon(demographyModel.getN0());
       return epsilon;
   }
   
   
   /**
    * 
    * @param N Effective population.
    * @return Frequency of beneficial allele at beginning of genealogy.
    */
   protected double getEpsilon(int N){
      
       // With N of 50000 this gives 1e-5 by default, about 1.333e-5 for type 1 and 4e-5 for type
       // 2. The result is also stored in the epsilon field.
       epsilon=1.0/(2*N);
       if( chromosomeType==1){
            epsilon=1.0/(3.0/2*N);
       }else if (chromosomeType==2){
            epsilon=1.0/(1.0/2*N);
       }
       
       return epsilon;
   }
   
   /**
    * Starting time for a discontinuous generation, when beneficial
    * allele has frequency {@link #currentFreqOfBeneficialAllele} 
    * in present time
    */ 
   protected double getTsPrime(double epsilon, double alpha, double currentFreqOfBeneficialAllele){
       double TsPrime=0; 
       if(currentFreqOfBeneficialAllele<1) {
           double f= currentFreqOfBeneficialAllele;
           // For f=0.5, epsilon 1e-5 and alpha 10000 this is about 0.0011513, half of Ts. At
           // f=1-epsilon it equals Ts exactly. f must lie strictly between 0 and 1 for the
           // logarithms to be finite.
           TsPrime=(Math.log(f)-Math.log(1-f)-Math.log(epsilon)-Math.log(1-epsilon))/alpha;
       }else{
           // A fixed allele uses the full sweep duration, which makes missingT 0.
           TsPrime=getTs(epsilon, alpha);
       }
      
       
       return TsPrime;
       
   }
   
   /**
    * Duration of the sweep, starting from a population frequency epsilon
    * of B. This is a theoretical value based on the continuous population
    * frequency change. 
    */ 
   protected double getTs(double epsilon, double alpha){
      
       // Example: epsilon 1e-5 and alpha 10000 give Ts = 2*11.513/10000, about 0.0023.
       double Ts=-2*Math.log(epsilon)/alpha;      
       return Ts;
   }
   
   /** 
    * Difference between the full sweep duration and the duration leading to the
    * current frequency of the beneficial allele.
    *        --------|.........|-----------.......
    *    <- (missingT) <- ts ->|
    */ 
   protected double getMissingT(double epsilon, double alpha, double currentFreqOfBeneficialAllele){
       double tsPrime=getTsPrime(epsilon, alpha, currentFreqOfBeneficialAllele);
        
       // This is zero for a fixed allele and about 0.0011513 for f=0.5 with the values above. It
       // shifts the trajectory so that time 0 sits at frequency f.
       double missingT=getTs(epsilon, alpha) -tsPrime;
       
       return missingT;
       
   }
   
   /** 
    * Initial some values of left sides of chromosomes, right sides, lengths
    * and total length and modify the recombination weight with different 
    * type of chromosomes. 
    * 
    */
   protected void initialEdgesOfChromosome_B(List B_edges){
   
       int currentLeavesSize=B_edges.size();
      
       totalRn0_B=0;
       totalRn_lengthOnly_B=0;
       
       for(int i=0;i<currentLeavesSize;i++) {
           Chromosome chromosome=(Chromosome) B_edges.get(i);
           
           Locus firstLocus=chromosome.getLocus(0);
           Locus lastLocus=chromosome.getLocus(chromosome.getNumOfLoci()-1);
           
           leftSidesOfChromosome_B[i]=firstLocus.getPosition();
           rightSidesOfChromosome_B[i]=lastLocus.getPosition();
           lengthsOfChromosome_B[i]=rightSidesOfChromosome_B[i]-leftSidesOfChromosome_B[i];
           totalRn_lengthOnly_B+=lengthsOfChromosome_B[i];    
       }
       
       
       // The recombination weight is the summed length times 4*N0 for type 0 and 2*N0 for type 1.
       // For any other type it stays 0, so both B recombination rates are 0. The arrays must hold
       // at least as many entries as B_edges.
       if(chromosomeType==1) {
           totalRn0_B=2*totalRn_lengthOnly_B*demographyModel.getN0();
       }else if (chromosomeType==0){
           totalRn0_B=4*totalRn_lengthOnly_B*demographyModel.getN0();
       }
       
      
      
   }
   
  
   
   /** 
    * Initial some values of left sides of chromosomes, right sides, lengths
    * and total length and modify the recombination weight with different 
    * type of chromosomes.
    * 
    */
   protected void initialEdgesOfChromosome_b(List b_edges){
       int currentLeavesSize=b_edges.size();
       totalRn0_b=0;
       totalRn_lengthOnly_b=0;
       for(int i=0;i<currentLeavesSize;i++) {
           Chromosome chromosome=(Chromosome) b_edges.get(i);
           
           Locus firstLocus=chromosome.getLocus(0);
           Locus lastLocus=chromosome.getLocus(chromosome.getNumOfLoci()-1);
           
           leftSidesOfChromosome_b[i]=firstLocus.getPosition();
           rightSidesOfChromosome_b[i]=lastLocus.getPosition();
           lengthsOfChromosome_b[i]=rightSidesOfChromosome_b[i]-leftSidesOfChromosome_b[i];
           totalRn_lengthOnly_b+=lengthsOfChromosome_b[i];    
       }
     
      
       // This uses the same scaling as the B group, and other chromosome types again leave the
       // weight at 0.
       if(chromosomeType==1) {
           totalRn0_b=2*totalRn_lengthOnly_b*demographyModel.getN0();
       }else if (chromosomeType==0){
           totalRn0_b=4*totalRn_lengthOnly_b*demographyModel.getN0();
       }
       

   }
   public void setBeneficialLocus(BeneficialLocus beneficialLocus) {
      
       this.beneficialLocus=beneficialLocus;
       
       tau=beneficialLocus.getTau();
       alpha0=beneficialLocus.getAlpha();
       
   }
   
   /**
    * Sets a beneficial locus whose sweep was completed at time tau in the past;
    * the beneficial allele is fixed in the present population.
    */ 
   public void setBeneficialLocus(double pos, double alpha0, double tau) {
       BeneficialLocus beneficialLocus=new BeneficialLocus();
       beneficialLocus.setPosition(pos);
       beneficialLocus.setAlpha(alpha0);
       beneficialLocus.setTau(tau);
       
       // With the allele fixed, selecPhase places every lineage in the B group.
       this.currentFreqOfBeneficialAllele=1;
       setBeneficialLocus(beneficialLocus);
   }
   public void setBeneficialLocusFreq(double pos, double alpha0, double freq) {
       BeneficialLocus beneficialLocus=new BeneficialLocus();
       beneficialLocus.setPosition(pos);
       beneficialLocus.setAlpha(alpha0);
       // A partial sweep starts at the present: tau is 0, and freq sets the point on the
       // trajectory where simulation begins.
       beneficialLocus.setTau(0);
       
       this.currentFreqOfBeneficialAllele=freq;
       setBeneficialLocus(beneficialLocus);
   }

   
   public static void setMutInHitchhikingPeriod(boolean option){
       MUT_HITCHHIKING_PERIOD=option;
   }
   
   public double getNoSelectionBeyond() {
    return noSelectionBeyond;
   }
   
   protected double getLengthInHitchhikingPeriod(Node node) {
       double length=0;
       
       double childGeneration=node.getTime();
                   
       Node parent=node.getParent(); 
               
       // The root has no branch above it, so it contributes no length.
       if(parent == null){
       	return 0;
       }
                   
       double parentGeneration=parent.getTime();
           
           
       // The branches below add up the part of the branch outside [selectPhase[0],
       // selectPhase[1]]. For example, with the interval [0, 0.0023], a child at 0.001 and a
       // parent at 0.005 give 0.0027, while a branch entirely inside gives 0.
       if( childGeneration>=selectPhase[1]) {
               length=parentGeneration - childGeneration;
       }
       else if( childGeneration>=selectPhase[0]  && childGeneration<=selectPhase[1]  && parentGeneration>=selectPhase[1]) {
               length=parentGeneration - selectPhase[1] ; 
       } 
       else if( childGeneration<=selectPhase[0] && parentGeneration>=selectPhase[1] ) {     
           length= parentGeneration - selectPhase[1] + selectPhase[0] - childGeneration;
       }
       else if( childGeneration>=selectPhase[0] && parentGeneration<=selectPhase[1] ){
           length=0;
       }
       else if( childGeneration<=selectPhase[0]  && parentGeneration<=selectPhase[1] && parentGeneration>=selectPhase[0] ){
           length=selectPhase[0] - childGeneration;
       }
       else{
           length=parentGeneration - childGeneration;
       }
       
       
       
       return length;
       
   }
   
   /**
    * It help us to get the allele (B or b) carried by the sampled chromosome.
    */ 
   public String getCarriedAlleleOfSampledChromosome (int sampledChID) {
       return carriedAlleles[sampledChID-1]; // first ID is 1 but not 0
   }
   
   /** 
    * Get frequency of beneficialAllele at the given time (in a generation
    * unit). the missing time (missingT) is a compensation for the initial 
    * frequency of beneficial allele  ({@link #currentFreqOfBeneficialAllele}) that was 
    * less then 1
    */ 
   protected double getFreqOfBeneficialAllele(double time, double missingT, double Ts){
       
       double X;
       // At correctedTime exactly 0 (a fixed allele at time 0), X is set directly to 1-epsilon.
       // This keeps 1-X above zero in the b-group rates.
       X=1-epsilon; 
       double correctedTime=time+missingT;
       if(correctedTime != 0){
           // X falls from near 1-epsilon at correctedTime 0 to exactly epsilon at correctedTime
           // Ts. With epsilon 1e-5, alpha0 10000 and a present frequency of 0.5, missingT is about
           // 0.0011513. At time 0 the exponent is then -11.51, giving X of about 0.5.
           X=epsilon/(epsilon+(1-epsilon)*Math.exp(alpha0*(correctedTime-Ts)));
       }
       
        
        return X; 
   }
   

   /**    
    * Simulates the selective phase and returns the time at which it ends.
    */    
   protected double selecPhase(){
    epsilon=getEpsilon();
    double TsPrime=getTsPrime(epsilon, alpha0, this.currentFreqOfBeneficialAllele);
    double Ts=getTs(epsilon, alpha0);
    double missingT=Ts-TsPrime;
    
    double Tdelta = TsPrime/numOfSmallTimeIntervals;
    
    B_edges.clear();
    b_edges.clear();

    
    // initial arrays recording which kind of alleles are carried by the sampled chromosome.
    carriedAlleles=new String[sampleSpace[0].length];
    for(int i=0;i<carriedAlleles.length;i++){
        // For a fixed allele every sample keeps B.
        carriedAlleles[i]=beneficialAllele;  // initial
    }
    
    
    
    
    if(this.currentFreqOfBeneficialAllele<1.0) {
        int size=currentLeaves.size();
        
        for(int i=0;i<size;i++) {
        	
            Chromosome ch=(Chromosome) currentLeaves.get(i);
            Locus locus=ch.getLocus(0);
            int alleleID=locus.getAlleleID()-1;  // because first ID is 1 but not 0
            
            // In a partial sweep, each lineage joins the B group independently with probability
            // equal to the present frequency. Its sample's allele is recorded under the allele ID
            // of its first locus.
            if(random.nextDouble()<this.currentFreqOfBeneficialAllele) {
                B_edges.add(ch);
                this.carriedAlleles[alleleID]=beneficialAllele;
            }else {
                b_edges.add(ch);
                this.carriedAlleles[alleleID]=wideAllele;
            }
        }
    }else{
        B_edges.addAll(currentLeaves);  // all chromosomes carry the beneficial allele
    }
    
    currentLeaves.clear();
    
    // Add the beneficial allele into a leaf
    
    int B_edgesSize=B_edges.size();
    for(int i=0;i<B_edgesSize;i++){
    	Chromosome ch=(Chromosome) B_edges.get(i);
    	// Each B lineage gets its own clone, so no two lineages share one locus object.
    	ch.addLocus((Locus) beneficialLocus.clone(),true);
    }
    
    
    int numB=B_edges.size();
    int numb=b_edges.size(); 
    
    
    // These are the same array objects as the inherited ones, so filling the B arrays also
    // overwrites the inherited arrays. initialEdgesOfChromosome(currentLeaves) refills them after
    // the phase.
    leftSidesOfChromosome_B=leftSidesOfChromosome; 
    rightSidesOfChromosome_B=rightSidesOfChromosome; 
    lengthsOfChromosome_B=lengthsOfChromosome;
    
    // The b arrays are reallocated only when their length differs from the inherited arrays, so
    // they are reused across runs. The zero-length arrays from the constructor force allocation on
    // the first sweep.
    if(leftSidesOfChromosome_b.length!=lengthsOfChromosome.length) {
  	    leftSidesOfChromosome_b =new double[lengthsOfChromosome.length];
        rightSidesOfChromosome_b =new double[lengthsOfChromosome.length];
        lengthsOfChromosome_b =new double[lengthsOfChromosome.length];
    }
    
    initialEdgesOfChromosome_B(B_edges);
    initialEdgesOfChromosome_b(b_edges);
   
    
    double pcB, pcb;

    double pr_Bb, pr_BB; 
    double pr_bB, pr_bb; 
    double ran;
    double T=0;
    double X=getFreqOfBeneficialAllele(T, missingT, Ts); 
    double wt;
    double totalP=0;
    double ratioOfN;
       
    // Selection ends at TsPrime or at noSelectionBeyond measured from tau, whichever comes first.
    // With the default noSelectionBeyond it is always TsPrime.
    double durationOfSelectedPhase=TsPrime<noSelectionBeyond-tau?TsPrime:noSelectionBeyond-tau;
    // begin loop
    while(T<durationOfSelectedPhase && numB+numb>=2)	{
    	ratioOfN=demographyModel.getRelativeN(T+tau);
     	pcB=0.5*numB*(numB-1)/X;
     	pr_Bb=0.5*totalRn0_B*(1-X) /ratioOfN;
     	pr_BB=0.5*totalRn0_B*X /ratioOfN;
        
        pcb=0.5*numb*(numb-1)/(1-X);
        pr_bB=0.5*totalRn0_b*X /ratioOfN;
        pr_bb=0.5*totalRn0_b*(1-X) /ratioOfN;
        
 
        totalP=pcB + pr_Bb + pr_BB  + pcb + pr_bB + pr_bb;
        
        // generate the waiting time
        
        wt = waitTime(totalP)/ratioOfN;
        // If the drawn waiting time overruns the current small interval, no event happens. Time
        // advances by exactly Tdelta and X is refreshed, so the next pass recomputes the rates
        // with the new frequency. Tdelta is TsPrime divided by numOfSmallTimeIntervals; for
        // example, 0.0023 over 1000 intervals gives 2.3e-6.
        if(wt>Tdelta){
            T+=Tdelta; 
            X=getFreqOfBeneficialAllele(T, missingT, Ts);
            continue;
        }
        

        T+=wt;
        X=getFreqOfBeneficialAllele(T, missingT, Ts);
       
       
        // select event
        ran=random.nextDouble();
        
        // The thresholds add the six rates in the same order as totalP. Reordering these branches
        // without reordering that sum changes which event each rate selects.
        if(ran<pcB/totalP) {
        	fenlenor(T+tau, B_edges);
        }else if(ran<(pcB+pr_Bb)/totalP){
           	 
       		recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B);
        }else if(ran<(pcB+pr_Bb+pr_BB)/totalP){
        	recombination(B_edges, totalRn_lengthOnly_B, leftSidesOfChromosome_B, rightSidesOfChromosome_B, lengthsOfChromosome_B, beneficialLocus);
            
        }else if(ran<(pcB+pr_Bb+pr_BB+pcb)/totalP){
           	 fenlenor(T+tau, b_edges);
        }else if(ran<(pcB+pr_Bb+pr_BB+pcb+pr_bB)/totalP){ 
        	
            recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b, beneficialLocus);  
           
        }else{
            recombination(b_edges, totalRn_lengthOnly_b, leftSidesOfChromosome_b, rightSidesOfChromosome_b, lengthsOfChromosome_b);
            
        }
         
        // Order matters here. An event can move the beneficial locus onto or off a lineage, so
        // lineages are regrouped first. Lineages left with only the beneficial locus hold no
        // neutral loci and are dropped. The group sizes and recombination weights are then
        // recomputed, so the next rates use the new lengths.
        regroupChromosomes(B_edges, b_edges);
      
        // Now remove these edges without any loci which is not link beneficial allele after recombination. 
        removeBeneficialAlleleCarrier(B_edges);
        removeEmptyChromosome(B_edges);
        removeEmptyChromosome(b_edges);
        numB=B_edges.size();
        numb=b_edges.size();
        initialEdgesOfChromosome_B(B_edges);
        initialEdgesOfChromosome_b(b_edges);
    
        if(numB==0 && numb==0){
            break;
        }
    }

    numB=B_edges.size();
    // The beneficial locus is stripped before lineages return to the neutral phase, so the
    // following neutral events see neutral loci only.
    for(int i=0;i<numB;i++){
        Chromosome ch=(Chromosome) B_edges.get(i);
        BeneficialLocus bl=ch.getBeneficialLocus();
        if(bl!=null) ch.removeLocus(bl);

    }
    
    // The fenlenor after the selection should be treated in this way: all the lineages coalesce into one before the 
    // noSelectionBeyond gernation
    
    if(numB>1 && TsPrime<noSelectionBeyond-tau){
    	while(numB>1){
    		fenlenor(durationOfSelectedPhase+tau, B_edges);
    		removeBeneficialAlleleCarrier(B_edges);
    		removeEmptyChromosome(B_edges);
    		numB=B_edges.size();
    	}
     	
    }
   
    currentLeaves.addAll(B_edges);
    currentLeaves.addAll(b_edges);

    B_edges.clear();
    b_edges.clear();

    
    removeEmptyChromosome(currentLeaves);
    
    initialEdgesOfChromosome(currentLeaves);
    T=durationOfSelectedPhase+tau;
    
    return T; 
}
  
   /** 
    * Moves chromosomes that lost the beneficial locus from B_edges to b_edges
    * and chromosomes that gained it from b_edges to B_edges.
    */
   protected void regroupChromosomes(List B_edges, List b_edges) {
	
	   // arange B
	   int B_edgesSize=B_edges.size();
	   // The index advances only when nothing is removed, because removal shifts the next element
	   // into position i. Lineages moved here are appended to b_edges and rechecked in the second
	   // pass, where they stay.
	   for(int i=0;i<B_edgesSize;){
		   Chromosome ch=(Chromosome) B_edges.get(i);
		   if(ch.getBeneficialLocus()==null){
			   b_edges.add(ch);
			   B_edges.remove(i);
			   B_edgesSize--;
		   }else{
			   i++;
		   }
	   }
	   // arange b
	   int b_edgesSize=b_edges.size();
	   for(int i=0;i<b_edgesSize;){
		   Chromosome ch=(Chromosome) b_edges.get(i);
		   if(ch.getBeneficialLocus()!=null){
			   B_edges.add(ch);
			   b_edges.remove(i);
			   b_edgesSize--;
		   }else{
			   i++;
		   }
	   }

	}
	   
   
   protected void removeBeneficialAlleleCarrier(List edges){
		   int edgesSize=edges.size();
		   // A lineage whose only locus is the beneficial one is dropped. As above, the index
		   // advances only when nothing is removed.
		   for(int i=0;i<edgesSize;){
		      Chromosome ch=(Chromosome) edges.get(i);
		      if(ch.getNumOfLoci()==1){
			      Locus locus=ch.getLocus(0);
			      if(locus.isBeneficial()){
				      edges.remove(i);
				      edgesSize--;
				
			      }else{
				    i++;
			      }
		      }else{
			  i++;
		      }
	       }
    }
     

   public void setEpsilon(double epsilon){
	   this.epsilon=epsilon;
	   fixedEpsilon=true;
   }
   
   public void setNoSelectionBeyond(double noSelectionBeyond){
	   this.noSelectionBeyond=noSelectionBeyond;
   }
   
   /**
    * Your can set how many steps to be diveded between tau and ts. the higher number
    * you set, the more time you should wait. 
    * 
    * @param numOfSmallTimeIntervals It will be effective when the number is not less then 1000.
    */ 
   public void setNumOfSmallTimeIntervals(int numOfSmallTimeIntervals){
	// Values below 1000 are ignored and the previous setting is kept.
	if(numOfSmallTimeIntervals>=1000){
		this.numOfSmallTimeIntervals=numOfSmallTimeIntervals;
	}
	   
	    
	   
    }
    public static void main(String[] args){
    	
    	int circle=100;
    	int sampleSize=16;
    	int numOfNeutralLoci=50;
    	
    	int N0=50000;
    	// 4*50000*1000*1e-9 gives a theta of 0.2 per locus.
    	double theta=4*N0*1000*1.e-9;
        
        double alpha=10000;
        double tau=0;
        double currentFreqOfBeneficialAllele=1;
    	double oneKb=0.00001;
    	double gap=5*oneKb;
    	
    	double[] thetas=new double[numOfNeutralLoci];
    	for(int i=0;i<thetas.length;i++){
    	    thetas[i]=theta;
    	}
    	    
    	double[] posOfNeutralLoci=new double[numOfNeutralLoci];
    	for(int i=0;i<numOfNeutralLoci;i++){
    	    // Positions run from 0 to 49*5e-5 = 0.00245. They are passed directly as r to
    	    // getExpectedPi and printed in units of oneKb.
    	    posOfNeutralLoci[i]=i*gap;
    	}
    	
    	BeneficialLocus bl=new BeneficialLocus();
    	bl.setAlpha(alpha);
    	bl.setTau(tau);
    	bl.setPosition(0);
    	
    	
    	ConstantModel constantModel= new ConstantModel();
    	constantModel.setN0(N0);
    	
    	// init bottleNeck model
    	JumpBottleneckModel bottleneckModel = new JumpBottleneckModel();
    	bottleneckModel.setN0(N0);
    	bottleneckModel.setParameters(0.17, 0.09, 16, 1);
    	
    	
    	StrongPositiveSelection coalescence=new StrongPositiveSelection(); 
    	coalescence.setBeneficialLocusFreq(0, alpha, currentFreqOfBeneficialAllele);
    	
        setMutInHitchhikingPeriod(true);
    	coalescence.setSampleSpace(sampleSize, numOfNeutralLoci);
    	coalescence.setThetas(thetas);
    	coalescence.setNumOfSmallTimeIntervals(10000);
    	        	
    	coalescence.setPositionsOfNeutralLoci(posOfNeutralLoci);	
    	coalescence.setTypeOfChromosome(0); 	
    	coalescence.setDemographyModel(constantModel);
  	
    	GenealogyAnalyzer ga=new GenealogyAnalyzer();
    	
    	double[] treeLengths=new double[numOfNeutralLoci];
    	double[] obsPis=new double[numOfNeutralLoci];
    	double[] obsThetas=new double[numOfNeutralLoci];
    	double[][] mutFreq=new double[numOfNeutralLoci][];
	for(int i=0;i<mutFreq.length;i++){
	    mutFreq[i]=new double[sampleSize-1];
	}
    	int maxObsK=10;
    	int[] countObsMutations=new int[maxObsK+1];
    	
    	//  count the time spend for the simulation
    	long startTime=Calendar.getInstance().getTimeInMillis();
    	
    	for(int i=0;i<circle;i++){
    		if(i%10==0) System.out.println("circle = "+i);
    	    
    		coalescence.generateGenealogy();
    		coalescence.generateMutation();
    		for(int j=0;j<numOfNeutralLoci;j++){
    		    Node root=coalescence.getRoot(j);
    		    ga.setGenealogy(root);
    		    int K=ga.getNumOfMutations();
    		    
    		    treeLengths[j]+=ga.getLengthOfTree();
    		    obsPis[j]+=ga.getPi();
    		    obsThetas[j]+=ga.getTheta();
		    for(int size=1;size<sampleSize;size++){
			mutFreq[j][size-1]+=ga.getNumOfMutations(size);
		    }
    		    // The last bucket counts every K of maxObsK or more.
    		    if(K>maxObsK) countObsMutations[maxObsK]++;
    		    else  countObsMutations[K]++;
    		}    
    		 
    	}

    	
    	for(int i=0;i<numOfNeutralLoci;i++){
    	    treeLengths[i]/=circle;
    	}
    	for(int i=0;i<numOfNeutralLoci;i++){
    	    obsPis[i]/=circle;
    	}
    	for(int i=0;i<numOfNeutralLoci;i++){
    	    obsThetas[i]/=circle;
    	}
	for(int i=0;i<mutFreq.length;i++){
	    for(int j=0;j<mutFreq[i].length;j++){
		mutFreq[i][j]/=circle;
	    }
	}
	// Print out observed values next to the expected ones.
	 double s=alpha/(2*N0);
	 System.out.println("**********************");
	 System.out.println("s = "+s);

	 for(int i=0;i<obsPis.length;i++){
	     int pos=(int)Math.round(posOfNeutralLoci[i]/oneKb);
	     double expectedPi=getExpectedPi(posOfNeutralLoci[i],s,N0,theta);
	     System.out.print("Pos"+pos+" Pi = "+obsPis[i] 
				+" (expectedPi = "+expectedPi +")"
				+" theta = "+obsThetas[i]+" MFS: ");
	     for(int j=0;j<mutFreq[i].length;j++)System.out.print(mutFreq[i][j]+" ");
	    	 System.out.println();
	 }

    	 System.out.println("theta = "+theta);
    
    	 System.out.println("circle = "+circle);

    	 for(int i=0;i<countObsMutations.length;i++){
    	     System.out.println("K = "+i+" count = "+countObsMutations[i]);
    	 }
    
    	 long presentTime=Calendar.getInstance().getTimeInMillis();
    	 long cost=presentTime-startTime;
    	 
    	 int takenSec=(int)(cost/1000);
    	 System.out.println("Took " +takenSec+" seconds.");
    	 
    	 
    	 // block to print out tree lengths
    	 for(int i=0;i<numOfNeutralLoci;i++){
    	     System.out.println(i+" "+treeLengths[i]);
    	 }
    }


}
