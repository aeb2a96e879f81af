/*
 * Keeps a static Random that callers can replace through setClassOfRandom. It also builds Colt
 * MersenneTwister64 engines seeded from the current time, and Poisson generators with mean 0.0 on
 * top of them.
 */
package fenlenor.util;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RandomUtil implements Serializable, Cloneable {

    public static Random random = new Random();

    public static Random getClassOfRandom() {
        return random;
    }

    public static void setClassOfRandom(Random randomObj){
        random = randomObj;
    }

    public static MersenneTwister64 getMersenneTwister64() {
        return new MersenneTwister64(new Date(Calendar.getInstance().getTime().getTime()));
    }

    public static MersenneTwister64 getMersenneTwister64(int jobIndex) {
        Date date = new Date(Calendar.getInstance().getTime().getTime());
        // Multiplying the time by jobIndex gives parallel jobs different seeds. A jobIndex of 0
        // gives time 0, so every such call gets the same seed.
        date.setTime(date.getTime() * jobIndex);
        return new MersenneTwister64(date);
    }

    public static Poisson getPoisson() {
        return new Poisson(0.0, getMersenneTwister64());
    }

    public static Poisson getPoisson(int jobIndex) {
        return new Poisson(0.0, getMersenneTwister64(jobIndex));
    }
}
