package fenlenor.analysis;

import java.util.EventListener;

/**
 * Listener that receives the results of a density analysis.
 * Results are presented in <code>DensityEvent</code>.
 * @see fenlenor.analysis.DensityEvent
 */
public interface DensityListener extends EventListener {
/**
 * Notify Listener that the result has arrived.
 * @param evt fenlenor.analysis.DensityEvent
 */
void densityArrived(DensityEvent evt);
}
