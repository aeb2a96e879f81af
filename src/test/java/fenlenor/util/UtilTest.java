/*
 * JUnit tests for the utility layer: each test either builds its input in code or reads a fixture
 * file from the shared resource directory, then runs a tally, reader, tree coder or array helper
 * and compares a string form of the result. The str helper turns reader output into
 * name:count:sequence tokens, so a whole collection is checked as one string. The SequenceReader
 * setters are called on the class, so their settings outlive a test; each of the two tests that
 * use them sets all four before reading.
 */
package fenlenor.util;

import static org.junit.Assert.*;

import fenlenor.dna.Sequence;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class UtilTest {
	/**
	 * A relative path, resolved against the working directory, so these tests expect to run from
	 * the project root.
	 */
	static final String R = "src/test/resources/readers/";

	/**
	 * Casts every element to Sequence, so any other element type throws ClassCastException; trim
	 * drops the trailing space, and an empty collection gives "", which the empty-file test relies
	 * on.
	 */
	static String str(Collection c) {
		StringBuilder sb = new StringBuilder();
		for (Object o : c) {
			Sequence s = (Sequence) o;
			sb.append(s.getName() + ":" + s.getCount() + ":" + s.getSequence() + " ");
		}
		return sb.toString().trim();
	}

	@Test
	public void distributionTalliesAndNotifies() {
		Distribution d = new Distribution();
		d.setFactor(2);
		d.setNotificationInterval(3);
		List got = new ArrayList();
		d.addPropertyChangeListener(e -> got.add(e.getNewValue()));
		for (double x : new double[] {0.2, 1.1, 0.9, 1.0, 3.3, 1.2})
			d.put(x);
		// bins of width 1/2: 0.2->0, 0.9,1.0,1.1,1.2->1, 3.3->3.5
		assertEquals("[[0.0, 1.0, 3.5], [1.0, 4.0, 1.0]]", Arrays.deepToString(d.getFrequency()));
		// mean 7.5/6, variance 16.25/6 - 1.25^2
		assertArrayEquals(new double[] {1.25, 16.25 / 6 - 1.5625, 6}, d.getSummary(), 1e-12);
		// Six puts with an interval of three give two events.
		assertEquals(2, got.size());
		// The first event carries the table after three puts: 0.2 goes to bin 0, and 1.1 and 0.9
		// go to bin 1, giving counts 1 and 2.
		assertEquals("[[0.0, 1.0], [1.0, 2.0]]", Arrays.deepToString((double[][]) got.get(0)));
		Distribution o = new Distribution();
		o.put(1.0);
		o.put(2.0, 0.5);
		// Merging into a serialized copy leaves d as it was; o raises bin 1 from 4 to 5 and adds
		// bin 2 with weight 0.5.
		Distribution c = (Distribution) ObjectUtility.serializingCopy(d);
		c.putAll(o);
		assertEquals("[[0.0, 1.0, 2.0, 3.5], [1.0, 5.0, 0.5, 1.0]]", Arrays.deepToString(c.getFrequency()));
	}

	@Test
	public void exponentialIsPositiveWithMeanOne() {
		RandomNumber r = new RandomNumber();
		double sum = 0;
		for (int i = 0; i < 20000; i++) {
			double x = r.exponential();
			assertTrue(x >= 0);
			sum += x;
		}
		// The mean of 20000 unit exponentials has a standard deviation near 1/sqrt(20000), about
		// 0.007, so 0.05 is about seven deviations.
		assertEquals(1.0, sum / 20000, 0.05);
	}

	@Test
	public void inputFormats() {
		assertArrayEquals(new int[] {3, 1, 0, 2}, Input.mutSizes(R + "sfs.txt"));
		// pair "0.5 1" has size 0, out of range: the read stops there
		assertArrayEquals(new int[] {2, 0}, Input.mutSizes(R + "pairs.txt"));
		assertEquals("h1:3:acgtac h2:1:acgtaa", str(Input.sequence(R + "seq.txt")));
		assertNull(Input.sequence(R + "matrix.txt")); // third number 0.7 gives 0 SNPs
		Vector groups = new Vector();
		assertEquals("s1:1:acgtacgt s2:1:aggtaaaa s3:1:tcgtcccc",
				str(Input.allignedSequence(R + "aligned.txt", groups)));
		assertEquals("[2, 1, 0]", groups.toString());
		Collection g = Input.genotype(R + "genotype.txt");
		assertEquals("i1:1:ayg i2:1:mmm", str(g)); // c/t packs to y, a/c to m
		assertTrue(((Sequence) g.iterator().next()).isHaplotypeKnown());
		assertEquals("i1:1:acgt i2:1:aatt", str(Input.genotype3(R + "genotype3.txt")));
	}

	@Test
	public void inputSequenceNKeepsEveryBlock() {
		assertEquals("h1:3:0101 h2:1:1100 h3:2:0011", str(Input.sequenceN(R + "seqN.txt")));
	}

	/**
	 * The timeout turns a reader that keeps looping at end of file into a failure.
	 */
	@Test(timeout = 10000)
	public void readersStopAtEndOfEmptyFile() {
		assertNull(Input.mutSizes(R + "empty.txt"));
		assertEquals("", str(Input.sequence(R + "empty.txt")));
		assertNull(DistanceReader.distanceMatrix(R + "empty.txt", true));
	}

	@Test
	public void inputSequenceKeepsDigitSites() {
		assertEquals("h1:3:010110 h2:1:001100", str(Input.sequence(R + "seqDigits.txt")));
	}

	@Test
	public void distanceReaderForms() {
		String[] files = {"pairs", "pairsNamed", "matrix", "matrixNamed"};
		for (int f = 0; f < files.length; f++) {
			// The flag is true only for the two matrix files; even indices are unnamed files, odd
			// ones carry names.
			DistanceReader.DataFormat d = DistanceReader.distanceMatrix(R + files[f] + ".txt", f >= 2);
			assertEquals(files[f], "[[0.5], [0.7, 0.4]]", Arrays.deepToString(d.distance));
			// Unnamed entries get 1-based default names, so index 2 is "Sequence 3".
			assertEquals(f % 2 == 0 ? "Sequence 3" : "delta", d.names[2]);
			if (f % 2 == 1)
				assertEquals("beta gamma", d.names[1]);
		}
		assertNull(DistanceReader.distanceMatrix(R + "sfs.txt", true)); // too few values
	}

	@Test
	public void sequenceReaderReadsTypeCountAndSequence() {
		SequenceReader.setHasLength(true);
		SequenceReader.setHasSequence(true);
		SequenceReader.setHasType(true);
		SequenceReader.setHasFreq(true);
		List l = SequenceReader.read(R + "typed.txt");
		assertEquals("h1:3:acgtac i1:1:ACGTAA", str(l));
		assertFalse(((Sequence) l.get(0)).isIndividual());
		assertTrue(((Sequence) l.get(1)).isIndividual());
	}

	@Test
	public void sequenceReaderKeepsDigitSites() {
		SequenceReader.setHasLength(true);
		SequenceReader.setHasSequence(true);
		SequenceReader.setHasType(true);
		SequenceReader.setHasFreq(true);
		assertEquals("h1:3:010110 i1:12:000111", str(SequenceReader.read(R + "typedDigits.txt")));
	}

	@Test
	public void treeCodeAndCopies() throws Exception {
		DefaultNode r = new DefaultNode("r"), a = new DefaultNode("a"), i = new DefaultNode(), b = new DefaultNode("b"),
				c = new DefaultNode("c");
		r.addChild(a);
		r.addChild(i);
		i.addChild(b);
		i.addChild(c);
		a.getBranch().setLength(0.5);
		a.getBranch().setMutation(1);
		i.getBranch().setLength(0.25);
		b.getBranch().setLength(0.75);
		b.getBranch().setMutation(2);
		c.getBranch().setLength(1);
		assertEquals("(a:0.5,(b:0.75,c:1.0):0.25):0.0", TreeCoder.code(r));
		// With the flag set, each length is followed by a mutation count, and branches with no
		// mutation set print 0.
		assertEquals("(a:0.5:1,(b:0.75:2,c:1.0:0):0.25:0):0.0:0", TreeCoder.code(r, true));

		SimpleFenlenor sf = new SimpleFenlenor();
		sf.setParameter(new SampleSize(6));
		sf.setParameter(new Theta(3.0));
		Genealogy g = (Genealogy) sf.simulate();
		// A random six-sample genealogy is coded once; the serialized copy and the file round trip
		// must both reproduce this exact string.
		String code = TreeCoder.code(g.getRoot(), true);
		Genealogy copy = (Genealogy) ObjectUtility.serializingCopy(g);
		assertNotSame(g.getRoot(), copy.getRoot());
		assertEquals(code, TreeCoder.code(copy.getRoot(), true));
		File f = File.createTempFile("genealogy", ".ser");
		f.deleteOnExit();
		ObjectUtility.serialize(g, f.getPath());
		assertEquals(code, TreeCoder.code(((Genealogy) ObjectUtility.deserialize(f.getPath())).getRoot(), true));
		// A missing file yields null instead of an exception.
		assertNull(ObjectUtility.deserialize(f.getPath() + ".missing"));
	}

	@Test
	public void enumeratorVisitsAllInOrder() {
		Enumerator e = new Enumerator(new int[] {2, 3});
		StringBuilder sb = new StringBuilder();
		while (e.hasNext())
			sb.append(Arrays.toString((int[]) e.next()));
		// The first index varies fastest, and 2 times 3 gives six tuples.
		assertEquals("[0, 0][1, 0][0, 1][1, 1][0, 2][1, 2]", sb.toString());
		assertEquals(6, e.total());
		e.reset();
		e.next();
		// After reset, next() returns [0, 0]; increasing index 1 then jumps past [1, 0].
		e.increaseIndex(1); // skip the rest of index 0
		assertEquals("[0, 1]", Arrays.toString((int[]) e.next()));
	}

	@Test
	public void doubleArraySumsAndMultiplies() {
		DoubleArray d = new DoubleArray(new int[] {2, 3});
		d.sum(new int[] {1, 2}, 5);
		d.sum(1);
		d.multiply(2);
		double[][] a = (double[][]) d.getArray();
		// Cell [1, 2] gets 5, then 1 added to every cell, then doubling: (5 + 1) * 2 = 12, while
		// untouched cells become (0 + 1) * 2 = 2.
		assertEquals(12, a[1][2], 0);
		assertEquals(2, d.getValue(new int[] {0, 0}), 0);
	}
}
