/*
 * Carries the results of a density analysis to DensityListener. The density array is kept in its
 * own source field, which setDensity can replace without changing EventObject.getSource. The
 * remaining package-private fields have no accessors here.
 */
package fenlenor.analysis;

import java.util.EventObject;

public class DensityEvent extends EventObject {
  int nseq;
  int ncase;
  double theta[];
  int Nmin[];
  int Nmax[];
  int ksc=0;
  int factor;
  int type;
  int expTime;
  int ignoreSmallerThan;
  int mergeLargerThan;
  int Ktotal,Kused;
  double prob[];
  Object source;

  public DensityEvent(Object src) {
    super(src);
    source = src;
  }

  public String toString() {
    return "Density";
  };

  public void setProb(double prob[]) {
    this.prob=prob;
  }
  public double[] getProb() {
    return prob;
  }
  /**
   * Throws ClassCastException unless the stored source is a double[][][].
   */
  public double[][][] getDensity() {
    return (double[][][]) source;
  }
  public void setDensity(Object density) {
    this.source = density;
  }
}
