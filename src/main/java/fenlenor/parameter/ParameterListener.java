package fenlenor.parameter;

import java.util.EventListener;

/**
 * Callback that ParameterSet invokes after each accepted setParameter.
 */
public interface ParameterListener extends EventListener {
    public void parameterChanged(ParameterEvent ev);
}
