/*
 * Provides Java-serialization helpers that write an object to a file, read one back, and deep-copy
 * an object through an in-memory byte buffer. All of these need every object reachable from the
 * argument to be serializable. serialize discards IOException, deserialize returns null on any
 * read or class failure, and serializingCopy prints the exception and returns null.
 */
package fenlenor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ObjectUtility {

    private ObjectUtility() {
    }

    public static void serialize(Object obj, String filename) {
        try (ObjectOutput out = new ObjectOutputStream(new FileOutputStream(filename))) {
            out.writeObject(obj);
        } catch (IOException e) {
        }
    }

    public static Object deserialize(String filename) {
        try (FileInputStream fin = new FileInputStream(filename);
             ObjectInputStream in = new ObjectInputStream(fin)) {
            return in.readObject();
        } catch (ClassNotFoundException | IOException cnfe) {
        }
        return null;
    }

    /**
     * Returns a new object graph rebuilt from the serialized bytes, so changes to the copy do not
     * reach the argument.
     */
    public static Object serializingCopy(Object object) {
        try {
            // Serialization copy
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] buf = baos.toByteArray();
            oos.close();

            // Deserialization: create a copy of the object
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object cc = ois.readObject();
            ois.close();

            return cc;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Prints the heading, then each element on its own line; null elements print as "null".
     */
    public static void print(String heading, Object[] obj) {
        System.out.println(heading);
        for (int i = 0; i < obj.length; i++) {
            System.out.println(obj[i]);
        }
    }
}
