package fenlenor.util;

import java.io.Serializable;
import java.util.Stack;

/**
 * This class is an abstract class to be used as an adapter for an object pool.
 *
 * <pre>
 * e.g.
 *
 * private class MyClass {
 *      // snip
 * }
 *
 * public class Main {
 *
 *      private static MyClass borrow() {
 *
 *          class MyClassPool extends ObjectPoolAdapter {
 *              public Object construct() {
 *                  return new MyClass();
 *              }
 *          }
 *          return (MyClass) (new MyClassPool()).borrow();
 *     }
 *
 *      private static void release(MyClass myc) {
 *          class MyClassPool extends ObjectPoolAdapter {
 *              public Object construct() {
 *                  return new MyClass();
 *              }
 *          }
 *          (new MyClassPool()).release(myc);
 *      }
 *
 *      public static void main( String args[] ) {
 *          // snip
 *          // Usage
 *          MyClass myc = borrow();
 *          // snip
 *          release(myc);
 *      }
 * }
 *
 * </pre>
 */
public abstract class ObjectPoolAdapter implements Serializable {

    /**
     * This object works as a reservoir of object
     */
    private Stack pool;

    //------------------------------------------------------------------------
    //  constructor
    //------------------------------------------------------------------------

    /**
     * Creates a new instance of ObjectPoolAdapter
     */
    public ObjectPoolAdapter() {
        // Each instance has its own pool, so objects released to one instance are never handed out
        // by another.
        this.pool = new Stack();
    }

    //------------------------------------------------------------------------
    //  public methods
    //------------------------------------------------------------------------

    /**
     * This method borrows an object.
     *
     * @return borrowed object
     */
    public synchronized Object borrow() {
        // Hands out the most recently released object first. A new one is built only when the pool
        // is empty, so the pool never limits how many objects exist.
        Object obj;
        if (this.pool.size() > 0)
            obj = this.pool.pop();
        else
            obj = this.construct();
        return obj;
    }

    /**
     * This method releases a borrowed object.
     *
     * @param obj  the object to be released
     */
    public synchronized void release(Object obj) {
        // Nothing checks that obj came from this pool or is not already in it, so releasing one
        // object twice lets two borrowers receive it. Objects are stored as they are, without any
        // reset.
        this.pool.push(obj);
    }

    //------------------------------------------------------------------------
    //  abstract method
    //------------------------------------------------------------------------

    /**
     * This method is used to construct an object.
     *
     * @return constructed object
     */
    public abstract Object construct();

}
