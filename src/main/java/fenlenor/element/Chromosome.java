package fenlenor.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Loci are kept ordered by position, then nameID, through binary-search insertion. beneficialLocus
 * holds the last beneficial locus added.
 */
public class Chromosome implements Serializable,Cloneable{
   
    protected int nameID;   //-1 means "NoName"
    protected double length;
    protected List loci;  //sorted by Locus's position
    protected BeneficialLocus beneficialLocus;// for fast access
    
    protected static String nl = System.getProperty("line.separator");
       
    //temporary arrays for holding loci involved in recombination
    //initial capacity is 100 to avoid repeated growth when adding elements
    //one by one; they still grow automatically when more are needed
    protected List aUp = new ArrayList(100);
    protected List aDown= new ArrayList(100);
    protected List bUp = new ArrayList(100);
    protected List bDown = new ArrayList(100);
    
    public Chromosome(){
        nameID = -1;
        // The only place loci is created; every other constructor chains here.
        loci = new ArrayList(300);
    }    
    
    public Chromosome(int nameID){
        this();
        setNameID(nameID);
    }
    
    public Chromosome(int nameID, double length){
        this();
        setNameID(nameID);       
        setLength(length);
    }  
    
    //the whole list is done at once
    public void addLoci(List loci){
        // Each locus is inserted at its sorted place, so input order does not matter. Each locus's
        // chromosome becomes this one.
        int size = loci.size();
        for(int i=0; i<size; i++){
            Locus locus = (Locus)loci.get(i);
            addLocus(locus, true);
        }
    }

    //sortingNeeded can be false when the given loci are already sorted
    public void addLoci(List loci, boolean sortingNeeded){
        int size = loci.size();
        for(int i=0; i<size; i++){
            Locus locus = (Locus)loci.get(i);
            addLocus(locus, sortingNeeded);
        }
    }
    
    public void addLocus(Locus locus){               
        addLocus(locus, true);
    }
    
    //must make sure unique(del the repeated onces) before adding to the list
    public void addLocus(Locus locus, boolean sortingNeeded){        
        // The locus is not removed from any list it already belongs to; only its back link
        // changes.
        locus.setChromosome(this);
        // With false, the locus is appended, so the caller must supply loci in ascending order
        // after the existing ones.
        if(sortingNeeded){
            int index = getInsertedIndex(locus);
            loci.add(index, locus);
        }else{
            loci.add(locus);
        }
        // Only one is tracked; a later beneficial locus replaces the earlier one.
        if(locus.isBeneficial()) this.beneficialLocus = (BeneficialLocus)locus;        
    }    
    
    /* not providing setLoci() since loci and alleles must be cloned to avoid sharing
    */
    public Object clone(){
        // Every locus is cloned and reinserted sorted, so the copy shares no Locus objects with
        // this one. The scratch lists start empty.
        Chromosome clone = new Chromosome();
        clone.setNameID(getNameID());
        clone.setLength(getLength());
        int numOfLoci = getNumOfLoci();
        for (int i=0; i<numOfLoci; i++){
            Locus locus = (Locus)getLocus(i).clone();
            clone.addLocus(locus);
        }
        return clone;
    }    
    
    //coalesce a and b, the result merges all loci of them together
    public static Chromosome coalesce(Chromosome a, Chromosome b){
        // The parent starts as a copy of a. Loci of b with a matching nameID add their size to the
        // parent's locus; the others are cloned in. Example: a {1 (size 2), 3}, b {1 (size 1), 5}
        // gives {1 (size 3), 3, 5}.
        Chromosome parent = (Chromosome)a.clone();
        parent.setNameID(a.getNameID());
        parent.setLength(a.getLength());
        //all loci in parent have a's alleleID, no matter allele reused or not        
        int bNumOfLoci = b.getNumOfLoci();
        for(int i=0; i<bNumOfLoci; i++){
            Locus locus = b.getLocus(i);
            // Matching is by nameID only (Locus.equals); positions are not compared.
            int parentIndex=parent.indexOf(locus);

            if(parentIndex != -1){//find the locus in the parent chromosome
                Locus parentLocus = parent.getLocus(parentIndex);
                parentLocus.setSize(parentLocus.getSize() + locus.getSize());

            }else{//no repeat, new locus will be added
                parent.addLocus((Locus)locus.clone());
            }
        }

        //Reset all alleleID to -1
        int parentNumOfLoci = parent.getNumOfLoci();
        // After this every parent locus has alleleID -1, so equalsByAllele is false for all of
        // them.
        for(int i=0; i<parentNumOfLoci; i++){
            Locus locus = parent.getLocus(i);
            locus.setAlleleID(-1);
        }
        return parent;        
    }

