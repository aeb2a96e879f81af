package fenlenor.populationModel;

/**
 * There are three phases: N0 before t0, N0/strength on [t0, t0+t1), and N0/ratio from t0+t1 on.
 * With the default ratio 1.0 the size returns to N0.
 */
public class JumpBottleneckModel extends AbstractDemographyModel {

    /**
     * the start time of the population growth model.
     */
    protected double t0;

    /**
     * the duration of the bottleneck.
     */
    protected double t1;

    /**
     * the amount of <em>bottleneck</em> compared with {@link JumpBottleneckModel#N0}
     */
    protected double strength;

    /**
     * the amount of <em>growth</em> compared with {@link JumpBottleneckModel#N0}
     */
    protected double ratio;

    public JumpBottleneckModel() {
        super();
        t0 = 0.1;
        t1 = 0.1;
        strength = 10.0;
        ratio = 1.0;
    }

    /**
     * @param time_of_event
     *            the time_of_event left bound of a small time interval
     * @return the phase number (greater than 0) in which {@code t} is
     */
    @Override
    public int getPhaseOfTimePeriod(double time_of_event) {
        if (time_of_event >= t0) {
            if (time_of_event < (t0 + t1)) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 1;
        }
    }

    /**
     * @param phase
     *            the phase index, counting from 1
     * @return the start of time of {@code phase}-th phase.
     */
    @Override
    public double getStartingTimeOfPhase(int phase) {
        // Any phase other than 2 or 3, including an invalid one, maps to 0.0.
        if (phase == 2) {
            return t0;
        } else if (phase == 3) {
            return t0 + t1;
        } else {
            return 0.0;
        }
    }

    @Override
    public int getN(double time_of_event) {
        if (time_of_event >= t0) {
            if (time_of_event < (t0 + t1)) {
                // The cast truncates: N0 10000 with strength 10 gives 1000, and with strength 3
                // gives 3333.
                return (int) (N0 / strength);
            } else {
                return (int) (N0 / ratio);
            }
        } else {
            return N0;
        }
    }

    @Override
    public int getN(int generations) {
        // Example: 2000 generations with N0 10000 as an autosome give 0.1, the start of the
        // default bottleneck [0.1, 0.2).
        double scaledTime = generations / (timeScalingRatio * N0);
        return getN(scaledTime);
    }

    /**
     * No fields are derived, so the parameters and N0 may be set in any order.
     */
    public void setParameters(double t0_, double t1_, double strength_, double ratio_) {
        t0 = t0_;
        t1 = t1_;
        strength = strength_;
        ratio = ratio_;
    }

    @Override
    public double getRelativeN(double time_of_event) {
        // This is N0 over N, so strength and ratio are returned directly rather than their
        // reciprocals.
        if (time_of_event >= t0) {
            if (time_of_event < t0 + t1) {
                return strength;
            } else {
                return ratio;
            }
        } else {
            return 1.0;
        }
    }

    @Override
    public int getNumOfPhases() {
        return 3;
    }

}
