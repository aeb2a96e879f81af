package fenlenor.util;

public interface RnGenerator
{
    /**
     * setting the seed for the random number seed.
     */
    public void setSeed(long seed);

    /**
     *  0 =< U < 1
     */
    public double nextDouble();
    public int nextInt(int n);
    /**
     * Draws one Poisson count with parameter lambda.
     */
    public int poisson(double lambda);
    public double exponential();
}
