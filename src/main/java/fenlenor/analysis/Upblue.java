/*
 * Estimates theta from a pairwise distance matrix. It builds a UPGMA tree from the matrix and
 * turns that tree's event times into the mean vector alpha and the covariance matrix beta of the
 * branches. These go with the branch lengths into Blue.estimate, and the raw result is passed
 * through a fixed square-root correction in n before it is returned. Tajima's average and the
 * variance are only printed when debug is set, and sequence input is first turned into a matrix by
 * a shared SequenceUtility.
 */
package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.dna.Sequence;
import fenlenor.dna.SequenceUtility;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.DistanceReader;
import fenlenor.util.Input;
import fenlenor.util.Matrix;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;

/**
 * BLUE for  fenlenor model.
 * The variance covariance matrix on TMRCA is estimated by
 * uncorrect Upgma tree.
 */
public class Upblue extends AbstractSummaryStatistic{
    /**
     * When true, estimate prints Tajima's average, the uncorrected BLUE, the corrected value and
     * its variance.
     */
    static boolean debug = false;
    static SequenceUtility sample = new SequenceUtility();
    
    @Override
    public String name() {
        return "Upblue";
    }

    @Override
    public double getValue(MutationFrequency mut) {
        return 0.0;
    }
        
    @Override
    public double getValue(Genealogy tree) {
        Sequence[] sequence = tree.getSequences();        
        double[][] dis = sample.getDistance(sequence);
        return estimate( dis );
    }

