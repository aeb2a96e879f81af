/*
 * Map from parameter name to Parameter, limited to names declared in advance, that notifies
 * listeners when a value is set. allowParameter declares names with a null value. setParameter
 * then accepts only declared names and, once a name holds a value, only the same Parameter class.
 * Each accepted set fires a ParameterEvent.
 */
package fenlenor.parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParameterSet implements Parameterized,Serializable {
    private Map map=new HashMap();
    
    ArrayList listener;
    public ParameterSet () {

    }


    /**
     * Names already present keep their current value; only new names are added, holding null.
     */
    public void allowParameter(String[] name) {
        for (int k=name.length-1;k>=0;k--) {
            if (!map.containsKey(name[k])) {
                map.put(name[k],null);
            }
        }
    }
    
    public void removeParameter(String name) {
        map.remove(name);
    }
    public void clear() {
        map.clear();
    }
    public int parameterCount() {
        return map.size();
    }
    public void setParameter(Parameter p) {
        
        // An undeclared name raises an Error instead of being added, so allowParameter must come
        // first.
        if (map.containsKey(p.getName())) {
            Object o=map.get(p.getName());
            Class type=(o==null?null:o.getClass());
            // A null slot accepts any class; once filled, the name is bound to that exact
            // Parameter class, with no subclasses allowed.
            if ((type!=null)&&(type!=p.getClass())) {
                throw new Error("Wrong type:"+type.getName()+" "+p.getName());
            }
            map.put(p.getName(),p);
            // Listeners are notified only after the new value is stored, so getParameter inside a
            // listener sees it.
            fireParameter(new ParameterEvent(p));
        } else {
            throw new Error("Attempt to set unsupported parameter type:"+p.getName());
        }
    }

    public Parameter getParameter(String name) {
        return (Parameter)map.get(name);
    }

   

    /**
     * Declared but unset names appear here as null entries, in the map's unspecified order.
     */
    public Parameter[] getParameters() {
        Collection values=map.values();
        Parameter[] ps=new Parameter[values.size()];
        Iterator it=values.iterator();
        int i=0;
        while (it.hasNext()) {
            ps[i++]=(Parameter)it.next();
        }
        return ps;
    }
    public String[] parameterNames() {
        return (String[])map.keySet().toArray(new String[map.keySet().size()]);
    }

   

    public void addParameterListener(ParameterListener l) {
        if (listener==null) listener=new ArrayList();
        listener.add(l);
    }
    public void removeParameterListener(ParameterListener l) {
        if (listener!=null) listener.remove(l);
    }

     protected void fireParameter(ParameterEvent ev) {
        if (listener==null) return;
      
      
        for (int i=0;i<listener.size();i++) {
            ((ParameterListener)listener.get(i)).parameterChanged(ev);
        }
    }
}
