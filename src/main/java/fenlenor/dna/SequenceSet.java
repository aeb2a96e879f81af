/*
 * Keeps a list of Sequence copies where a sequence equal to one already held is merged by adding
 * to that entry's count instead of being appended. sampleSize then returns the total multiplicity:
 * adding x twice with counts 2 and 3 leaves one entry and a size of 5.
 */
package fenlenor.dna;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of SequenceSample, base on sequences are different
 */

public class SequenceSet extends ArrayList implements SequenceSample {

	public boolean add(Object key) {
		return add(key, 1);
	}

	public boolean add(Object key, int numb) {
		if (key instanceof Sequence) {

			if (!contains(key)) {
				Sequence copy = (Sequence) ((Sequence) key).clone();
				copy.setCount(numb);
				super.add(copy);
			} else {
				Sequence existing = (Sequence) get(indexOf(key));
				existing.setCount(existing.getCount() + numb);
			}
			return true;
		} else {
			return false;
		}
	}

	public int sampleSize() {
		Iterator it = iterator();
		int n = 0;
		while (it.hasNext()) {
			n += ((Sequence) it.next()).getCount();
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