    /**
     * Swaps the parts of a and b at pos. The scratch lists of this instance are used, so two calls
     * on the same instance must not overlap.
     */
    public void recombination(Chromosome a, Chromosome b, double pos)
                                        throws IllegalArgumentException{
        if(a.getNumOfLoci() == 0 && b.getNumOfLoci() == 0) return;
           
        aUp.clear();aDown.clear();bUp.clear();bDown.clear();
        
        // A position below pos goes up; a position equal to pos goes down. The reverse walk fills
        // the lists descending, but addLoci re-sorts.
        for(int i=a.getNumOfLoci()-1; i>=0; i--){
            Locus locus = a.getLocus(i);
            if(locus.getPosition() < pos)
                aUp.add(locus);
            else
                aDown.add(locus);
        }
        
        for(int i=b.getNumOfLoci()-1; i>=0; i--){
            Locus locus = b.getLocus(i);
            if(locus.getPosition() < pos)
                bUp.add(locus);
            else
                bDown.add(locus);
        }    
        
        // Clearing must come first because the scratch lists hold the same Locus objects. Example
        // with pos 0.5: a {0.2, 0.7}, b {0.4, 0.9} become a {0.2, 0.9}, b {0.4, 0.7}.
        a.removeAllLoci();
        b.removeAllLoci();
        //no need to do length since it always keep the original value of the daughters
        a.addLoci(aUp);
        a.addLoci(bDown);
        b.addLoci(bUp);
        b.addLoci(aDown);
    }
    
    //the emptyFather must be new instance    
    public static void recombinationInCoalesce(Chromosome child, 
                                        Chromosome emptyFather, double pos)
                                        throws IllegalArgumentException{
        if(child.getNumOfLoci() == 0) return;        
        int i=0;
        while(i<child.getNumOfLoci()){            
            Locus locus = child.getLocus(i);
            if(locus.getPosition() > pos){
                emptyFather.addLocus(locus, false); //do not sort
                // Removal shifts the next locus into index i, so i advances only when nothing was
                // removed. A moved beneficial locus is cleared here and set on the father by
                // addLocus.
                child.removeLocus(i);
            }else{
                i++;                
            }
        }        
    }
        
    /**
     * Absolute difference, so the order of the two indexes does not matter.
     */
    public double getGeneticDistance(int index1, int index2){
        Locus locus1 = getLocus(index1);
        Locus locus2 = getLocus(index2);
        return Math.abs(locus2.getPosition()-locus1.getPosition());
    }
    
    /**
     * A locus comparing equal to existing ones goes after them: inserting 0.3 with a larger nameID
     * into positions {0.1, 0.3, 0.5} gives index 2.
     */
    protected int getInsertedIndex(Locus locus){
        if(loci.isEmpty()){
            return 0;
        }
        return getInsertedIndex(locus, 0, loci.size()-1);
    }
    
    /**
     * Needs left <= right. Mid stays in both halves and the search stops when the bounds are
     * adjacent. Example: inserting 0.3 into {0.1, 0.2, 0.4, 0.8} narrows (0,3) to (1,3) to (1,2)
     * and returns 2.
     */
    protected int getInsertedIndex(Locus locus, int left, int right){        
        int index = 0;
        Locus leftLocus = getLocus(left);
        Locus rightLocus = getLocus(right);
        if(locus.compareTo(leftLocus) < 0){
            index = left;
        }else if(locus.compareTo(rightLocus) >= 0){
            index = right+1;
        }else{
            int space = right - left;
            if(space == 1){
                index = right;
            }else{
                int mid = left+space/2;
                Locus midLocus = getLocus(mid);
                if(locus.compareTo(midLocus) < 0){
                    index = getInsertedIndex(locus, left, mid);
                }else{
                    index = getInsertedIndex(locus, mid, right);
                }
            }
        }        
        return index;
    }
    
    public double getLength(){
        return length;
    }
    
    /**
     * The live list: changes made through it skip sorting and beneficialLocus tracking.
     */
    public List getLoci(){
        return loci;
    }
    
    public Locus getLocus(int index){
        return (Locus)loci.get(index);
    }
    
    public int getNameID(){
        return nameID;
    }
    
    public int getNumOfLoci(){
        return loci.size();
    }
    
    public double getPosition(int index){
        return ((Locus)loci.get(index)).getPosition();
    }    
    
    //return -1 means doesnot contain;
    // index is very important for accessing of genticDistance between two SNPs
    public int indexOf(Locus locus){
        return loci.indexOf(locus);
    }    
    
    public BeneficialLocus getBeneficialLocus(){
        return this.beneficialLocus;
    }    
    
    public void removeAllLoci(){
        loci.clear();
        beneficialLocus = null;
    }
     
    public Locus removeLocus(int index){
        Locus movedLocus = (Locus)loci.remove(index);
        // Compared by identity, so only the tracked object clears the field.
        if(movedLocus == beneficialLocus) beneficialLocus = null;
        return movedLocus;
    }
    
    public boolean removeLocus(Locus locus){
        int index = loci.indexOf(locus);
        boolean removed = false;
        if(index != -1){
            Locus movedLocus = (Locus)loci.remove(index);
            if(movedLocus == beneficialLocus) beneficialLocus = null;
            removed = true;
        }
        return removed;
    }
    
    public void setNameID(int nameID){
        this.nameID = nameID;
    }
    
    public void setLength(double length){
        this.length = length;
    }
            
    /**
     * The list is not re-sorted; the caller keeps the position order.
     */
    protected void setLocus(int index, Locus locus){
        loci.set(index, locus);
        if(locus.isBeneficial()) this.beneficialLocus = (BeneficialLocus)locus;
    }
    
    public String toString(){
        String name =null;
        if(getNameID() == -1){
            name = "No name";
        }else{
            name = Integer.toString(getNameID());
        }
        String str = "chromosome " + name+": NumOfLoci = " +getNumOfLoci();
        for(int i=0; i<getNumOfLoci(); i++){
            str += nl+"  " +getLocus(i).toString();
        }
        
        return str;
    }    
}
