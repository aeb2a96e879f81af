/*
 * Parameter named "ConstraintSet" that wraps a collection of constraints given by the caller.
 */
package fenlenor.parameter;

public class ConstraintSet extends GenericParameter {
    static final String help=
        "ConstraintSet is  a collection of constraints, " +
        "that is, each of the element in the collection is " +
        "either a Constraint.Size or Constraint.Relation object. ";
    public ConstraintSet () {
        // The default value is a bare Object, so its class becomes the parameter's fixed type for
        // later setValue calls.
        this(new Object());
    }
    public ConstraintSet(Object set) {
        super("ConstraintSet",set,help);
    }


}
