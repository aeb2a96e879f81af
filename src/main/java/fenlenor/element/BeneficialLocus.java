/*
 * A Locus flagged beneficial that also carries a scaled selection strength alpha (2Ns, default
 * 10000) and a value tau (default 0.0). Chromosome.addLocus records any such locus as its
 * beneficial locus.
 */
package fenlenor.element;

import java.io.Serializable;

public class BeneficialLocus extends Locus implements Serializable,Cloneable {
	protected double alpha; // alpha = 2*N*s; N is the effective pop size; s is
							// selection coefficient
	protected double tau;

	public BeneficialLocus() {
		super();
		this.alpha = 10000;
		this.tau = 0.0;
		setBeneficial(true);
	}

	public BeneficialLocus(int nameID) {
		super(nameID);
		this.alpha = 10000;
		this.tau = 0.0;
		setBeneficial(true);
	}

	/**
	 * Builds a new BeneficialLocus and copies name, size, position, allele, alpha and tau. The
	 * chromosome link stays unset until the copy is added to a chromosome.
	 */
	public Object clone(){
	    BeneficialLocus clone = new BeneficialLocus();
	    clone.setNameID(getNameID());
        clone.setSize(getSize());
        clone.setPosition(getPosition());
        clone.setAlleleID(getAlleleID());
        clone.setAlpha(getAlpha());
        clone.setTau(getTau());
        return clone;
    }
	
	public double getAlpha() {
		return this.alpha;
	}

	public double getTau() {
		return this.tau;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

	protected void setBeneficial(boolean option) {
		this.beneficial = option;
	}

	public void setTau(double tau) {
		this.tau = tau;
	}

	public String toString() {
		String str = super.toString();
		str += " beneficial= " + isBeneficial() + " 2Ns= " + getAlpha()
				+ " tau= " + getTau();
		return str;
	}
}
