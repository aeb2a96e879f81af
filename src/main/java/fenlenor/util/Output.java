package fenlenor.util;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class Output {

    /**
     * Replaces the file's contents with out; errors are printed, not thrown.
     */
    public static void toFile(String file,String out){

        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(file));
            outfile.write(out);
            outfile.close();
            
        } catch (Throwable e) {
            System.err.println(e);
        }
    }
}
