/*
 * Encodes a Node tree as Newick-style text by recursion. A leaf becomes name:length, and an
 * internal node wraps its children's codes, separated by commas, in parentheses before its own
 * length. The root's length is included and no closing semicolon is added.
 */
package fenlenor.util;

import fenlenor.tree.Node;

import java.io.Serializable;
import java.text.DecimalFormat;

public class TreeCoder implements Serializable,Cloneable
{

  /**
   * Shared formatter for all branch lengths; when it is null, plain double text such as 0.1 or 0.0
   * is written.
   */
  public static DecimalFormat decimal = null;

  public static String code( Node root )
  {
    return code(root, false);
  }

  public static String code( Node root, boolean mutation )
  {
    if(root.getChildCount() == 0)
    {
      String name = root.getName();
      if(name==null)
         name = "NoName";
      String str = name + ":";
      if (decimal == null)
      str += root.getBranch().getLength();
      else
         str += decimal.format(root.getBranch().getLength());

      if(mutation)
        str+= ":"+Integer.toString(root.getBranch().getMutation());
      return str;
    }

    String code = "(";
    for( int i=0; i<root.getChildCount(); i++ )
    {
      code += code(root.getChildAt(i), mutation);
      if(i<root.getChildCount()-1)
      code += ",";
    }
    code += "):";
    if (decimal == null)
      code += root.getBranch().getLength();
    else
      code += decimal.format(root.getBranch().getLength());
    if(mutation)
        code+= ":"+Integer.toString(root.getBranch().getMutation());
    return code;
  }

}
