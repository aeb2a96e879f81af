/*
 * Keeps a list of copied Sequence objects in which equal sequences stay as separate entries, each
 * with its own count. sampleSize sums those counts rather than counting entries.
 */
package fenlenor.dna;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of SequenceSample, based on sequences can be repeated
 */

public class SequenceSampleImpl extends ArrayList implements
		SequenceSample {

	public boolean add(Object key) {
		return add(key, 1);
	}

	public boolean add(Object key, int numb) {
		if (key instanceof Sequence) {
			// Stores the clone rather than the caller's object, so setCount acts on the stored
			// copy.
			Sequence copy = (Sequence) ((Sequence) key).clone();
			copy.setCount(numb);
			super.add(copy);
			return true;
		} else {
			return false;
		}
	}

	public int sampleSize() {
		Iterator it = iterator();
		int n = 0;
		while (it.hasNext()) {
			n += ((Sequence)it.next()).getCount();
		}
		return n;
	}

	public Sequence sequence(int k) {
		return (Sequence) get(k);
	}

	public Sequence[] sequences() {
		return (Sequence[]) toArray(new Sequence[size()]);
	}
}
