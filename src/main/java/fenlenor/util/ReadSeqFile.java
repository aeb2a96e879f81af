package fenlenor.util;

import fenlenor.dna.Haplotype;

import java.io.IOException;
import java.util.List;

/**
 * Base for readers that parse one file format into a list; changePointToNucl expects the list
 * elements to be Haplotype.
 */
public abstract class ReadSeqFile extends ReadTextFile {

    public abstract List readSeq(String fileName)
            throws IOException;


    //------------------------------------------------------------------------
    //  utility methods
    //------------------------------------------------------------------------

    /**
     * This method replaces point symbols, "." , in sequence data with the characters
     * at the same positions in the reference sequence.
     *
     * @param list sequence data
     * @param refence index of the reference sequence in the list
     */
    protected static void changePointToNucl(List list, int refence) {

        if (list == null) {
            return;
        }
        // With fewer than two sequences there is nothing to compare against the reference.
        if (list.size() < 2)
            return;

        Haplotype ref = (Haplotype) list.get(refence);
        String refStr = ref.getSeq();

        // Sequences from index 1 onward are processed. Each '.' takes the reference character at
        // the same position, so the reference must be at least as long. With reference "ACGT",
        // "T..A" becomes "TCGA".
        for (int i = 1; i < list.size(); i++) {

            Haplotype seq = (Haplotype) list.get(i);
            String str = seq.getSeq();

            //--------------------------------------------------
            //  search for points
            //--------------------------------------------------
            if (str.indexOf(".") != -1) {
                // Scanning starts at the first '.'. Each replacement keeps the length, so later
                // positions stay aligned.
                for (int j = str.indexOf("."); j < str.length(); j++) {

                    if (str.charAt(j) == '.') {
                        str = str.substring(0, j) + refStr.charAt(j) + str.substring(j + 1);
                    }
                }
                seq.setSeq(str);
            }

        }
    }
}
