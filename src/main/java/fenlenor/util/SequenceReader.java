/*
 * Parses a whitespace-separated sequence file into a list of Sequence records using a
 * StreamTokenizer. The static flags are shared by every call and must be set through the setters
 * before read. They decide the layout: an optional leading site count, then for each record a name
 * word, an optional type word, an optional count and optional sequence text. read prints its
 * progress, reports any failure to standard error and returns the records built so far.
 */
package fenlenor.util;

import fenlenor.dna.Sequence;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

public class SequenceReader
{
  /**
   * By default a site count and sequence text are expected, but no type or count fields.
   */
  static boolean type = false;
  static boolean freq = false;
  static boolean hasLength = true;
  static boolean hasSequence = true;
  static boolean debug = false;

  public static void setHasType(boolean Type)
  {
    type = Type;
  }

  public static void setHasFreq(boolean Freq)
  {
    freq = Freq;
  }

  public static void setHasSequence(boolean hasSeq)
  {
    hasSequence = hasSeq;
  }
  public static void setdebug(boolean deg)
  {
    debug = deg;
  }
  public static void setHasLength(boolean length)
  {
    hasLength = length;
  }

  public static List read(String file)
  {
    List inds = new ArrayList();
    int nsnp = 0;
    Reader fin = null;
    try
    {
      fin = new BufferedReader(new FileReader(file));
      // Default tokenizer syntax applies outside sequence data: numbers come back as TT_NUMBER, letters as words, and
      // '/' starts a comment.
      StreamTokenizer in = new StreamTokenizer(fin);

      if (hasLength) // read sequence length
      {
        // Skips tokens up to the first number, which becomes the site count that each sequence
        // must reach.
        while (in.nextToken() != StreamTokenizer.TT_NUMBER && in.ttype != StreamTokenizer.TT_EOF)
          ;
        nsnp = (int)in.nval;
        System.out.println("Number of  sites =" + nsnp);
        // nval keeps its initial zero when no number was found, so an empty or number-free file
        // also ends here with an empty list.
        if (nsnp == 0)
        {
          System.out.println("You need to specify the number of sites");
          return inds;
        }
      }

      // read individual one at time
      int n = 0;

      if (debug)
      {
        System.out.println("Input options:\n");
        System.out.println(" type="+type);
        System.out.println(" freq="+freq);
      }
      while (in.nextToken() != StreamTokenizer.TT_EOF)
      {
        // Only a word token opens a record; numbers and other tokens between records are skipped.
        if (in.ttype == StreamTokenizer.TT_WORD)
        {
          String name = in.sval;
          if (debug)
            System.out.print(name);

          Sequence ind = new Sequence();
          if(type)      // read the label
          {
            while(in.nextToken()!=StreamTokenizer.TT_WORD && in.ttype!=StreamTokenizer.TT_EOF) ;
            // Reaching end of file here leaves the outer loop without adding the partly built
            // record.
            if (in.ttype == StreamTokenizer.TT_EOF)
              break;
              {
                // "haplotype" or "h", in any letter case, marks a haplotype; any other word marks
                // an individual.
                if( in.sval.equalsIgnoreCase("haplotype") || in.sval.equalsIgnoreCase("h") )
                 ind.isIndividual(false);
                 else
                 ind.isIndividual(true);
              }
          }
          ind.setName(name);

          if(freq)           // read the frequency
          {
            while(in.nextToken()!=StreamTokenizer.TT_NUMBER && in.ttype!=StreamTokenizer.TT_EOF) ;
            if (in.ttype == StreamTokenizer.TT_EOF)
              break;
              {

                int count = (int)in.nval;
                ind.setCount(count);
                if (debug)
                System.out.println(" freq="+count);
              }
          }
          if (hasSequence)
          {
             // read the sequence
            if (debug)
               System.out.println("Start sequence read:");
            StringBuffer hap = new StringBuffer();
            // Digits become word characters, so a run such as 0110 arrives as one word instead of
            // a number.
            in.ordinaryChars('0', '9');
            in.wordChars('0', '9');
            while (in.nextToken() != StreamTokenizer.TT_EOF)
            {
              if (in.sval != null)
               if(debug)
                 System.out.println(in.sval+"\n");
                 
             hap.append(in.sval);
              if (hasLength)
              {
                 // Words are appended until their combined length equals the site count; e.g. with
                 // 6 sites "ACG" then "TTA" complete it, while "ACGT" then "TTA" reach 7 and print
                 // the error. Without a site count, reading runs to end of file, so that record is
                 // the last.
                 if (hap.length() == nsnp)
                   break;
                else if (hap.length() > nsnp)
                {
                  System.out.println("Error in hap");
                  break;
                }
              }
            }
            // Restores numeric parsing so that the next record's count token arrives as a number.
            in.parseNumbers();
            ind.setSequence(hap);
          }

          inds.add(ind);
        }
      }
    }
    catch (Throwable e)
    {
      System.err.println(e);
    }
    finally
    {
      if (fin != null)
        try
        {
          fin.close();
        }
        catch (IOException e)
        {
        }
    }

    System.out.println("Number of inds=" + inds.size());

    return inds;
  }

  /**
   * After resetSyntax every character, whitespace included, is an ordinary single-character token,
   * and only codes 45 to 122 join into words; with num set, parseNumbers gives digits, '.' and '-'
   * their numeric meaning again.
   */
  public static void reset(StreamTokenizer in, boolean num)
  {
    in.resetSyntax();
    in.wordChars(45, 122);
    if (num)
       in.parseNumbers();
  }

}
