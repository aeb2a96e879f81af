/*
 * Serializable type exposing an int via number() and a double per layer via event.
 */
package fenlenor.tree;

import java.io.Serializable;

public interface FenlenorTime extends Serializable {
	
	public int number();
	
	public double event(int layer);

}
