/*
 * Supplies a single double value through a no-argument getValue.
 */
package fenlenor.analysis;

public interface DoubleValue {

  public double getValue();

}
