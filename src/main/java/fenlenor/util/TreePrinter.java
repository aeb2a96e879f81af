/*
 * Prints a tree's code with mutation counts; when nameNode is set, it first renames every node in
 * preorder, numbering from 0.
 */
package fenlenor.util;

import fenlenor.tree.Node;

public class TreePrinter
{
  protected static int nodeIndex = 1;

  protected static void nameNodes( Node root ) {
    root.setName( Integer.toString(nodeIndex++) );
    for( int i=0; i<root.getChildCount(); i++ )
      nameNodes( root.getChildAt(i) );
  }

  public static void print(Node root, boolean nameNode )
  {
    if( nameNode )
    {
      nodeIndex = 0;
      nameNodes(root);
    }
    System.out.println(TreeCoder.code(root,true));
  }
}
