package fenlenor.util;

/**
 * Dense matrices as double[][].
 */
public class Matrix {

	public static double[][] newMatrix(int rows, int cols) {
		return new double[rows][cols];
	}

	/**
	 * Replaces a by its inverse, by LU decomposition with partial pivoting.
	 * @param a a square matrix; it holds the inverse on return.
	 * @param lu work space of the same size, left holding the LU factors.
	 */
	public static void inverse(double[][] a, double[][] lu) {
		final int n = a.length;
		int[] perm = new int[n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], 0, lu[i], 0, n);
			perm[i] = i;
		}
		for (int k = 0; k < n; k++) {
			int p = k;
			for (int i = k + 1; i < n; i++)
				if (Math.abs(lu[i][k]) > Math.abs(lu[p][k])) p = i;
			double[] row = lu[p]; lu[p] = lu[k]; lu[k] = row;
			int t = perm[p]; perm[p] = perm[k]; perm[k] = t;
			for (int i = k + 1; i < n; i++) {
				lu[i][k] /= lu[k][k];
				for (int j = k + 1; j < n; j++)
					lu[i][j] -= lu[i][k] * lu[k][j];
			}
		}
		// Solve L U x = P e_j for each column j of the inverse.
		double[] x = new double[n];
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++) {
				double s = perm[i] == j ? 1.0 : 0.0;
				for (int k = 0; k < i; k++) s -= lu[i][k] * x[k];
				x[i] = s;
			}
			for (int i = n - 1; i >= 0; i--) {
				double s = x[i];
				for (int k = i + 1; k < n; k++) s -= lu[i][k] * x[k];
				x[i] = s / lu[i][i];
			}
			for (int i = 0; i < n; i++) a[i][j] = x[i];
		}
	}
}
