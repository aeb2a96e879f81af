package fenlenor.plot;

import java.util.Vector;

/**
 *  Superclass of the parts drawn in a <code>JPlot</code>: axes, grid, legend,
 *  title and shape. A part reports a change of its options to its listeners,
 *  so that the plot can paint itself again.
 *
 * @see fenlenor.plot.JPlot
 */
public abstract class ElementInPlot {
    protected Vector<OptionChangeListener> optionChangeListeners =
            new Vector<OptionChangeListener>();
/**
 *  Adds a listener told of every change of option of this element.
 *
 * @param  listener  the listener to be added.
 */
    public void addOptionChangeListener(OptionChangeListener listener) {
        optionChangeListeners.add(listener);
    }
/**
 *  Tells the listeners that an option of this element has changed. A value of
 *  <code>false</code> tells nobody.
 *
 * @param  changed  <code>true</code> if an option has changed.
 */
    public void setOptionChanged(boolean changed) {
        if (!changed) {
            return;
        }
        OptionChangeEvent event = new OptionChangeEvent(this);
        for (int i = 0; i < optionChangeListeners.size(); i++) {
            optionChangeListeners.get(i).optionChanged(event);
        }
    }
}
