package fenlenor.tree;

/**
 * Get the time between events for a stochastic process.
 */
public interface EventTime {

    public int firstEvent();

    /** the number of events */
    public int eventCount();
    
    /** 
     * The time for the given event.
     * @param stops the event
     */
    public double forEvent(int stops);

}//interface EventTime
