package fenlenor.dna;

/**
 * A collection of static methods that computes mutations
 *
 */
public class Mutation {
	/**
	 * Get whether it is TRANSITION, a point mutation that changes a purine to a
	 * purine or pyrimidine to pyrimidine
	 * @param ch1 first character
	 * @param ch2 second character
	 * @return true if it is a transition
	 */
	public static boolean isTransition(char ch1, char ch2) {
		// Case is ignored. Any character other than A, C, G or T, and any base paired with itself,
		// gives false.
		ch1 = Character.toUpperCase(ch1);
		ch2 = Character.toUpperCase(ch2);
		// purine (adenine or guanine) => purine
		if (ch1 == 'A' && ch2 == 'G')
			return true;
		if (ch1 == 'G' && ch2 == 'A')
			return true;

		// pyrimidine (thymine or cytosine) => pyrimidine
		if (ch1 == 'C' && ch2 == 'T')
			return true;
		if (ch1 == 'T' && ch2 == 'C')
			return true;

		return false;
	}

	/**
	 * Get whether it is Transversion, a point mutation that changes a purine to
	 * a pyrimidine or vice versa
	 * @param ch1 first character
	 * @param ch2 second character
	 * @return true if it is a transversion
	 */
	public static boolean isTransversion(char ch1, char ch2) {
		// Same rules as isTransition; for two distinct bases from A, C, G and T, exactly one of
		// the two methods is true.
		ch1 = Character.toUpperCase(ch1);
		ch2 = Character.toUpperCase(ch2);

		// purine (adenine or guanine) => pyrimidine
		if (ch1 == 'A' && ch2 == 'C')
			return true;
		if (ch1 == 'A' && ch2 == 'T')
			return true;

		if (ch1 == 'G' && ch2 == 'C')
			return true;
		if (ch1 == 'G' && ch2 == 'T')
			return true;

		// pyrimidine => purine (adenine or guanine)
		if (ch1 == 'C' && ch2 == 'A')
			return true;
		if (ch1 == 'C' && ch2 == 'G')
			return true;

		if (ch1 == 'T' && ch2 == 'A')
			return true;
		if (ch1 == 'T' && ch2 == 'G')
			return true;

		return false;
	}

	/**
	 * get whether it is TRANSITION, a point mutation that changes a pyrimidine
	 * to pyrimidine
	 * @param ch1 first character
	 * @param ch2 second character
	 * @return true if it is a pyrimidine transition
	 */
	public static boolean isPyrimidineTransition(char ch1, char ch2) {
		// Together with isPurineTransition, this covers exactly the pairs isTransition accepts.
		ch1 = Character.toUpperCase(ch1);
		ch2 = Character.toUpperCase(ch2);
		// pyrimidine (thymine or cytosine) => pyrimidine
		if (ch1 == 'C' && ch2 == 'T')
			return true;
		if (ch1 == 'T' && ch2 == 'C')
			return true;
		return false;
	}

	/**
	 * get whether it is TRANSITION, a point mutation that changes a purine to a
	 * purine
	 * @param ch1 first character
	 * @param ch2 second character
	 * @return true if it is a purine transition
	 */
	public static boolean isPurineTransition(char ch1, char ch2) {
		ch1 = Character.toUpperCase(ch1);
		ch2 = Character.toUpperCase(ch2);

		// purine (adenine or guanine) => purine
		if (ch1 == 'A' && ch2 == 'G')
			return true;
		if (ch1 == 'G' && ch2 == 'A')
			return true;

		return false;
	}

}
