package fenlenor.process;

import fenlenor.parameter.Simulator;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.Genealogy;

/**
 * One simulation runs these in order: genealogy, then fenlenor times, then mutations.
 */
public interface FenlenorProcess extends Simulator{
	Genealogy generateGenealogy();
   	Genealogy getGenealogy();
	FenlenorTime generateFenlenorTime();
    void generateMutation();
}
