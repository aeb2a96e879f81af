/*
 * Classifies names by substring rules and keeps a tree of populations. A name belongs here when it
 * contains one of populationIDs and none of populationExcludedIDs, or when it contains one of
 * individualIDs. Child links are added through setFather or addSubPopulation, and neither adds the
 * same object twice.
 */
package data;

import java.util.ArrayList;
import java.util.List;

public class PopulationIdentifier {

	public String name = "";
	
	protected PopulationIdentifier father = null;

	protected List subpopulations = new ArrayList(10);

	protected String[] populationIDs = {};
	protected String[] individualIDs = {};
	protected String[] populationExcludedIDs = {};

	public PopulationIdentifier() {
		
	}
	
	public PopulationIdentifier(String name) {
		this.name = name;
	}

	public void addSubPopulation(PopulationIdentifier subPopulation) {
		if (subpopulations.indexOf(subPopulation) == -1)
			subpopulations.add(subPopulation);
	}

	public int getNumOfSubPopulations() {
		return subpopulations.size();
	}
	
	public int getNumOfIndividualIDs() {
		return individualIDs.length;
	}
	
	public PopulationIdentifier getSubPopulation(int index) {
		return (PopulationIdentifier)subpopulations.get(index);
	}

	/**
	 * Any excluded ID found in the name vetoes every inclusion match. With populationIDs {"AB"}
	 * and excluded {"ABX"}, "AB12" gives true and "ABX12" gives false; with no populationIDs the
	 * result is always false.
	 */
	public boolean identify(String name) {
		for (int i=0; i<populationIDs.length; i++) {
			if (name.indexOf(populationIDs[i]) != -1) {
				boolean isOnExcludedID = false;
				for (int j=0; j<populationExcludedIDs.length; j++) {
					if (name.indexOf(populationExcludedIDs[j]) != -1) {
						isOnExcludedID = true;
					}							
				}
				if (isOnExcludedID == false) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the array position of the first individual ID contained in the name, not a character
	 * offset, and -1 when none matches or the array is empty.
	 */
	public int indexOfIndividuals(String name) {
		int index = -1;
		for (int i = 0; i < individualIDs.length; i++) {
			index = name.indexOf(individualIDs[i]);
			if (index != -1) {
				return i;
			}
		}
		return index;
	}

	public PopulationIdentifier removeSubPopulation(int index) {
		return (PopulationIdentifier)subpopulations.remove(index);
	}
	
	/**
	 * father must not be null; the call also registers this object in the father's list, so the
	 * link is kept on both sides.
	 */
	public void setFather(PopulationIdentifier father) {
		this.father = father;
		if (father.subpopulations.indexOf(this) == -1)
			father.subpopulations.add(this);
	}

	public void setPopulationID(String populationID) {
		populationIDs = new String[1];
		populationIDs[0] = populationID;
	}

	/**
	 * The array is stored as given, not copied, and the excluded IDs are left as they were.
	 */
	public void setPopulationIDs(String[] populationIDs) {
		this.populationIDs = populationIDs;
	}

	public void setPopulationIDs(String[] populationIDs, String[] populationExcludedIDs) {
		this.populationIDs = populationIDs;
		this.populationExcludedIDs = populationExcludedIDs;
	}
	
	public void setIndividualIDs(String[] individualIDs) {
		this.individualIDs = individualIDs;
	}
	
}
