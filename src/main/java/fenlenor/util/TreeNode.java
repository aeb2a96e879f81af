/*
 * Bare binary node: a parent link, two child links, nt and Time.
 */
package fenlenor.util;

public class TreeNode
	{
		public int nt;
		public double Time;
		public TreeNode anc, left,right;
  }
