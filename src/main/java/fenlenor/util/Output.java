/*
 * Writes the string to the file, replacing any earlier content, with the platform default charset.
 * Failures are printed to standard error.
 */
package fenlenor.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Output {

    public static void toFile(String file,String out){

        try (FileOutputStream fout = new FileOutputStream(file);
             BufferedWriter outfile = new BufferedWriter(new OutputStreamWriter(fout))) {
            outfile.write(out);
            
        } catch (Throwable e) {
            System.err.println(e);
        }
    }
}