    public static double estimate( Collection sequence ) {
        double[][] dis = sample.getDistance(sequence);
        return estimate( dis );
    }
/**
 * It assumed that the branch length equals
 * the number of mutations. The distance matrix is 
 * given by
 * <pre>
 *      a
 *      b  c
 *      x  x   x
 *      ......
 *      x  x   x  ... z
 * </pre>
 * where a is the distance between sequence 1 and 2,
 * b, c are respectively distances between 3 and 1,and
 * between 3 and 2. The last one z is  between 
 * sequence n and n-1
 *
 */
    public  static double estimate( double[][] dis ) {
        // Tajima's value is the mean of all entries, e.g. rows {4},{2,3} give (4+2+3)/3 = 3; it
        // and the shape check run first because Upgma.tree later sets merged rows of dis to null,
        // altering the caller's matrix.
        double tajima = 0.0;  // Tajima's estimate
        int numb=0;
        for( int i=0; i<dis.length; i++ ) {
            for( int j=0; j<dis[i].length; j++ ) {
                tajima += dis[i][j];
                numb++;
            }
        }
        tajima /=numb;
        int n = dis.length+1;
        // Row i must hold exactly i+1 entries; any other shape prints the expected layout and
        // yields 0.0.
        for( int i=0; i<n-1; i++ )
            if( dis[i].length != i+1 ) {
                System.out.println("Distance matrix should be:\n      a\n      b  c\n      x  x   x\n      ......\n      x  x   x  ... z\nwhere a is the distance between sequence 1 and 2,\nb, c are respectively distances between 3 and 1,and\nbetween 3 and 2. The last one z is  between\nsequence n and n-1\n");                
                return 0.0;
            }
        
        Upgma upgma = new Upgma();
        List bb = upgma.tree(dis).getAllNodes();
        Node[] tree = (Node[]) bb.toArray( new Node[bb.size()] );
        int dim = tree.length-1;

        // xa[i] and xb[i] are running sums over k from 2 to i of 1/(k(k-1)) and its square, so
        // xa[2] = 1/2, xa[3] = 2/3, and xa[0], xa[1] stay 0.
        double[] xa = new double[ n+1 ];
        double[] xb = new double[ n+1 ];
        for( int i=2; i<=n; i++ ) {
            double y = 1.0/(i*(i-1));
            xa[i] = xa[i-1] + y;
            xb[i] = xb[i-1] + y*y;
        }
        double[] alpha = new double[ dim ];
        double[] freq = new double[ alpha.length ];
        double[][] beta = Matrix.newMatrix( alpha.length, alpha.length );
        // Node 0 of the array is skipped and node i+1 becomes entry i; its alpha is xa[n - own
        // event] minus xa[n - parent event], and as Upgma gives leaves event 0 and the k-th join
        // event k, a leaf under the first join with n = 7 gets xa[7] - xa[6] = 1/42.
        for( int i=0; i<alpha.length; i++ ) {
            int j;
            // rearrange alpha according to the time frame
            alpha[i]= xa[n - tree[i+1].getEventNumber()]
            -xa[n - tree[i+1].getParent().getEventNumber()];
            // Upgma sets each branch length to the height gap to the parent, a height being half
            // the joined distance.
            freq[i] = tree[i+1].getBranch().getLength();

            for( j=0; j<=i; j++ ) {
                beta[i][j] = 0.0;
                int k1= Math.min( tree[i+1].getParent().getEventNumber(),
                tree[j+1].getParent().getEventNumber() );
                int k2= Math.max( tree[i+1].getEventNumber(),
                tree[j+1].getEventNumber() );
                // Only the lower triangle is computed and then mirrored, keeping beta symmetric;
                // the entry is nonzero only when the two branches' event spans intersect.
                if(k2<=k1)
                    beta[i][j]=xb[n-k2]-xb[n-k1];
                beta[j][i] = beta[i][j];
            }
        }
        DecimalFormat df = new DecimalFormat ( "###.###" );
        if( debug )
        System.out.println("Tajima's estimate ="+df.format( tajima ) );
        
        double[] aa = new double[ dim ];

        double blue = Blue.estimate( alpha, beta, freq, aa );
        if( debug )
            System.out.println("The estimate before corection ="+df.format( blue ) );
        //------------  Corection for the Up estimate --------------------
        // but BLUE estimate is not affected
        double est = 0.0335*Math.sqrt(n-2)+0.998*Math.sqrt( blue );
        // The result is (0.0335·sqrt(n-2) + 0.998·sqrt(blue))², e.g. n = 7 and blue = 4 give
        // (0.0749 + 1.996)² ≈ 4.29.
        est = est*est;
        
        // aw sums alpha_i·aa_i² and ab is the quadratic form aa·beta·aa with doubled off-diagonal
        // terms.
        double aw = 0.0;
        double ab = 0.0;
        for( int i=0; i<dim; i++ ) {
            double xx = aa[i]*aa[i];
            aw += alpha[i]*xx;
            ab += xx*beta[i][i];
            for( int j=i+1; j<dim; j++ ) {
                xx = 2.0*aa[i]*aa[j];
                ab += xx*beta[i][j];
            }
        }
       double var = aw*est+ab*(est*(est-aw)/(1+ab));
       if( debug )
           System.out.println("UPBLUE estimate of theta  ="+df.format(est) + " Var = "+df.format( var ) );
        return est;
    }

    public static void main(String[] arg) {
        double[][] dis = {
            { 4},
            { 2, 3},
            { 5, 5, 6},
            { 3, 5, 9, 8},
            { 1, 5, 6, 8, 9},
            { 5, 7, 7, 9, 10, 11}
        };
        // Two arguments pick a file and its type, and an unknown type prints nothing; otherwise
        // usage is printed and the built-in six-row matrix, seven samples, is run.
        if( arg.length == 2 ) {
            if( arg[1].equals( "sequence" ) ) {
                Collection seq = Input.sequence( arg[0] );
                System.out.println("size="+ seq.size() );
                System.out.println(" UPBLUE = " + estimate( seq ));
            }
            if( arg[1].equals( "distance" ) ) {
                DistanceReader.DataFormat dd = DistanceReader.distanceMatrix( arg[0], false);
                System.out.println(" UPBLUE = " + estimate( dd.distance ));
            }
            if( arg[1].equals( "distancematrix" ) ) {
                DistanceReader.DataFormat dd = DistanceReader.distanceMatrix( arg[0], true);
                System.out.println(" UPBLUE = " + estimate( dd.distance ));
            }
        } else {
            System.out.println("command:\n java fenlenor.analysis.Upblue  datafile <type>\n where type is either\n     sequence \n     distance\n     distancematrix\nNow running upblue on a simple hypothetic sample" );
             System.out.println(" UPBLUE = " + estimate( dis ));
        }
    }
}
