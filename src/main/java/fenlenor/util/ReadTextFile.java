/*
 * Reads a text file into a list of its non-empty lines, each cut at its earliest comment marker
 * and then trimmed. The shorter overloads supply the default marker set, which holds only "#", and
 * a capacity estimate from getEstimatedLineNum. All of them end in the four-argument reader, which
 * calls getPosComment on every line.
 */
package fenlenor.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadTextFile implements Serializable,
				Cloneable
{
    /**
     * Marker sets for the commentNotation argument; jingHao is the one the overloads without that
     * argument use.
     */
    public final static String []commentNotations = {"#", "//"};
    public final static String []doubleSlash = {"//"};
    public final static String []jingHao = {"#"};

	public static List readLineToLine(String fileName)
		throws IOException
	{
		return readLineToLine(fileName, jingHao);
	}
	public static List readLineToLine(int lineNum, String fileName)
		throws IOException
	{
		return readLineToLine(lineNum, fileName, jingHao);
	}
	public static List readLineToLine(String fileName, String[] commentNotation)
		throws IOException
	{
		return readLineToLine(getEstimatedLineNum(fileName), fileName,
											commentNotation);
	}

	/**
	 * Reads the file line by line, strips comments and surrounding white space,
	 * and keeps the non-empty lines.
	 *
	 * @return List of String
	 */
	public static List readLineToLine(int lineNum, String fileName, String[] commentNotation)
		throws IOException
	{

		FileReader fileReader = new FileReader(fileName);
		LineNumberReader in = new LineNumberReader(fileReader);
    String str;
    int pos;

	  // lineNum only sets the list's initial capacity and does not limit how many lines are read.
	  List list = new ArrayList(lineNum);

		while ( (str  = in.readLine()) != null)
		{
			pos = -1;
			// A null marker array keeps each line whole apart from trimming.
			if (commentNotation != null)
			{
				if((pos = getPosComment(str, commentNotation)) != -1)
					str = str.substring(0, pos);
			}
			str = str.trim();

			if (str.length() > 0)
				list.add(str);
		}
		fileReader.close();

		return list;
	}


    static protected int getEstimatedLineNum(String fileName)
        throws IOException
    {
        File file = new File(fileName);
        // Assumes about 900 bytes per line with a floor of 500; e.g. a 1,800,000-byte file gives
        // 2000, while a 90,000-byte file gives 100, which is raised to 500.
        int estLineSum = (int) (file.length() / 900);
        estLineSum = (estLineSum < 500) ? 500 : estLineSum;

        return estLineSum;
    }

    static protected int getPosComment(String str, String []commentNotation)
    {
        if (str == null)
            return -1;
        if (str.length() == 0)
            return -1;
        if (commentNotation == null)
            return -1;

        int pos = -1;
        for (int i = 0; i < commentNotation.length; i++)
        {
            String comment = commentNotation[i];
            int newPos = str.indexOf(comment);

            // Keeps the smallest index found, so -1 means no marker occurs; e.g. "x // y # z" with
            // {"#", "//"} finds "#" at 7 first, then "//" at 2, and returns 2.
            if (pos == -1)
                pos = newPos;
            else if (newPos < pos && newPos != -1)
                    pos = newPos;
        }
        return pos;
    }
}
