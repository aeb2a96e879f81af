/*
 * Carries a Genealogy as its event source, for delivery to GenealogyListener callbacks.
 */
package fenlenor.tree;

import java.util.EventObject;

public class GenealogyEvent extends java.util.EventObject {
	
    public GenealogyEvent next;
    
    public GenealogyEvent(Genealogy g) {
        super(g);
    }
    
    public String toString() {
        return "genealogy";
    }
    
    /**
     * Casts back the source, which the constructor set to a Genealogy.
     */
    public Genealogy getGenealogy() {
        return (Genealogy)getSource();
    }

}
