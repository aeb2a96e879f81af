/*
 * Event that carries nothing beyond the source object given to its constructor.
 */
package fenlenor.plot;

import java.io.Serializable;
import java.util.EventObject;

public class OptionChangeEvent extends EventObject implements Serializable {

  public OptionChangeEvent(Object source) {
    super(source);
  }
}
