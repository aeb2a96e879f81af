package fenlenor.tree;

import java.util.EventListener;

/**
 * Receives genealogies as they arrive.
 */
public interface GenealogyListener extends java.util.EventListener {

    /** called when a new genealogy arrives */
    public void genealogyArrived(GenealogyEvent e);

}
