/*
 * Reads Nexus-style alignments into a list of Haplotype objects. It loads all lines through the
 * inherited readLineToLine, then drops blank lines, the first line and lines starting with '#'.
 * Lines between a "matrix" line and a line starting with ";" become name and sequence entries, and
 * pieces under a repeated name are appended. Finally changePointToNucl replaces '.' characters
 * with the first sequence's characters.
 */
package fenlenor.util;

import fenlenor.dna.Haplotype;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class reads Nexus format files
 */
public class ReadNexus extends ReadSeqFile {


    //------------------------------------------------------------------------
    //  variables
    //------------------------------------------------------------------------

    //--------------------------------------------------
    //  for nexus
    //--------------------------------------------------

    protected boolean dataBegin = false;
    /**
     * dataBegin is set on the "matrix" line and dataEnd on the closing ";". dataEnd stays false if
     * the file ends without one.
     */
    protected boolean dataEnd = false;

    //------------------------------------------------------------------------
    //  public methods
    //------------------------------------------------------------------------

    /**
     * This method reads Nexus-format sequences from a specified file.
     *
     * @param fileName	a nexus format file
     * @return sequence data
     */
    public List readSeq(String fileName) throws IOException {

        //--------------------------------------------------
        //  initialization
        //--------------------------------------------------
        this.dataBegin = false;
        // Both flags are reset so that a reused reader starts fresh for each file.
        this.dataEnd = false;

        //--------------------------------------------------
        //  read sequence data from the file
        //--------------------------------------------------
        List list = readLineToLine(fileName, null);

        //--------------------------------------------------
        //  remove blank lines
        //--------------------------------------------------
        for (int i = 0; i < list.size(); i++) {

            // The check trims, but the stored line is left untrimmed; i-- re-examines the element
            // that shifted into this slot.
            String str = ((String) list.get(i)).trim();

            if (str.length() == 0) {
                list.remove(i);
                i--;
            }
        }
        // At least two non-blank lines are required because the first one is discarded next.
        if (list.size() < 2) {
            throw new IOException("An empty file.");
        }

        //--------------------------------------------------
        //  first line
        //--------------------------------------------------
        {
            // The first remaining line is removed without being checked.
            String line = (String) list.get(0);
            list.remove(0);
        }

        //--------------------------------------------------
        //  remove comment
        //--------------------------------------------------
        {
            String line;
            for (int i = 0; i < list.size(); i++) {
                line = (String) list.get(i);
                // Only lines whose very first character is '#' are dropped; a line with leading
                // spaces before '#' is kept.
                if (line.indexOf("#") == 0) {
                    list.remove(i);
                    i--;
                }
            }
        }

        //--------------------------------------------------
        //  no data
        //--------------------------------------------------

        if (list.isEmpty()) {
            throw new IOException("An empty file.");
        }

        //--------------------------------------------------
        //  Read name and sequence data
        //--------------------------------------------------
        Vector result = new Vector(50);

        String str = "";
        String name = "";

        {
            String line;

            for (int i = 0; i < list.size(); i++) {
                line = (String) list.get(i);
                StringTokenizer tokenizer = new StringTokenizer(line);

                // Every remaining line is non-blank, so a first token exists.
                String firstWord = tokenizer.nextToken();

                //--------------------------------------------------
                //  "begin data"
                //--------------------------------------------------
                if (firstWord.equalsIgnoreCase("matrix")) {
                    this.dataBegin = true;
                }
                //--------------------------------------------------
                //  "end data"
                //--------------------------------------------------
                else if (this.dataBegin) {
                    // Only ";" as a separate first token ends the matrix, so "s1 ACGT;" does not.
                    // Lines before "matrix" are ignored.
                    if (firstWord.equals(";")) {
                        this.dataEnd = true;
                        break;
                    }

                    // A line is skipped only when its first token is exactly "[".
                    if (firstWord.equals("[")) {
                        continue;
                    } else {
                        this.addOneSequence(result, line);
                    }
                }
            }

        }

        // The reference for '.' replacement is index 0, the first sequence read.
        changePointToNucl(result, 0);

        return result;
    }

    //------------------------------------------------------------------------
    //  protected methods
    //------------------------------------------------------------------------

    /**
     * This method adds one sequence data to the specified sequence data list.
     *
     * @param result resultant
     * @param line the sequence data
     */
    protected void addOneSequence(List result, String line) {

        StringTokenizer tokenizer = new StringTokenizer(line);

        //--------------------------------------------------
        //  read name and sequence data
        //--------------------------------------------------
        String name = tokenizer.nextToken();
        // A line needs at least a name and one piece, or nextToken throws NoSuchElementException.
        // Any further tokens are ignored.
        String seq = tokenizer.nextToken();

        //--------------------------------------------------
        //  append to an existing sequence with the same name
        //--------------------------------------------------
        boolean foundSameName = false;
        // Searches linearly by name, so interleaved blocks join pieces in file order; for example,
        // "a ACG" then "a TT" gives a=ACGTT.
        for (int i = 0; i < result.size(); i++) {
            Haplotype anotherHap = (Haplotype) result.get(i);

            if (name.equals(anotherHap.getName())) {
                anotherHap.setSeq(anotherHap.getSeq() + seq);
                foundSameName = true;
                break;
            }
        }

        if (!foundSameName) {
            //--------------------------------------------------
            //  create a sequence data object and add it to the list
            //--------------------------------------------------
            Haplotype hap = new Haplotype();
            hap.setName(name);
            hap.setSeq(seq);
            result.add(hap);
        }
    }
}
