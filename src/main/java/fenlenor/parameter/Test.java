/*
 * Prints the help text of two parameter objects through the Parameter interface.
 */
package fenlenor.parameter;

public class Test {
    public static void main(String[] args) {
        Parameter p=new SampleSize(10);
        System.out.println(p.help());
        p=new Theta(10.0);
        System.out.println(p.help());
    }
}
