/*
 * Checks that Theta accepts a Double but throws an Error for an Integer. Also checks that run()
 * with three replicates notifies a listener exactly three times.
 */
package fenlenor.parameter;

import static org.junit.Assert.*;

import fenlenor.process.SimpleFenlenor;
import org.junit.Test;

public class ParameterTest {
	@Test(expected = Error.class)
	public void setValueRefusesAnotherType() {
		Theta t = new Theta(1.0);
		assertTrue(t.setValue(Double.valueOf(2.0)));
		t.setValue(Integer.valueOf(2));
	}

	@Test
	public void runFiresEachResultOnce() {
		SimpleFenlenor p = new SimpleFenlenor();
		int[] count = {0};
		p.addResultListener(e -> count[0]++);
		p.setReplicate(3);
		p.run();
		assertEquals(3, count[0]);
	}
}
