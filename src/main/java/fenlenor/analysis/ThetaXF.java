/*
 * Estimates theta from homozygosity f. The biased value (1/f^2 - 1)/2 is corrected by solving a
 * x^2 + b x - biased = 0, with a and b chosen by sample size and by biased < 15, and the larger
 * root squared is returned.
 */
package fenlenor.analysis;

import java.io.Serializable;

public class ThetaXF implements Serializable {
	ThetaXF() {
	} 	
	public static double estimate(double homozygosity, int sampleSize){
		double f = homozygosity;
		int n = sampleSize;
		// Example: f = 0.5 gives (4 - 1)/2 = 1.5.
		double biasedTheta = (1.0/Math.pow(f,2.0)-1)/2;
		
		double a, b;
		if (biasedTheta<15){
			a = 1.1313+3.4882/n+28.1878/(n*n);
			b = 0.3998;
		}else{
			a = 1.1675+3.3232/n+63.6980/(n*n);
			b = 0.2569;
		}
		double c = -1.0*biasedTheta;
		double[] root = Quadratic_solve(a, b, c);
		// For f at most 1, biased is non-negative, so delta ≥ b² and root[0] ≥ 0; a negative root
		// or a negative delta needs f above 1.
		if (root[0]<0.0){
			System.out.println("negative");
		}
		return root[0]*root[0];
	}
	protected static double[] Quadratic_solve(double a, double b, double c){
		double[] root = new double[2];
		double delta = Math.pow(b, 2.0)-4.0*a*c;
		if (delta>0.0) {
			root[0] = (-b+Math.sqrt(delta))/(2.0*a);
			root[1] = (-b-Math.sqrt(delta))/(2.0*a);
		}else if (delta == 0.0) {
			root[0] = root[1] = -b/(2.0*a);
		}else{
			throw new IllegalArgumentException("Delta is negative");
		}
		return root;
	}
	
}
