/*
 * Computes binomial coefficients by subtracting Gosper log-factorials from Factorial and
 * exponentiating once, then prints each C(9, i) and their sum.
 */
package math.util;

public class Combination {

    // C(n, m) approximated through Gosper's log-factorial approximation, rounded to the nearest integer
    public static long combination(int m, int n) {
        double result;
        // For m = 0 or m = n, gosperLog(0) is exactly 0, so the other terms cancel and the result
        // rounds to 1.
        double log = Factorial.gosperLog(n) - Factorial.gosperLog(n - m) - Factorial.gosperLog(m);
        result = Math.exp(log);
        return Math.round(result);
    }

    public static void main(String[] args) {
        int n = 9;
        long count = 0;
        for (int i = 0; i <= n; i++) {
            long com = combination(i, n);
            count += com;
            System.out.println("com = " + com);
        }

        System.out.println("count = " + count);
    }
}
