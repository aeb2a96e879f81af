package data.seq;

import static org.junit.Assert.*;

import data.PopulationIdentifier;
import java.util.Arrays;
import org.junit.Test;

/** T1.NEX: 4 ingroup sequences (POPA_1, POPA_2, POPB_1, POPB_2) and OUT_1; site 3 has a gap. */
public class SeqDataTest {
	static final String R = "src/test/resources/readers/";

	static PopulationIdentifier pop(String id) {
		PopulationIdentifier p = new PopulationIdentifier(id);
		p.setPopulationID(id);
		return p;
	}

	@Test
	public void nexusWithOutgroupAndPopulations() {
		PopulationIdentifier a = pop("POPA"), b = pop("POPB");
		NexusSample ns = new NexusSample(R, "T1", "out", new PopulationIdentifier[] {a, b});
		assertTrue(ns.isOutgroupAvailable());
		SeqData d = ns.getData();
		assertEquals(4, d.getSampleSize());
		// outgroup G at site 1 (derived A x3, transition), G at 7 (T x1), T at 8 (A x2)
		assertArrayEquals(new int[] {1, 1, 1}, d.getSegPattern());
		assertEquals(3, d.getK());
		assertEquals(1, d.getTransition());
		assertEquals(1, d.getPurineTrans());
		assertEquals(2, d.getTransversion());
		assertEquals(10 / 6.0, d.getPi(), 1e-12); // (1*3 + 2*2 + 3*1) / 6 pairs
		assertEquals(3 / (1 + 1 / 2.0 + 1 / 3.0), d.getWattersonTheta(), 1e-12);
		// POPA_1 and POPB_2 differ only at the gap site
		assertArrayEquals(new int[] {2, 1, 1, 0}, d.getHaplotypeFrequency());
		assertEquals(3, d.getNumOfAlleles());
		String shared = "[[0, 1, 0], [0, 1, 0], [0, 1, 0]]";
		assertEquals(shared, Arrays.deepToString(d.getSharedPolymorphism(true, a, b)));
		assertEquals(shared, Arrays.deepToString((int[][]) d.getSharedPolymorphism(true, new PopulationIdentifier[] {a, b})));
	}

	@Test
	public void nexusWithoutOutgroup() {
		SeqData d = new NexusSample(R, "T1").getData();
		assertEquals(5, d.getSampleSize());
		// major allele ancestral: sites 1 (G x2, transition), 5 (T x1), 7 (T x1), 8 (A x2)
		assertArrayEquals(new int[] {2, 2, 0, 0}, d.getSegPattern());
		assertEquals(4, d.getK());
		assertEquals(1, d.getTransition());
		assertEquals(3, d.getTransversion());
		assertEquals((1 * 4 * 2 + 2 * 3 * 2) / 10.0, d.getPi(), 1e-12);
		assertEquals(4 / (1 + 1 / 2.0 + 1 / 3.0 + 1 / 4.0), d.getWattersonTheta(), 1e-12);
		d.setOutgroup("NONE"); // names no sequence, so the sites stay as without an outgroup
		assertArrayEquals(new int[] {2, 2, 0, 0}, d.getSegPattern());
		try {
			new NexusSample(R, "NONE");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("NONE.NEX"));
		}
	}
}
