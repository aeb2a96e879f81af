/*
 * Parses whitespace-separated text files with StreamTokenizer into mutation-size counts or lists
 * of fenlenor.dna.Sequence records. Most readers first skip to header numbers, mainly the SNP
 * count, and then read named records. Each record's sequence pieces are joined until the joined
 * string reaches that SNP length. The helpers nextWord, nextNumb and reset are used by sequenceN
 * to switch the tokenizer between number and word syntax. Each file reader catches any Throwable,
 * prints it to standard error and returns whatever it had built so far.
 */
package fenlenor.util;

import fenlenor.dna.Sequence;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class Input {

    /**
     * Reads a frequency table. The first number in the file, nseq, sizes the array to nseq-1
     * slots. After it come pairs (n, m), and m is stored at index n-1. For example, a header of 5
     * gives 4 slots, and the pair "2 7" sets freq[1] to 7. Sizes that never appear stay 0. If the
     * read fails before the array is allocated, the result is null.
     */
    public static int[] mutSizes(String file) {
        int[] freq = null;
        int nseq;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            // Skips any leading words up to the first number. Reaching end of file first raises
            // EOFException, which the catch prints.
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            nseq = (int) in.nval;
            // An nseq of 1 gives an empty array, so any later pair throws and the empty array is
            // returned.
            freq = new int[nseq - 1];
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                int n = (int) in.nval;
                // The second token of each pair is read without checking its type; nval then holds
                // the count.
                in.nextToken();
                int m = (int) in.nval;
                freq[n - 1] = m;
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        return freq;
    }

    /**
     * The header holds the SNP count, a group count ngroup, then 2*ngroup-1 integers. All of these
     * integers are appended to vec, but only the first ngroup are summed into nseq, the number of
     * sequences. For example, ngroup 2 with "3 4 9" gives nseq 7 and vec [3, 4, 9]. The body is a
     * run of interleaved blocks, each holding one token per sequence.
     */
    public static List allignedSequence(String file, Vector vec) {
        List inds = new ArrayList();
        int ngroup, nseq = 0, nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            nsnp = (int) in.nval;
            System.out.println("max.length =" + nsnp);
            // A zero SNP count returns null rather than an empty list.
            if (nsnp == 0) {
                System.out.println("You need to specify the number of SNPs");
                return null;
            }
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
            }
            ngroup = (int) in.nval;
            for (int i = 0; i < 2 * ngroup - 1; i++) {
                in.nextToken();
                int nv = (int) in.nval;
                if (i < ngroup) {
                    nseq += nv;
                }
                vec.add(new Integer(nv));
            }
            Sequence[] Seq = new Sequence[nseq];
            // The loop condition consumes the first token of each block, so sequence 0 does not
            // advance again. In the first block each sequence takes a name token and then a piece;
            // later blocks hold pieces only. For example, "a ACG b TT" followed by "GG CA" gives
            // a=ACGGG and b=TTCA.
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                for (int order = 0; order < nseq; order++) {
                    if (order > 0) {
                        in.nextToken();
                    }
                    if (Seq[order] == null) {
                        Seq[order] = new Sequence(in.sval);
                        in.nextToken();
                        Seq[order].setSequence(in.sval);
                    } else {
                        Seq[order].appendSeq(in.sval);
                    }
                }
            }
            // Sequences are copied in file order; a slot that was never filled is added as null.
            for (int i = 0; i < Seq.length; i++) {
                inds.add(Seq[i]);
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        return inds;
    }

    /**
     * Advances to the next numeric token and skips everything else. It returns -1E30 at end of
     * file or on error, and only sees numbers while parseNumbers is active.
     */
    public static double nextNumb(StreamTokenizer in) {
        try {
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_NUMBER) {
                    return in.nval;
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        return -1E30;
    }

    /**
     * Returns the next word token, skipping all others, or null at end of file or on error.
     */
    public static String nextWord(StreamTokenizer in) {
        try {
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_WORD) {
                    return in.sval;
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        return null;
    }

    /**
     * After resetSyntax every character is ordinary, so only the range '-' to 'z' (digits, letters
     * and some punctuation) forms words. Spaces come back as single-character tokens, which
     * nextWord and nextNumb skip. When num is true, parseNumbers turns digits, '.' and '-' back
     * into number starters.
     */
    public static void reset(StreamTokenizer in, boolean num) {
        in.resetSyntax();
        in.wordChars('-', 'z');
        if (num) {
            in.parseNumbers();
        }
    }

    /**
     * Reads population blocks. Each block is a name, then haplotype, individual and SNP counts,
     * then nhap entries of name, count and haplotype pieces. The haplotypes of all blocks are
     * returned in file order.
     */
    public static Collection sequenceN(String file) {
        Collection inds = new ArrayList();
        String hap = new String();
        int nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            String a;
            StreamTokenizer in = new StreamTokenizer(fin);
            // The block name is consumed but not kept; the loop ends at end of file.
            while (nextWord(in) != null) {
                // Number mode is needed so the three counts parse as numbers.
                reset(in, true);
                int nhap = (int) nextNumb(in);
                int ninds = (int) nextNumb(in);
                nsnp = (int) nextNumb(in);                          //   nseg;

                System.out.println("======================\nNumber of  haps=" + nhap);
                System.out.println("Number of  inds=" + ninds);
                System.out.println("Number of  snps=" + nsnp);

                if (nsnp == 0) {
                    System.out.println("You need to specify the number of SNPs");
                    return null;
                }

                int n = 0;
                // Each entry is a name word, a count read in number mode, then pieces read in word
                // mode so that digit haplotypes arrive as words. The pieces are joined until their
                // length equals nsnp. For example, with nsnp 6 the pieces "ACG" and "TTA" give
                // "ACGTTA" and reading stops.
                while (true) {
                    a = nextWord(in);
                    if (a == null) {
                        break;
                    }
                    Sequence seq = new Sequence(a);

                    reset(in, true);
                    int nc = (int) nextNumb(in);
                    seq.setCount(nc);
                    reset(in, false);
                    hap = "";
                    while (true) {
                        a = nextWord(in);
                        if (a == null) {
                            break;
                        }
                        hap = hap + a;
                        if (hap.length() == nsnp) {
                            break;
                        }
                        // On overshoot a message is printed, but the overlong string is still
                        // stored.
                        if (hap.length() > nsnp) {
                            System.out.print("Error in seq: ");
                            System.out.println(seq.getName());
                            System.out.println(hap);
                            break;
                        }
                    }
                    seq.setSequence(hap.toLowerCase());

                    inds.add(seq);
                    // Stops after nhap entries so that the next outer pass reads the next block
                    // name. An nhap of zero never matches, so entries then run to end of file.
                    if (++n == nhap) {
                        break;
                    }
                }
            }
            return inds;
        } catch (Throwable e) {
            System.err.println(e);
            System.out.println("Number of haplotypes=" + inds.size());
            return inds;
        }
    }

    /**
     * Records are a name word, a count number, then haplotype pieces joined to nsnp characters and
     * lowercased. For example, nsnp 4 with "h1 3 01 10" gives name h1, count 3 and haplotype
     * "0110".
     */
    public static Collection sequence(String file) {
        Collection inds = new ArrayList();
        String hap = new String();
        int nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            // Of the first three numbers in the file, the first two are skipped and the third is
            // the SNP count.
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
            }
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
            }
            nsnp = (int) in.nval;                          //   nseg

            System.out.println("Number of  snps=" + nsnp);
            if (nsnp == 0) {
                System.out.println("You need to specify the number of SNPs");
                return null;
            }

            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_WORD) {
                    Sequence seq = new Sequence(in.sval);
                    while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                        if (in.ttype == StreamTokenizer.TT_EOF) {
                            throw new EOFException(file);
                        }
                    }
                    seq.setCount((int) in.nval);
                    hap = "";
                    // Digits become word characters so that a piece such as "0110" arrives as a
                    // word, not a number.
                    in.ordinaryChars('0', '9');
                    in.wordChars('0', '9');
                    while (in.nextToken() != StreamTokenizer.TT_EOF) {
                        hap = hap + in.sval;
                        if (hap.length() == nsnp) {
                            break;
                        }
                        if (hap.length() > nsnp) {
                            System.out.print("Error in seq: ");
                            System.out.println(seq.getName());
                            System.out.println(hap);
                            break;
                        }
                    }
                    // Restores number parsing so that the next record's count is read as a number.
                    in.parseNumbers();
                    seq.setSequence(hap.toLowerCase());

                    inds.add(seq);
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        // Runs after the catch, so the count is printed after an error as well.
        System.out.println("Number of haplotypes=" + inds.size());

        return inds;
    }

    /**
     * After the SNP count, each record is a name, a word flag, then two haplotypes of nsnp
     * characters each, combined by Sequence.pack. A zero SNP count returns an empty list.
     */
    public static Collection genotype(String file) {
        Collection inds = new ArrayList();
        int nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            nsnp = (int) in.nval;                          //   nseg
            System.out.println("Number of  snps=" + nsnp);
            if (nsnp == 0) {
                System.out.println("You need to specify the number of SNPs");
                return inds;
            }
            // The two buffers are reused for every record and cleared before each haplotype is
            // read.
            StringBuffer hap[] = new StringBuffer[2];
            hap[0] = new StringBuffer();
            hap[1] = new StringBuffer();
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_WORD) {
                    Sequence ind = new Sequence();
                    ind.setName(in.sval);
                    // The flag is the next word token; any numbers before it are skipped.
                    while (in.nextToken() != StreamTokenizer.TT_WORD) {
                        if (in.ttype == StreamTokenizer.TT_EOF) {
                            throw new EOFException(file);
                        }
                    }
                    // Only "true" or "t", in any case, marks the haplotype as known; any other
                    // word leaves the default.
                    if (in.sval.equalsIgnoreCase("true") || in.sval.equalsIgnoreCase("t")) {
                        ind.isHaplotypeKnown(true);
                    }
                    System.out.println(ind.getName() + " " + in.sval);
                    for (int i = 0; i < 2; i++) {
                        hap[i].delete(0, hap[i].length());
                        while (in.nextToken() != StreamTokenizer.TT_EOF) {
                            hap[i].append(in.sval);
                            if (hap[i].length() == nsnp) {
                                break;
                            }
                            if (hap[i].length() > nsnp) {
                                System.out.println("Error in hap");
                                break;
                            }
                        }
                        System.out.println(hap[i]);
                    }

                    ind.setSequence(Sequence.pack(hap[0].toString(), hap[1].toString()));

                    inds.add(ind);
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        System.out.println("Number of inds=" + inds.size());

        return inds;
    }

    /**
     * Reads the SNP count, then prints every word that follows under reset-style syntax. The
     * returned collection is never given elements.
     */
    public static Collection test(String file) {
        Collection inds = new ArrayList();
        String hap = new String();
        int nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            nsnp = (int) in.nval;                          //   nseg
            System.out.println("Number of  snps=" + nsnp);
            if (nsnp == 0) {
                System.out.println("You need to specify the number of SNPs");
                return inds;
            }

            in.resetSyntax();
            in.wordChars('-', 'z');
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_WORD) {
                    System.out.println(in.sval);
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }

        return inds;
    }

    /**
     * Like sequence but without a count. Each record is a name followed by digit-word pieces
     * joined to nsnp characters and lowercased.
     */
    public static Collection genotype3(String file) {
        Collection inds = new ArrayList();
        int nsnp = 0;
        try (Reader fin = new BufferedReader(new FileReader(file))) {
            StreamTokenizer in = new StreamTokenizer(fin);
            while (in.nextToken() != StreamTokenizer.TT_NUMBER) {
                if (in.ttype == StreamTokenizer.TT_EOF) {
                    throw new EOFException(file);
                }
            }
            nsnp = (int) in.nval;                          //   nseg
            System.out.println("Number of  snps=" + nsnp);
            if (nsnp == 0) {
                System.out.println("You need to specify the number of SNPs");
                return inds;
            }
            while (in.nextToken() != StreamTokenizer.TT_EOF) {
                if (in.ttype == StreamTokenizer.TT_WORD) {
                    Sequence ind = new Sequence();
                    ind.setName(in.sval);
                    String hap = new String();
                    in.ordinaryChars('0', '9');
                    in.wordChars('0', '9');
                    while (in.nextToken() != StreamTokenizer.TT_EOF) {
                        hap = hap + in.sval;
                        if (hap.length() == nsnp) {
                            break;
                        }
                        if (hap.length() > nsnp) {
                            System.out.println("Error in hap");
                            break;
                        }
                    }
                    in.parseNumbers();
                    ind.setSequence(hap.toLowerCase());
                    inds.add(ind);
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        System.out.println("Number of inds=" + inds.size());
        return inds;
    }
}
