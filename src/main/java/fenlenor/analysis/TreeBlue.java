package fenlenor.analysis;

import fenlenor.dna.MutationFrequency;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.Matrix;

import java.util.List;

/**
 * BLUE estimate of the mutation parameter theta computed on the nodes of a genealogy.
 */
public class TreeBlue extends AbstractSummaryStatistic {

    @Override
    public String name() {
        return "TreeBlue";
    }

    @Override
    public double getValue(Genealogy tree) {
        return estimate(tree);
    }

    @Override
    public double getValue(MutationFrequency mut) {
        // Frequency data is not used by this statistic; this input always yields 0.0.
        return 0.0;
    }

    /**
     * This flag is static, so changing it affects every later call in the process.
     */
    static boolean useMutation = true;
    
    public static void useMutation(boolean ok){
        useMutation = ok;
    }
    /**
     * BLUE for the fenlenor model. Uses the number of mutations on each
     * branch, or the branch length when useMutation is false.
     **/
    public static double estimate( Genealogy g ) {
        g.leafSize();
        List nodes = g.getAllNodes();
        Node[] tree = (Node[]) nodes.toArray( new Node[ nodes.size() ] );
        int dim = tree.length - 1;  // dim(beta) = dim(alpha) = dim(freq); the root is skipped

        int n = g.getSummary().size();
        double[] xa = new double[ n + 1 ];
        double[] xb = new double[ n + 1 ];
        // xa and xb are running sums of 1/(i(i-1)) and of its square, so a span between two event
        // numbers is a difference of two entries; e.g. xa[2]=0.5, xa[3]=0.5+1/6≈0.667,
        // xb[3]=0.25+1/36.
        for ( int i = 2; i <= n; i++ ) {
            double y = 1.0 / (i * (i - 1));
            xa[ i ] = xa[ i - 1 ] + y;
            xb[ i ] = xb[ i - 1 ] + y * y;
        }
        double[] alpha = new double[ dim ];
        double[] freq = new double[ alpha.length ];
        double[][] beta = Matrix.newMatrix( alpha.length, alpha.length );
        for ( int i = 0; i < alpha.length; i++ ) {
            // Entry i describes node tree[i+1]; alpha is the xa difference between that node's
            // event and its parent's event.
            int j;
            // rearrange alpha according to the time frame
            alpha[ i ] = xa[ n - tree[ i + 1 ].getEventNumber() ]
                    - xa[ n - tree[ i + 1 ].getParent().getEventNumber() ];
            if( useMutation )
                freq[ i ] = tree[ i + 1 ].getBranch().getMutation();
            else
                freq[ i ] = tree[ i + 1 ].getBranch().getLength();

            for ( j = 0; j <= i; j++ ) {
                beta[ i ][ j ] = 0.0;
                int k1 = Math.min( tree[ i + 1 ].getParent().getEventNumber(), tree[ j + 1 ].getParent().getEventNumber() );
                int k2 = Math.max( tree[ i + 1 ].getEventNumber(), tree[ j + 1 ].getEventNumber() );
                // Two branches share fenlenor time only when their event intervals overlap, i.e.
                // the later lower end k2 is not above the earlier upper end k1; beta then holds
                // the xb difference over that shared span, otherwise the entry stays zero.
                if ( k2 <= k1 ) {
                    beta[ i ][ j ] = xb[ n - k2 ] - xb[ n - k1 ];
                }
                // Only the lower triangle is computed; mirroring keeps beta symmetric.
                beta[ j ][ i ] = beta[ i ][ j ];
            }
        }
        double[] aa = new double[ dim ];
        // aa is read after this call, so Blue.estimate must fill it.
        double blue = Blue.estimate( alpha, beta, freq, aa );
        // variance of the estimate
        double aw = 0.0;
        double ab = 0.0;
        for ( int i = 0; i < dim; i++ ) {
            double xx = aa[ i ] * aa[ i ];
            aw += alpha[ i ] * xx;
            ab += xx * beta[ i ][ i ];
            for ( int j = i + 1; j < dim; j++ ) {
                xx = 2.0 * aa[ i ] * aa[ j ];
                ab += xx * beta[ i ][ j ];
            }
        }
        return blue;
    }

    public static void main( String[] arg ) {
        double[][] dis = {
            { 4},
            { 2, 3},
            { 5, 5, 6},
            { 3, 5, 9, 8},
            { 1, 5, 6, 8, 9},
            { 5, 7, 7, 9, 10, 11}
        };
        // the UPGMA tree carries branch lengths, not mutation counts
        useMutation( false );
        System.out.println(" TreeBlue = " + estimate( Upgma.tree( dis ) ));
    }
}
