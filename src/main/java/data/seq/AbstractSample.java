/*
 * Holds one sequence sample read from a file found through dir and fin, with its SeqData and its
 * populations. Subclasses supply getFileName, read the haplotypes, and pass them through
 * renameSeqs before building data. renameSeqs marks the outgroup and warns about names that fit no
 * population.
 */
package data.seq;

import fenlenor.dna.Haplotype;

import data.PopulationIdentifier;

import java.util.List;

abstract public class AbstractSample {

	public String outgroupID = "SIM";

	protected static String[] names = null;
	
	protected String fin;
	protected SeqData data;
	protected boolean outgroupAvailable;
	
	protected String dir;
	
	protected PopulationIdentifier populations[];
	
	public AbstractSample(String dir, String fin) {
		this(dir, fin, null, new PopulationIdentifier[0]);	
	}

	public AbstractSample(String dir, String fin, String outgroupID) {
		this(dir, fin, outgroupID, new PopulationIdentifier[0]);
	}

	public AbstractSample(String dir, String fin, PopulationIdentifier populations[]) {
		this(dir, fin, null, populations);
	}

	/**
	 * A null outgroupID keeps the default "SIM". outgroupAvailable starts false, and only
	 * renameSeqs sets it.
	 */
	public AbstractSample(String dir, String fin, String outgroupID, PopulationIdentifier populations[]) {
		this.dir = dir;
		this.fin = fin;
		this.populations = populations;
		if (outgroupID != null) {
			this.outgroupID = outgroupID;
		}
		outgroupAvailable = false;
	}
	
	public abstract String getFileName();

	public boolean isOutgroupAvailable() {
		return outgroupAvailable;
	}

	public SeqData getData() {
		return data;
	}
	
	public String getFin() {
		return fin;
	}

	public String getOutgroupID() {
		return outgroupID;
	}
	
	public void setOutgroupID(String outgroupID) {
		this.outgroupID = outgroupID;
	}
	
	protected void renameSeqs(List list) {
		for (int i=0; i<list.size(); i++) {
			Haplotype hap = (Haplotype)list.get(i);
			// The outgroup is matched ignoring case.
			if (hap.getName().toUpperCase().indexOf(outgroupID.toUpperCase()) == -1) {
				// Once index is non-negative, later populations are skipped. A match through
				// identify sets index to 0, so index only signals found or not found.
				int index = -1;
				for (int j=0; j<populations.length; j++) {
					if (index == -1) {
						index = populations[j].indexOfIndividuals(hap.getName());
					} 
					if (index == -1) {
						if (populations[j].identify(hap.getName())) {
							index = 0;
						}
					}
				}
				// With no populations defined, every name passes without a warning.
				if ((index == -1) && (populations.length > 0)) {
					System.out.println("Warning! Undefined name for " + hap.getName());
					System.out.println("Fin = " + getFin());
					System.out.println(hap);
				}
			} else {
				hap.setName("Outgroup");
				outgroupAvailable = true;
			}
		}
	}

}
