/*
 * Named value with help text that a ParameterSet stores and that listeners receive on change.
 */
package fenlenor.parameter;

public interface Parameter {
    public String help(); // description of the parameter
    public boolean setValue(Object value);
    public Object  getValue();
    public String getName();
 
}
