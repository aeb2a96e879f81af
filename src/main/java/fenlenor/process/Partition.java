package fenlenor.process;

import java.io.Serializable;

/**
 * This class finds possible partitions
 * 
 */
public class Partition implements Serializable {

	/**
	 * Found partitions stored as bit masks, where bit j set means line j is included. Constraint i
	 * occupies the entries from location[i] to location[i + 1] - 1.
	 */
	private int[] pr = new int[5000];

	private int loc;

	private int nLines;

	/**
	 * At most 32 lines, one bit of an int each.
	 */
	private int[] lineSize = new int[32];

	private int[] cumu = new int[32];

	private int current;

	/**
	 * Parition number and location
	 */
	private int nPartition;

	private int[] location;

	private int[] nParts;

	private int nConstraint;

	private int[] Constraints;

	/**
	 * Get the number of partitions(patterns) found by the last search.
	 * 
	 * @return int the number of partitions
	 */
	public int getPartNumber() {
		return nPartition;
	}

	/**
	 * Get the number of possible partitions(patterns) on a specific constraint.
	 * 
	 * @param ith
	 *            int constraint number start from 0
	 * @return int the number of partitions
	 */
	public int getPartNumber(int ith) {
		return nParts[ith];
	}

	/**
	 * Get the kth partition for the ith constraint.
	 * 
	 * @param ithConstraint
	 *            int constraint number start from 0
	 * @param kthPart
	 *            int partition number ranging [0, getPartNumber(ithConstraint))
	 * @return int the kth partition
	 */
	public int getPartition(int ithConstraint, int kthPart) {

		return pr[location[ithConstraint] + kthPart];
	}

	/**
	 * Set numbers of lines in parts of graph.
	 * 
	 * @param nLines
	 *            int the number of lines in the graph
	 * @param lineSize
	 *            int[] the sizes of lines
	 * @return boolean
	 */
	public boolean setLines(int nLines, int[] lineSize) {

		for (int n = 0; n < nLines; n++) {
			// On a non-positive size the method returns false. Entries before it are already
			// overwritten, but nLines is left unchanged.
			if (lineSize[n] <= 0)
				return false;
			this.lineSize[n] = lineSize[n];
			// cumu[n] is the total size of lines 0 to n, used to prune the search.
			cumu[n] = n > 0 ? cumu[n - 1] + lineSize[n] : lineSize[0];
		}
		this.nLines = nLines;
		return true;
	}

	/**
	 * Get the line sizes of the graph.
	 * 
	 * @return int[] the line sizes
	 */
	public int[] getLines() {
		return lineSize;
	}

	/**
	 * Sets the constraints, each the summation of sizes of selected lines.
	 * Non-positive constraints are skipped.
	 * 
	 * @param constraints
	 *            int[]
	 */
	void setConstraint(int[] constraints) {

		// The arrays are reused when they are large enough, so they may be longer than the current
		// constraint count.
		if (Constraints == null || Constraints.length < constraints.length) {
			Constraints = new int[constraints.length];
			location = new int[constraints.length + 1];
			nParts = new int[constraints.length];
		}
		nConstraint = 0;

		for (int i = 0; i < Constraints.length; i++)
			Constraints[i] = 0;

		for (int i = 0; i < constraints.length; i++) {

			if (constraints[i] > 0)
				Constraints[nConstraint++] = constraints[i];
			nParts[i] = 0;
		}

	}

	/**
	 * Get constraints that have been added. Notes that a constraint is composed
	 * of the sum of selected branches.
	 * 
	 * @return int[] the constraints, or null if there are none
	 */
	public int[] getConstraint() {
		if (nConstraint == 0)
			return null;
		int[] tmp = new int[nConstraint];
		System.arraycopy(Constraints, 0, tmp, 0, nConstraint);
		return tmp;
	}

	/**
	 * Get the number of constraints
	 * 
	 * @return int
	 */
	public int getConstraintNumber() {
		return nConstraint;
	}

	/**
	 * Get the number of lines of the graph.
	 * 
	 * @return int the number of lines
	 */
	public int getLineNumber() {
		return nLines;
	}

	public void clear() {
		nPartition = 0;
		// This requires setConstraint to have run first; before that nParts and location are null.
		for (int i = 0; i < nParts.length; i++)
			nParts[i] = 0;
		for (int i = 0; i < location.length; i++)
			location[i] = 0;
	}

	/**
	 * Finds all partitions for each constraint.
	 * 
	 * @param constraints
	 *            int[] An integer array with different measurements of total
	 *            lines.
	 * @return boolean Return True if there is at least one pattern for each of
	 *         the given constraints.
	 */
	public boolean findAll(int[] constraints) {
		// Number of constraints and set constraints
		setConstraint(constraints);
		// zero partition number
		clear();
		// For each constraint to find constraint pattern
		for (int i = 0; i < nConstraint; i++) {
			// Start from the last line
			current = 0;
			// The search starts at the highest line, with an empty mask.
			partitions(nLines - 1, Constraints[i]);
			// No patterns with this constraint or No patterns found
			// for the network
			if (nPartition == location[i]) {
				clear();
				return false;
			}
			// Location for constraint i
			location[i + 1] = nPartition;
			nParts[i] = location[i + 1] - location[i];
		}
		return true;
	}

	/**
	 * Calculate possible partitions on a graph .
	 * 
	 * @param nLines
	 *            int the number of lines in the graph
	 * @param lineSize
	 *            int[] array length of lines in the graph
	 * @param constraints
	 *            int[] array
	 * @return boolean
	 */
	public boolean findAll(int nLines, int[] lineSize, int[] constraints) {
		if (!setLines(nLines, lineSize))
			return false;
		return findAll(constraints);
	}

	/**
	 * Recursively find all the partitions
	 * 
	 * @param loc
	 *            int location to allocate the integer
	 * @param size
	 *            int target
	 */
	final void partitions(int loc, int size) {

		for (int i = 0; i < 2; i++) {
			// the operator >>> is unsign shifting
			current = (int) ((current & 0xFFFFFFFFL) >>> (loc + 1) << (loc + 1));
			// Assign ONE to the location
			int remainder = size - i * lineSize[loc];
			if (remainder >= 0) {
				if (i == 1)
					current |= (1 << loc);
				if (remainder == 0) {
					// A mask equal to 1 << loc holds a single line, so single-line partitions are
					// never recorded.
					if (current != (1 << loc)) {
						addPartition(current);
					}
				} else if (loc > 0 && cumu[loc - 1] >= remainder) {
					// Not reach the end, continue
					partitions(loc - 1, remainder);
				}
			}
		}
	}

	/**
	 * Add the partition to the integer array
	 * 
	 * @param partition
	 *            int
	 */
	final void addPartition(int partition) {
		// The storage array doubles when full.
		if (nPartition == pr.length) {
			int[] tmp = new int[pr.length * 2];
			System.arraycopy(pr, 0, tmp, 0, pr.length);
			pr = tmp;
		}
		pr[nPartition] = partition;
		nPartition++;
	}

	/**
	 * print out all partition patterns
	 */
	public void print() {
		int n, k, j;
		for (int i = 0; i < nPartition; i++) {
			for (n = 0, j = 0; j < nLines; j++) {
				k = (pr[i] & (1 << j)) != 0 ? 1 : 0;
				System.out.print(k + " ");
				n += lineSize[j] * k;
			}
			System.out.println(" Sum= " + n + " #=" + i);
		}
	}

}
