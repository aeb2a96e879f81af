package fenlenor.dna;

import java.io.Serializable;

/**
 * Nucleotide - Base class with the recognized nucleotide code and the
 * conversions between packed (ambiguous) nucleotide characters and the
 * alleles they stand for.
 *
 */
public class Nucleotide implements Serializable {
	/**
	 * Recognized nucleotide code: a, g, c, t (either case) for single bases,
	 * '-' for an alignment gap, '.' for missing data, m (A or C), r (A or G),
	 * w (A or T), s (C or G), y (C or T), k (G or T) in either case for two
	 * bases, v (A, C or G), h (A, C or T), d (A, G or T), b (C, G or T) in
	 * either case for three bases, and n or N for any base.
	 */
	public static final String code = "agctAGCT-.mrwsykMRWSYKvhdbVHDBnN";
	/**
	 * Recognized multiplex alleles
	 */
	public static final String multiCode = "vhdbVHDBnN";
	/**
	 * Mapping from the single and two-base nucleotide characters of the code
	 * into two lowercase alleles.
	 */
	public static final char[][] bases = { { 'a', 'a' }, { 'g', 'g' },
			{ 'c', 'c' }, { 't', 't' }, { 'a', 'a' }, { 'g', 'g' },
			{ 'c', 'c' }, { 't', 't' }, { '-', '-' }, { '.', '.' },
			{ 'a', 'c' }, { 'a', 'g' }, { 'a', 't' }, { 'c', 'g' },
			{ 'c', 't' }, { 'g', 't' }, { 'c', 'a' }, { 'g', 'a' },
			{ 't', 'a' }, { 'g', 'c' }, { 't', 'c' }, { 't', 'g' } };
	/**
	 * Mapping from multiplex nucleotide characters into the bases they stand
	 * for
	 */
	public static final String[] multiBases = { "acg", "act", "agt", "cgt",
			"acg", "act", "agt", "cgt", "acgt", "acgt" };

	/**
	 * Unpack a nucleotide character to get the alleles on the two strains, with
	 * first allele being on the first strain and the second allele on the second
	 * strain.
	 * 
	 * @param nucl
	 *            the nucleotide character to be unpacked
	 * @return an array with the alleles; two characters for single and
	 *         two-base codes, all possible bases for multiplex codes.
	 * @throws IllegalArgumentException
	 */
	public static char[] unpack(char nucl) throws IllegalArgumentException {
		if (isInvalidCharacter(nucl)) {
			throw new IllegalArgumentException(
					"Invalid nucleotide character: " + nucl);
		}
		// Positions in code are 0-7 single bases, 8 '-', 9 '.', 10-21 two-base codes and 22-31
		// multiplex codes. bases covers only 0-21, so multiplex codes must be caught here first.
		if (multiCode.indexOf(nucl) != -1) {
			// Presume that it is multiplex alleles
			String str = multiBases[multiCode.indexOf(nucl)];
			char[] temp = new char[str.length()];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = str.charAt(i);
			}
			return temp;
		}
		if (code.indexOf(nucl) != -1) {
			// Returns the shared row of bases itself, not a copy, so callers must not modify it.
			// Lower and upper case hold the pair in opposite order: 'm' gives {a, c} and 'M' gives
			// {c, a}.
			return bases[code.indexOf(nucl)];
		}
		return null;
	}

	/**
	 * Pack a nucleotide character to get the alleles on the two strains, with
	 * first allele being on the first strain and the second allele on the second
	 * strain.
	 * 
	 * @param nucl0
	 *            the nucleotide character to be packed
	 * @param nucl1
	 *            the nucleotide character to be packed
	 * @return an nucleotide character.
	 */
	public static char pack(char nucl0, char nucl1) {
		nucl0 = Character.toLowerCase(nucl0);
		nucl1 = Character.toLowerCase(nucl1);

		// The first matching row wins, so ('a', 'a') gives lowercase 'a', ('c', 'a') gives 'M',
		// and a pair with no row gives 'n'.
		for (int i = 0; i < bases.length; i++) {
			if (nucl0 == bases[i][0] && nucl1 == bases[i][1]) {
				return (code.charAt(i));
			}
		}
		return 'n';
	}

	/**
	 * Pack three nucleotide characters into one multiplex nucleotide
	 * character.
	 * 
	 * @param ch0
	 *            the nucleotide character to be packed
	 * @param ch1
	 *            the nucleotide character to be packed
	 * @param ch2
	 *            the nucleotide character to be packed
	 * @return an nucleotide character.
	 */
	public static char pack(char ch0, char ch1, char ch2) {
		ch0 = Character.toLowerCase(ch0);
		ch1 = Character.toLowerCase(ch1);
		ch2 = Character.toLowerCase(ch2);

		for (int i = 0; i < multiBases.length; i++) {
			String str = multiBases[i];

			// Returns the first multiplex code whose bases contain all three, so ('a', 'c', 't')
			// gives 'h' and ('a', 'a', 'c') gives 'v'.
			if (str.indexOf(ch0) != -1 && str.indexOf(ch1) != -1
					&& str.indexOf(ch2) != -1) {
				return (multiCode.charAt(i));
			}
		}
		return 'n';
	}

	/**
	 * determine if the character is an ambiguou DNA sequence character
	 * 
	 * @param ch
	 *            the charater is lower case
	 * @return true if the character is an ambiguous character
	 */
	public static boolean isAmbiguous(char ch) {
		// Positions above 9 are the two-base and multiplex codes, in either case; '-', '.', single
		// bases and unknown characters give false.
		return (code.indexOf(ch) > 9);
	}

	/**
	 * Check if the given character is recognized
	 * 
	 * @param ch
	 *            a character to be checked
	 * @return true if the character is a recognized nucleotide code
	 */
	public static boolean isValidCharacter(char ch) {
		return (code.indexOf(ch) != -1);
	}

	/**
	 * Check if the given character is recognized
	 * 
	 * @param ch
	 *            a character to be checked
	 * @return true if the character is an unrecognized nucleotide code
	 */
	public static boolean isInvalidCharacter(char ch) {
		return (code.indexOf(ch) == -1);
	}
}
