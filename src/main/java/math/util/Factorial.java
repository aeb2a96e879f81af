/*
 * Computes n! exactly in int, long or double by repeated multiplication within fixed bounds, or
 * approximately by Stirling's and Gosper's formulas, directly or as natural logarithms. The log
 * forms take long input and never throw, so Combination can subtract them and exponentiate once.
 * The main method prints exact and approximated values side by side for 0 to 19.
 */
package math.util;

public class Factorial {
    public static int intValue(int n) throws IllegalArgumentException {
        // 12! = 479001600 fits in an int, while 13! would exceed Integer.MAX_VALUE, so the bound
        // rejects it before the loop.
        final int MAX_FACTORIAL_RESULT = 12;
        if ((n < 0) || (n > MAX_FACTORIAL_RESULT)) {
            throw new IllegalArgumentException();
        }

        if (n == 0) {
            return 1;
        }

        int result = 1;
        // Multiplies n down to 2, e.g. n = 4 gives 4 * 3 * 2 = 24.
        for (; n > 1; n--) {
            result *= n;
        }

        if (result == Integer.MAX_VALUE) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    public static long longValue(int n) throws IllegalArgumentException {
        // 20! is the largest factorial that fits in a long; 21! would overflow.
        final int MAX_FACTORIAL_RESULT = 20;
        if ((n < 0) || (n > MAX_FACTORIAL_RESULT)) {
            throw new IllegalArgumentException();
        }

        if (n == 0) {
            return 1;
        }

        long result = 1;

        for (; n > 1; n--) {
            result *= n;
        }

        if (result == Long.MAX_VALUE) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * n! as a double, for 0 <= n <= 142
     * 
     * @param n
     *            non-negative int type
     * @return value of factorial
     * @throws IllegalArgumentException
     *             if n is out of range
     */
    public static double doubleValue(int n) throws IllegalArgumentException {
        final int MAX_FACTORIAL_RESULT = 142;
        if ((n < 0) || (n > MAX_FACTORIAL_RESULT)) {
            throw new IllegalArgumentException();
        }

        if (n == 0) {
            return 1;
        }

        double result = 1;

        for (; n > 1; n--) {
            result *= n;
        }

        if (result == Long.MAX_VALUE) {
            throw new IllegalArgumentException();
        }
        return result;
    }

    /**
     * Stirling's approximation of n!
     * 
     * @param n
     *            non-negative int type
     * @return value of factorial
     * @throws IllegalArgumentException
     *             if the result is infinite
     */
    public static double stirling(int n) throws IllegalArgumentException {
        // The formula gives 0 at n = 0 because pow(0, 0.5) is 0, so 0! is returned directly.
        if (n == 0) {
            return 1;
        }

        double result;
        result = Math.sqrt(2 * Math.PI) * Math.pow(n, n + 0.5) * Math.exp(-n);

        // For large n, Math.pow overflows to infinity, which is turned into an exception.
        if (Double.isInfinite(result)) {
            throw new IllegalArgumentException("Double value reaches the infinite.");
        }
        return result;
    }

    public static double stirlingLog(long n) {
        // The formula would take log(0), negative infinity; returning 0 makes exp of the result
        // equal 0! = 1.
        if (n == 0) {
            return 0;
        }

        double result = 0;
        result = (n + 0.5) * Math.log(n) - n + 0.5 * Math.log(2 * Math.PI);

        return result;
    }

    public static double gosper(int n) throws IllegalArgumentException {
        if (n == 0) {
            return 1;
        }

        double result;
        result = Math.sqrt((2.0 * n + 1.0 / 3) * Math.PI) * Math.pow(n, n) * Math.exp(-n);

        if (Double.isInfinite(result)) {
            throw new IllegalArgumentException("Double value reaches the infinite.");
        }
        return result;
    }

    public static double gosperLog(long n) {
        if (n == 0) {
            return 0;
        }

        double result = 0;
        // For n = 1: 0.5 * ln(7π/3) + 0 - 1 ≈ -0.004, so exp gives about 0.996, close to 1! = 1.
        result = 0.5 * Math.log((2.0 * n + 1.0 / 3) * Math.PI) + n * Math.log(n) - n;

        return result;
    }

    public static void main(String[] args) {
        System.out.println(Math.pow(2, 31));
        System.out.println(Integer.MAX_VALUE);
        System.out.println();
        for (int i = 0; i < 20; i++) {
            System.out.println("i = " + i);
            System.out.println(longValue(i));
            System.out.println(Math.exp(stirlingLog(i)));
            System.out.println(Math.exp(gosperLog(i)));
            System.out.println(gosperLog(i));
            System.out.println(Math.log(longValue(i)));
            System.out.println();
        }

        System.out.println(Long.MAX_VALUE);
        // Working in logs lets gosperLog take Long.MAX_VALUE without overflowing, unlike the
        // product forms.
        System.out.println(gosperLog(Long.MAX_VALUE));
    }
}
