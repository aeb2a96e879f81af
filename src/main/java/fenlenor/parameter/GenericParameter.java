package fenlenor.parameter;

import java.io.Serializable;

public class GenericParameter implements Parameter,Serializable {
    private Object object;
    /**
     * Taken from the constructor's value. When that value is null, it is taken from the first value set.
     */
    private Class type;
    private String name;
    private String help;


    public GenericParameter() {
    }

    public GenericParameter(String name,Object o) {
        this(name,o,null);
    }

    public GenericParameter(String name,Object o,String help) {
        this.name=name;
        object=o;
        if (o!=null) type=o.getClass();

        this.help=help;
    }

    /**Set the value of an object
     * @return true if it is allowed.
     */
    
    public boolean setValue(Object o) {
        if (o==null) return false;
        if (type==null) type=o.getClass();
        if (o.getClass()!=type) throw new Error("attempt to assign wrong type of object");
        this.object=o;
        return true;
    }

    public Object  getValue() {
        return object;
    }

    public String getName() {
        return name;
    }
    
    public String help() {
        return help;
    }
    
    /**
     * This needs a non-null type and value.
     */
    public String toString() {
        return "Name="+name+", type="+type.getName()+", value="+object.toString();
    }
   

}
