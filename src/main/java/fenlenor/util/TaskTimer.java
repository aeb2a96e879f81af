package fenlenor.util;

import java.io.Serializable;

/**
 * An instance of this class is a timer which can be used to time a task.
 *
 * A method call to reset() will reset the timer to 0.
 *
 * Methods for start() and stop() to start and stop the timer.
 *
 * If the timer is running, calling time() will get the current time passed
 *  since calling start().
 *
 * If the timer is stopped, calling time() will get the time interval between
 *  start() and stop().
 */
public class TaskTimer implements Serializable
{
  private long startingTime;
  private long stopingTime;
  private long cumuTime = 0; // time of the first start() since creation or reset()

  /**
   * Reset the timer to zero.
   */
  public void reset()
  {
    cumuTime = 0;
    stopingTime = 0;
    startingTime = 0;
  }

  /**
   * Start the timer
   */
  public void start()
  {
    startingTime = System.currentTimeMillis();
    stopingTime = 0;
    // Only the first start after creation or reset sets cumuTime, so later restarts leave it
    // alone.
    if (cumuTime == 0)
      cumuTime = startingTime;
  }

  /**
   * Stop the timer.
   */
  public void stop()
  {
    stopingTime = System.currentTimeMillis();
  }

  /**
   * Get the time interval between start() and stop()
   * If the timer has not been stopped, then get the time iterval between
   * time at calling this method and time at calling start().
   *
   * @return String
   */
  public String time()
  {
    // A stopingTime of 0 means the timer is running; start() clears it.
    if (stopingTime == 0)
      return format(System.currentTimeMillis() - startingTime);
    else
      return format(stopingTime - startingTime);
  }

  /**
   * Get the time interval between the first start() and current time.
   *
   * @return String
   */
  public String cumulativeTime()
  {
    return format(System.currentTimeMillis() - cumuTime);
  }

  /**
   * Get time interval between start() and current time, in unit of mini seconds.
   * @return long
   */
  public long getTime()
  {
    // stop() is ignored here; the interval always runs to the current time.
    return System.currentTimeMillis() - startingTime;
  }
  public long getCumulativeTime()
  {
    return System.currentTimeMillis() - cumuTime;
  }

  /**
   * Get a human read string for the amount of time.
   *
   * @param time long
   * @return String
   */
  public static String format(long time)
  {
    // Milliseconds are truncated. 90,061,000 ms gives "1 day 1 hour 1 min. 1 se.". Zero units
    // other than seconds are left out.
    long total = time / 1000;
    long day = total / 3600 / 24;
    long hour = (total / 3600) % 24;
    long minute = (total % 3600) / 60;
    long second = (total % 3600) % 60;
    return ( (day > 0) ? (day + " day ") : "")
        + ( (hour > 0) ? (hour + " hour ") : "")
        + ( (minute > 0) ? (minute + " min. ") : "") + second + " se.";
  }

  @Override
  public String toString()
  {
    return time();
  }

}
