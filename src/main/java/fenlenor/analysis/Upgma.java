package fenlenor.analysis;

import cern.jet.random.engine.MersenneTwister64;

import fenlenor.dna.SequenceUtility;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.RandomUtil;

import java.util.Collection;

/**
 * Building an UPGMA type of tree given a pair-wise distance matrix.
 * It shows each node the creation time as its tree event number.
 */
public class Upgma {
	/**
	 * Setting this value to true allows Upgma
	 * to randomly arrange OTUs if there are
	 * equal distance.
	 */
	public static boolean randomArrangeOTU = true;
	protected static MersenneTwister64 random = RandomUtil.getMersenneTwister64();
    static SequenceUtility sample = new SequenceUtility();

    public static Genealogy tree( Collection sequence ) {
    	double[][] dist = sample.getHaplotypeDistance( sequence ); 
    	String[] name = sample.getName( sequence );
    	return tree( dist, name );
    }
    

    public static Genealogy tree( double[][] dist ) {
    	return tree( dist, null );
    }
    
/**
Building an UPGMA type tree, also known as fast Hierarchical Clustering.
It shows each node the creation time as its tree event number.
The height of a new node is half the distance of the joined pair and
the branch length is the height difference to the parent.
@param distance lower triangular pair-wise distance matrix; it is modified.
@param name names of the samples, or null for generated names.
@return Genealogy a tree for statistical analysis.
**/
    public static Genealogy tree( double[][] distance, String[] name ) {
        int n=distance.length+1; // number of samples
        int[] nodeList = new int[n]; 
        Genealogy newTree = new DefaultGenealogy(); 
        double[] hight = new double[ 2*n-1 ];
        DefaultNode[] branch = new DefaultNode[ 2*n ];
        for( int i=0; i<n; i++ ) { 
                nodeList[i]=i;
                branch[i] = new DefaultNode();
                branch[i].setEventNumber(0);
                branch[i].setSize(1);
                if( name == null )
                	branch[i].setName("Seq"+(i+1) );
                else
                	branch[i].setName(name[ i ]);
                hight[i] = 0.0;                
        }
        int join[] = new int[2];
        DefaultNode nextNode = null;
        int nn=n, next=n;
        while( nn >1 ) {            
          nextNode = new DefaultNode(); 
          branch[next] = nextNode;
          nextNode.setName("Seq"+next );
          hight[next]=getJoin(distance, join);
          Node a = branch[nodeList[join[0]]];
          Node b = branch[nodeList[join[1]]];
          // Event numbers run 1..n-1 in join order; the root gets n-1 and leaves keep 0.
          nextNode.setEventNumber( n-nn+1 );
          nextNode.addChild( a );
          nextNode.addChild( b );
          nextNode.setSize( a.getSize()+b.getSize() );
          a.getBranch().setLength( hight[next]-hight[nodeList[join[0]]] );
          b.getBranch().setLength( hight[next]-hight[nodeList[join[1]]] );
          // Size-weighted average as in UPGMA; sizes 2 and 1 give x=2/3, so the new distance is
          // 2/3*d(a)+1/3*d(b).
          double  x           = (double) a.getSize()/nextNode.getSize();  
         updateDistance( distance, join[0], join[1], x );
         // The merged cluster takes a's position and b's position is removed by shifting left,
         // matching the row nulled in updateDistance.
         nodeList[join[0]]= next;
         for( int k=join[1]; k<nn-1; k++)
          nodeList[k]=nodeList[k+1];
         nn--;
         next++;
        }
        newTree.setRoot( nextNode );
        return newTree;
    }
    // Finds the pair with the lowest value in dis, stores its normalized
    // location in join and returns half of that distance.
    public static double getJoin( double[][] dis, int[] join ){
        double xmin=1.0e31;
        int numOfEqualPairs=0;
        for( int i=0,n= 0; i<dis.length; i++ ) {
            if( dis[i] != null ) {
              n++;

              //m indexing dis   
              for( int j=0, m=0; j<=i; j++ ) {
               // Column j is sequence j and is active if j is 0 or row j-1 is not null; m is its
               // active position, n that of row i.
               if( j<=0 || dis[j-1]!=null ) {
                 if(  dis[i][j] < xmin ) {
                   join[0]= m; join[1]=n;
                   xmin = dis[i][j];
                   numOfEqualPairs =0;
                 }
                 // This also runs right after a reset, so the count ends as the number of pairs
                 // tied at the minimum under exact equality.
                 if( dis[i][j] == xmin )
                   numOfEqualPairs++;
                 m++;
               }
              }
            }
        }
        if( randomArrangeOTU && numOfEqualPairs > 1 ){
        	int index=0;
        	//randomly pick up one of equal distances
        	int chosenPair = (int)( random.nextDouble()*numOfEqualPairs );
            for( int i=0,n= 0; i<dis.length; i++ ) {
                if( dis[i] != null ) {
                  n++;
                  int m = 0;
                  for( int j=0; j<=i; j++ ) {
                   if( j<=0 || dis[j-1]!=null ) {
                     if( dis[i][j] == xmin ) {
                        if( index == chosenPair ) {
                        	join[0]= m; 
                        	join[1] = n;
                        }
                        index++;
                     }
                     m++;
                   }
                  }
                }
            }        	
        }
        return xmin/2.0;
    }

    /**
     * i and j are 0-based positions among active clusters, with i<j. Position 0 is sequence 1,
     * which has no row, so ii stays -1 and column ii+1 is still its column; row jj belongs to
     * position j.
     */
    public static void updateDistance( double[][] dis, int i, int j, double wx ){
        int ii=-1, jj=0;
        for( int k=0,l= 0; k<dis.length; k++ ) {
            if( dis[k] != null ) {
              l++;
              if(l==i) ii=k;
              if( l==j) {
                 jj = k;
                 break;
              }                
            }
        }
        // Rows below ii store the merged cluster's distance in column ii+1. The partner distance
        // to jj sits in row jj when k<jj and in row k when k>jj.
        for(int k=ii+1; k<dis.length; k++ ) {
            if( dis[k] != null ) {
             if( k!=jj ) {
               if( k<jj )
                   dis[k][ii+1] = wx*dis[k][ii+1]+(1.0-wx)*dis[jj][k+1];
               if( k>jj )          
                   dis[k][ii+1] = wx*dis[k][ii+1]+(1.0-wx)*dis[k][jj+1];
             }
            }
        }

        for(int k=0; k<=ii; k++ )
         if( k<=0 || dis[k-1] != null )
           dis[ii][k] = 
            wx*dis[ii][k]+(1.0-wx)*dis[jj][k];
        // A null row marks the sequence as merged; getJoin and this method skip null rows and
        // their columns.
        dis[jj]=null;
    }

}
