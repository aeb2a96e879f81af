/*
 * Access to a named collection of parameters, implemented by ParameterSet and used through
 * Simulator.
 */
package fenlenor.parameter;

public interface Parameterized {
    
    public String[] parameterNames();
    public Parameter[] getParameters();
    public Parameter getParameter(String name);
    public void setParameter(Parameter p);
    public int parameterCount();

    
}
