/*
 * Contract for a parameterized simulator that runs replicates and pushes results to listeners.
 */
package fenlenor.parameter;

public interface Simulator extends Parameterized,Runnable {

    public void setSeed(long seed);
    public void setRandomSeed();
    public long getSeed();
    public void setReplicate(int numb);
    public void stop();

      public Object simulate();

    public void addResultListener(ResultListener l);
    public void removeResultListener(ResultListener l);


}
