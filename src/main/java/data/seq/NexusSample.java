/*
 * Reads a NEXUS sample named fin plus ".NEX" from dir. The constructor reads the haplotypes with
 * ReadNexus, marks the outgroup through renameSeqs, and then wraps the list in SeqData.
 */
package data.seq;

import fenlenor.util.ReadNexus;

import data.PopulationIdentifier;

import java.io.IOException;
import java.util.List;

public class NexusSample extends AbstractSample {

	public NexusSample(String dir, String fin) {
		this(dir, fin, new PopulationIdentifier[0]);
	}

	public NexusSample(String dir, String fin, String outgroupID) {
		this(dir, fin, outgroupID, new PopulationIdentifier[0]);
	}

	public NexusSample(String dir, String fin, PopulationIdentifier populations[]) {
		this(dir, fin, null, populations);
	}

	public NexusSample(String dir, String fin, String outgroupID, PopulationIdentifier populations[]) {
		super(dir, fin, outgroupID, populations);
		String fileName = getFileName();
		ReadNexus nexus = new ReadNexus();
		try {
			// dir is joined to the name without a separator, so it must end with one. A read
			// failure surfaces as IllegalArgumentException carrying only the message.
			List list = nexus.readSeq(dir + fileName);
			renameSeqs(list);
			data = new SeqData(list);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}		
	}

	public String getFileName() {
		String fileName = fin + ".NEX";
		return fileName;
	}

}
