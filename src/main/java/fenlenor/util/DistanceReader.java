/*
 * Parses a text file of pairwise distances between numbered sequences into a lower-triangular
 * array, optionally with sequence names. The first number in the file is the sample size n; an
 * optional name block follows, then either "i j d" pair lines or a full lower-triangular matrix.
 * Any exception, or a missing leading number, yields null. The static tokenizer helpers skip to
 * the next number or word, or reset the tokenizer's syntax.
 */
package fenlenor.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * DistanceReader.java
 * Read nearest-neighbour distance file
 * first line shows how many data, next line shows distances
 * 1 2 0.01428571
 */

public class DistanceReader {

	/**
	 * distance has n-1 rows where row r holds r+1 values, so pair (l,k) with l<k is stored at
	 * distance[k-1][l]; names[i] belongs to sequence i+1.
	 */
	public static class DataFormat {
    public String[] names;
		public double[][] distance;
	}

  /**
	 * Read a distance matrix
	 * @param file the file name
	 * @param matrix if true, read matrix; if false, read nearest-neighbour pair distance file
	 */
	public static DataFormat distanceMatrix(String file, boolean matrix){
    DataFormat data = new DataFormat();

		try(Reader fin = new BufferedReader(new FileReader(file))){
			StreamTokenizer in = new StreamTokenizer(fin);
      in.commentChar('#');
      final char space = '@';

      // Skips any leading words to reach n; hitting end of file first returns null.
      while(in.nextToken() != StreamTokenizer.TT_NUMBER) {
        if(in.ttype == StreamTokenizer.TT_EOF) return null;
      }
      int n = (int)in.nval;

      data.names = new String[n];
      for(int i = 0; i < data.names.length; i++)
        data.names[i] = "Sequence "+(i+1);

      // These characters become word characters so a name such as "seq_1 a" reads as one token;
      // '@' is turned into a space afterwards.
      char[] cp = new char[]{' ', '_', '@', '!', '~', '*', '%', '$', '+', '?',
        '/', '<', '>'};
      for(int kk = 0; kk < cp.length; kk++) in.wordChars(cp[kk], cp[kk]);

      while(in.nextToken() != StreamTokenizer.TT_NUMBER) {}

      double x1 = in.nval;
      boolean allNumber = false;

      // A word right after the first data number means that number was a name index and the file
      // has a name block; otherwise it was already the first distance.
      if(in.nextToken() == StreamTokenizer.TT_WORD) {
        int k = (int)x1;
        data.names[k-1] = in.sval;
        data.names[k-1] = data.names[k-1].replace(space, ' ');

        for(int i = 1; i < n; i++) {
          while(in.nextToken() != StreamTokenizer.TT_NUMBER) {}
          k = (int)in.nval;
          in.nextToken();
          data.names[k-1] = in.sval;
          data.names[k-1] = data.names[k-1].replace(space, ' ');
        }
        while(in.nextToken() != StreamTokenizer.TT_NUMBER) {}

        // Pushes back the first distance number so the reading loops below see it again.
        in.pushBack();
      } else {
        in.pushBack();
        allNumber = true;
      }

			data.distance = new double[n-1][];
      for(int i = 0; i < data.distance.length; i++)
        data.distance[i] = new double[i+1];

      if(!matrix) {
        int next = 0;
        while(in.nextToken() != StreamTokenizer.TT_EOF){
          int i, j;
          // With no name block, the first pair's first index was already consumed into x1, so only
          // j is read here.
          if(allNumber && next == 0) {
            i = (int)x1 - 1;
            j = (int)in.nval - 1;
          } else {
            i = (int)in.nval - 1;
            in.nextToken();
            j = (int)in.nval - 1;
          }
          int k = i > j ? i : j;
          int l = i > j ? j : i;
          in.nextToken();
          next ++;
          // Example: "1 3 0.5" gives i=0, j=2, so k=2, l=0 and 0.5 is stored at distance[1][0].
          data.distance[k-1][l] = in.nval;
          System.out.println(l+" "+k+" "+data.distance[k-1][l]);
        }
      } else
        for(int i = 0; i < data.distance.length; i++)
				  for(int j = 0; j <= i; j++){
            // Matrix mode fills row by row; with no name block x1 is already the cell [0][0].
            if(allNumber && i == 0 && j == 0) {
              data.distance[i][j] = x1;
            } else {
              if(in.nextToken() == StreamTokenizer.TT_EOF) {
                System.out.println("you must have a wrong data format");
                return null;
              }
				      data.distance[i][j] = in.nval;
            }
          }
		}
		catch (Throwable e) { System.err.println(e); return null; }
		return data;
	}

	/*
	 * read a nearest-neighbour pair distance file
	 */
	public static double[][] distance(String file){
		new String();
		double x1,dis[][] = null;

		try(Reader fin = new BufferedReader(new FileReader(file))){
			StreamTokenizer in = new StreamTokenizer(fin);
			while(in.nextToken() != StreamTokenizer.TT_NUMBER) {
        if(in.ttype == StreamTokenizer.TT_EOF) return null;
      }
      x1 = in.nval;

			System.out.println("sample size="+(int)x1);

			// Uses the same lower-triangular layout as DataFormat.distance, for n = x1.
			dis = new double[(int)x1-1][];
      for(int i = 0; i < dis.length; i++)
        dis[i] = new double[i+1];

			while(in.nextToken() != StreamTokenizer.TT_EOF){
				int i = (int)in.nval - 1;
				in.nextToken();
				int j = (int)in.nval - 1;
				int k = i > j ? i : j;
				int l = i > j ? j : i;
				in.nextToken();
				dis[k-1][l] = in.nval;
				System.out.println(l+" "+k+" "+dis[k-1][l]);
			}
		}
		catch (Throwable e) { System.err.println(e); return null; }
		return dis;
	}


    /** Read next number from a Reader. It returns -1E30 if there
	has not number */
	public static double nextNumb(StreamTokenizer in) {
		// Returns -1E30 on end of file or any exception, so callers must test for that value.
		try {
		    do {
				if(in.nextToken() == StreamTokenizer.TT_EOF) {
					return -1E30;
				}
			} while(in.ttype != StreamTokenizer.TT_NUMBER);
			return in.nval;
		}
		catch (Throwable e) { System.err.println(e); }
        return -1E30;
	}

	/** Read next word from a Reader. It returns null if there
	has not word. */
	public static String nextWord(StreamTokenizer in) {
		try {
		    do {
				if(in.nextToken() == StreamTokenizer.TT_EOF) {
					return null;
				}
			} while(in.ttype != StreamTokenizer.TT_WORD);
			return in.sval;
		}
		catch (Throwable e) { System.err.println(e); }
        return null;
	}

	/** Reset a stream tokenizer. */
	public static void reset(StreamTokenizer in, boolean num) {
		// After this only characters '-' through 'z' form words, and numbers are parsed only when
		// num is true.
		in.resetSyntax();
		in.wordChars('-','z');
		if(num)
			in.parseNumbers();
	}
}
