/*
 * Builds trees from two text formats. read joins a file's words and hands them to getTree, which
 * collapses the innermost parenthesized group into a new node again and again, writing that node's
 * number back into the string. countSequences runs the same reduction first to find the leaf
 * count. paupTree reads one edge per line into a DefaultGenealogy and prints distances between
 * leaves.
 */
package fenlenor.util;

import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.DefaultTree;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.tree.Tree;
import fenlenor.tree.TreeUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TreeReader
{
	protected static TreeUtility treeUtil = new TreeUtility();

	public static class NewickFormat
	{
		public String   original;
		public String[] names;
		public Tree     tree;
	}

	public static NewickFormat read(String file)
	{
		try (Reader fin = new BufferedReader(new FileReader(file)))
		{
			StreamTokenizer in = new StreamTokenizer(fin);

			reset(in,false);

			StringBuffer string = new StringBuffer();
			// The reset syntax makes spaces and line breaks single ordinary tokens, so only the
			// words are kept and they are rejoined with single spaces.
			while ((in.nextToken()) != StreamTokenizer.TT_EOF) {
				if (in.ttype == StreamTokenizer.TT_WORD) {
					string.append(in.sval+" ");
				}
			 }

			return getTree(string.toString());
		}
		catch (Throwable e) {
			System.err.println(e);
		}

		return null;
	}

	public static int countSequences(String ss)
	{
		// Group nodes are numbered from 5000 so they are not counted, which means leaf numbers
		// must stay below 5000; e.g. "((1:0.1,2:0.2):0.3,3:0.4)" becomes "(5000:0.3,3:0.4)", and
		// the maximum is 3.
		int N = 5000;
		int next=5000;
		int numb = 0;
		do
		{
			int i = ss.lastIndexOf("(");
			if(i < 0) break;
			int j = ss.indexOf(")",i);
			String tmp = ss.substring(i,j+1);
			tmp = tmp.replace(':',' ');
			tmp = tmp.replace('(',' ');
			tmp = tmp.replace(')',' ');
			tmp = tmp.replace(',',' ');
			StringTokenizer st = new StringTokenizer(tmp);
			int nn=0;
			int nodeNumber=0;
			while(st.hasMoreTokens())
			{
				String nst = st.nextToken();
				if (nn == 0)
				{
					int k = Integer.parseInt(nst);
					numb = (k>=N)?numb:Math.max(numb, k);
				}
				nn=(nn+1)%2;
			}
			String ns = ss.substring(0,i)+next+ss.substring(j+1);
			ss = ns;
			next++;
		}
		while(ss.length()>0);
		return numb;
	}

	public static int countBranchs(String ss)
	{
		int next=0;
		int numb = 0;
		do
		{
			next = ss.indexOf(":",next)+1;
			if(next <= 0) break;
			numb++;
		}
		while(ss.length()>0);
		// One more than the number of ':' characters; e.g. "(1:0.1,2:0.2)" gives 3.
		return numb + 1;
	}

	public static void getNames(NewickFormat data)
	{
    int k  = data.original.indexOf("(");
		String nameString = data.original.substring(0,k);
    StringTokenizer st = new StringTokenizer(nameString);
		while(st.hasMoreTokens())
		{
    		  // Tokens come in pairs of a 1-based leaf number and a name, e.g. "1 A 2 B"; an
    		  // unpaired token or a number above the leaf count throws.
    		  int i = Integer.parseInt(st.nextToken());
          data.names[i-1] = st.nextToken();
           System.out.println("names["+(i-1)+"]="+data.names[i-1]);
	  }
	}

	public static NewickFormat getTree(String original)
	{
    int k  = original.indexOf("(");

      NewickFormat data = new NewickFormat();
		data.original = original;
		// The input must contain '('; the text before it holds the name pairs and the rest holds
		// the tree.
		String nameString = original.substring(0,k);
		String ss = original.substring(k);
		int nseq = countSequences(ss);
		int nodes = countBranchs(ss);
		System.out.println(nseq+" "+nodes);
		ArrayList tree = new ArrayList();
		data.names = new String[nseq];


		for(int i=0;i<nseq;i++)
                  	{
    	    	      Node node = new DefaultNode();
		      node.setName("OTU"+i);
                      	tree.add(node);
                  	}
    		System.out.println(nameString+"\n\n"+ss);
		// getNames reads data.original, so it has to run before that field is replaced by the tree
		// text.
		getNames(data);
		for(int i=0;i<nseq;i++)
                  	{
                      		if (data.names[i] != null)
    	    			((Node)tree.get(i)).setName(data.names[i]);
                  	}

                data.original = ss;
		// Each group node takes the number next and sits at list index next - 1, so
		// tree.get(number - 1) resolves leaves and groups alike; e.g. with three leaves
		// "(1:0.1,2:0.2)" becomes C4, and the string then reads "(4:0.3,3:0.4)".
		int next = nseq + 1;
		Node nextBranch = null;
		Node child      = null;
		do
		{
			int i = ss.lastIndexOf("(");
			if(i < 0) break;
			int j = ss.indexOf(")",i);
			String tmp = ss.substring(i,j+1);
			tmp = tmp.replace(':',' ');
			tmp = tmp.replace('(',' ');
			tmp = tmp.replace(')',' ');
			tmp = tmp.replace(',',' ');
			StringTokenizer st = new StringTokenizer(tmp);
			int nn=0;
			 int nodeNumber=0;
			nextBranch = new DefaultNode();
			nextBranch.setName("C"+next);
                        	tree.add(nextBranch);
			while(st.hasMoreTokens())
			{
				String nst = st.nextToken();
				// Tokens alternate between a node number and the branch length of the child read
				// just before it.
				if (nn % 2 == 0)
				{
					nodeNumber = Integer.parseInt(nst);
					child = (Node)tree.get(nodeNumber-1);
					nextBranch.addChild(child);
				}
				else
				{
					double x = Double.parseDouble(nst);
					child.getBranch().setLength(x);
				}
				nn++;
			}
			String ns = ss.substring(0,i)+next+ss.substring(j+1);
			ss = ns;
			next++;
		}
		while(ss.length()>0);

		data.tree = new DefaultTree();
		// The last group collapsed, the outermost one, becomes the root; the length after its ')'
		// is not read.
		data.tree.setRoot(nextBranch);
		return data;
	}

	public static void reset(StreamTokenizer in, boolean num)
	{
			in.resetSyntax();
			// Codes 40 to 122, which cover parentheses, comma, digits, ':' and letters, form
			// words, and '#' comments out the rest of its line.
			in.wordChars(40, 122);
			in.commentChar('#');
		 if (num)  in.parseNumbers();
	}

	public static Genealogy paupTree(String file)
	{
		int nline = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			while(in.readLine()!=null) nline++;
		}
		catch(Exception e) {}

		Genealogy g = new DefaultGenealogy();
		// Node numbers are 1-based and bounded by the line count; node n is stored at index n - 1.
		DefaultNode[] tree = new DefaultNode[nline+1];
		for(int i=0;i<tree.length;i++)
			tree[i] = new DefaultNode();

		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String delimi = " =:;,*()\t\n\r\f";
			String str;
			while ((str = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(str,delimi);
				String cc[] = new String[st.countTokens()];
				int next=0;
				while(st.hasMoreTokens())
					cc[next++] = st.nextToken();
				String name = null;
				int child,parent,length;
				try
				{
					// A line is either child, parent and whole-number length, or a name followed
					// by those three; when the first token is not a number, the named form is
					// used.
					child   = Integer.parseInt(cc[0]);
					parent  = Integer.parseInt(cc[1]);
					length  = Integer.parseInt(cc[2]);
				}
				catch(Throwable e)
				{
					child   = Integer.parseInt(cc[1]);
					parent  = Integer.parseInt(cc[2]);
					length  = Integer.parseInt(cc[3]);
					name = cc[0];
				}
				tree[parent-1].addChild(tree[child-1]);
				tree[child-1].getBranch().setLength(length);
				tree[child-1].setName(name);
			}
			for(int i=0;i<tree.length;i++)
			{
				// A node left without a parent becomes the root, and an unnamed leaf is named by
				// its 1-based number.
				if(tree[i].getParent()==null) g.setRoot(tree[i]);
				if(tree[i].getChildCount()==0 && tree[i].getName()==null) tree[i].setName((i+1)+"");
			}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		// Prints the lower triangle of leaf-to-leaf tree distances, one row for each leaf after
		// the first.
		for(int i=1;i<tree.length;i++)
			if (tree[i].getChildCount()>0) continue;
			else
			{
				for(int j=0;j<i;j++)
				{
					if (tree[j].getChildCount()>0) continue;
					else
					{
						double x = treeUtil.distanceFromTree(tree[i],tree[j]);
						System.out.print(x+" ");
					}
				}
			System.out.print("\n");
			}
		return g;
	}

    public static void main(String[] arg)
   {
    // With exactly one argument, parses that file as Newick text; getTree prints its counts and
    // text along the way.
    if(arg.length==1)
    {
      read(arg[0]);
    }
    else
      System.out.println( " Usage:\n     Input data\n");

   }

}
