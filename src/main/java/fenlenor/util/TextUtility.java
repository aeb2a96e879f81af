/*
 * Formats numbers as fixed-width text and splits delimited strings into numeric arrays, and also
 * opens buffered file readers and writers that come back null on failure. The out methods pick a
 * DecimalFormat from df by decimal count, add trailing zeros by hand and left-pad from the space
 * table, while the parsing methods all split on delimi.
 */
package fenlenor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class TextUtility
{

	/**
	 * Splits on space, '=', ':', ';', ',', tab and line-break characters, so "a=1, b:2" yields the
	 * four tokens a, 1, b and 2.
	 */
	static String delimi = " =:;,\t\n\r\f";

  public static DecimalFormat	df0 = new DecimalFormat("#");
  public static DecimalFormat	df1 = new DecimalFormat("#.#");
  public static DecimalFormat	df2 = new DecimalFormat("#.##");
  public static DecimalFormat	df3 = new DecimalFormat("#.###");
  public static DecimalFormat	df4 = new DecimalFormat("#.####");
  public static DecimalFormat	df5 = new DecimalFormat("#.#####");
  public static DecimalFormat	df6 = new DecimalFormat("#.######");

  /**
   * Indexed by decimal count, so the out methods accept 0 to 6 decimals; space and zero are
   * indexed by the number of pad characters needed.
   */
  public static DecimalFormat[] df = {df0, df1, df2, df3, df4, df5, df6};
  public static String[] space = {"", " ", "  ", "   ", "    ", "     ", "      ", "       ","        ","         ","          ","           "};
  public static String[] zero  = {"", "0", "00", "000", "0000", "00000", "000000","0000000","00000000","000000000"};

  /**
   *
   * @param in double
   * @param len int, number of decimals
   * @return String
   */
  public static String out(double in, int len)
  {
    String ss = df[len].format(in);

    if (len == 0)
      return ss;

    int loc = ss.lastIndexOf('.');
    if (loc < 0)
    {
      ss += ".";
    }
    loc = ss.lastIndexOf('.');
    int l = ss.length() - (loc + 1);
    // Pads to exactly len decimals and prefixes a space to non-negative values so they line up
    // with negative ones; e.g. out(2.5, 3) goes "2.5", then "2.500", then " 2.500".
    for (int k = len - l; k > 0; k--)
       ss += "0";
    return (in < 0.0) ? ss : (" " + ss);

  }

  public static String out(double in, int length, int decimal)
  {
    String ss = df[decimal].format(in);

    if (decimal == 0)
      return (length > ss.length()) ? (space[length - ss.length()] + ss) : ss;


    int loc = ss.lastIndexOf('.');
    if (loc < 0)
    {
      ss += ".";
      loc = ss.lastIndexOf('.');
    }

    // e.g. out(3.14159, 8, 2) formats "3.14", needs no zeros, and returns four spaces before
    // "3.14"; the space table allows at most 11 pad characters.
    int l = decimal -( ss.length() - (loc + 1));
    ss += zero[(l>0)?l:0];

    return (length > ss.length()) ? (space[length - ss.length()] + ss) : ss;
  }


  public static int tokenCount(String str)
  {
      StringTokenizer st = new StringTokenizer(str,delimi);
      return st.countTokens();
  }

  public static double[] getDouble(String str)
  {
      StringTokenizer st = new StringTokenizer(str,delimi);
      double cc[] = new double[st.countTokens()];
      int next=0;
      while(st.hasMoreTokens())
          cc[next++] = Double.parseDouble(st.nextToken());
      return cc;
  }

  public static int[] getInt(String str)
  {
      double []cc = getDouble(str);
      int intVal[] = new int[cc.length];
      for( int i=0;i<cc.length;i++ )
          intVal[i]=(int)cc[i];
      return intVal;
  }

  public static BufferedReader getReader(String args)
  {
    try
    {
      BufferedReader in
          = new BufferedReader(new FileReader(args));
      return in;
    }
    catch (Exception e)
    {
      // A failure prints the trace and returns null, which callers must check for.
      e.printStackTrace();
      return null;
    }
  }

  public static BufferedWriter getWriter(String file)
  {
    BufferedWriter outfile = null;
    try
    {
        outfile = new BufferedWriter( new FileWriter(file));
    }
    catch(Throwable e)
    {
      System.err.println(e);
    }
    return outfile;
  }

}
