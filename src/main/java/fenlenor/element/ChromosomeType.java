/*
 * Integer codes for chromosome kinds: 0 autosome, 1 X, 2 Y.
 */
package fenlenor.element;

public interface ChromosomeType {
    public final static int AUTOSOME = 0;    
    public final static int X_CHROMOSOME = 1;
    public final static int Y_CHROMOSOME = 2;
}
