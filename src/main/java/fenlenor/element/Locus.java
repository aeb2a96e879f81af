/*
 * A site on a chromosome with a numeric name, a position, an allele id, a size and a link back to
 * its owning Chromosome. compareTo orders loci by position and then by name, which Chromosome uses
 * for sorted insertion. equals matches on name alone, so list lookups such as Chromosome.indexOf
 * find a locus whatever its position.
 */
package fenlenor.element;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Locus implements Serializable, Cloneable{   
    protected int nameID;         //-1 means "NoName"   
    protected int alleleID;       //-1 means "NoName"
    protected double pos;         //position on the chromosome
    protected Chromosome chromosome;
    /**
     * Chromosome.coalesce adds the sizes of loci with the same name, so this grows as loci are
     * merged.
     */
    protected int size;           //initialized as 1
    protected boolean beneficial = false;    
    /**
     * Prints at most five decimals and drops trailing zeros, so 2.0 prints as "2" and 0.1234567 as
     * "0.12346".
     */
    protected static DecimalFormat decimal = new DecimalFormat("0.#####");
    
    public Locus(){
        super();
        size = 1;
        nameID = -1;
        alleleID = -1;
    }    
    
    public Locus(int nameID){
        this();
        setNameID(nameID);       
    }  
    
    public Locus(int nameID, Chromosome ch){
        this(nameID);
        setChromosome(ch);
    }    
    
    /**
     * Resets name, allele and position to their sentinels, sets size to 0 and detaches the locus
     * from its chromosome.
     */
    public void releaseSource(){
        setNameID(-1);
        setChromosome(null);
        setPosition(0.0);
        setSize(0);
        setAlleleID(-1);
    }
    
    /**
     * The chromosome link is not copied; Chromosome.addLocus sets it when the clone is added.
     */
    public Object clone(){
        Locus clone = new Locus();
        clone.setNameID(getNameID());       
        clone.setSize(getSize());
        clone.setPosition(getPosition());
        clone.setAlleleID(getAlleleID());
        return clone;
    }
    
    //the first priority being compared is position then nameID
    public int compareTo(Locus locus){
        int diff = 0;
        if(getPosition() < locus.getPosition()){
            diff = -1;
        }else if(getPosition() == locus.getPosition()){
            if(getNameID() < locus.getNameID()){
                diff = -1;
            }else if(getNameID() > locus.getNameID()){
                diff = 1;
            }else{
                diff = 0;
            }
        }else{
            diff = 1;
        }
        return diff;
    }
    
    public boolean equals(Object obj){
        if(this == obj) return true;
        boolean same = false;
        if(obj instanceof Locus){
            Locus locus = (Locus)obj;
            // Position, size and allele are ignored, so two clones of one locus compare equal.
            if(getNameID() == locus.getNameID()) same = true;             
        }
        return same;         
    }    
    
    //same nameID and same assigned alleleID
    public boolean equalsByAllele(Object obj){
        boolean nameID_Same = equals(obj);
        if(!nameID_Same) return false;
        
        // The cast holds because equals returned true only for the same object or another Locus.
        Locus aimed = (Locus)obj;
        boolean same = false;
        // An unassigned allele (-1) never matches, even against another -1.
        if(getAlleleID() == aimed.getAlleleID() && getAlleleID() != -1)
            same = true;             
        return same;         
    }
    
    public Chromosome getChromosome(){
        return this.chromosome;
    }
    
    public int getAlleleID(){
        return alleleID;
    }
    
    public int getNameID(){
        return nameID;
    }    
    
    public double getPosition(){
        return pos;
    }
    
    public int getSize(){
        return size;
    }
    
    public boolean isBeneficial(){
        return this.beneficial;
    }    
    
    public void setChromosome(Chromosome ch){        
        this.chromosome = ch;
    }
    
    public void setAlleleID(int ID){
        alleleID = ID;
    }    
    
    public void setNameID(int nameID){
        this.nameID = nameID;
    }
            
    public void setPosition(double position){
        pos = position;
    }

    public void setSize(int size){
        this.size = size;
    }    
    
    public String toString(){        
        String str = "NameID= ";
        if(getNameID() == -1){
            str += "NoName";
        }else{
            str += getNameID();
        }
        str += " pos= " +decimal.format(getPosition())
            +" size= " +getSize();
        // The allele id appears only once it has been assigned.
        if(getAlleleID() != -1) str += " alleleID=" +getAlleleID();
        return str;
    } 

}
