/*
 * Callback interface with one method that receives an OptionChangeEvent.
 */
package fenlenor.plot;

import java.util.EventListener;

public interface OptionChangeListener extends EventListener {

  public void optionChanged(OptionChangeEvent event);
}
