/*
 * Draws uniform, normal, exponential, gamma, chi-square, Poisson and binomial variates. Every draw
 * starts from rand_int32, which reads the java.util.Random seeded in the constructor from the
 * current time or from the four seeds. RNOR and REXP rely on ziggurat tables, which zigset must
 * fill before the first draw; the other distributions build on these.
 */
package math;

import java.util.Calendar;
import java.util.Random;

public class RandomUtil {
	// Random seeds 
	protected long z;
	protected long w;
	protected long jsr;
	protected long jcong;

	protected long[] kn = new long[128];
	protected long[] ke = new long[256];
	protected double[] wn = new double[128];
	protected double[] fn = new double[128];
	protected double[] we = new double[256];
	protected double[] fe = new double[256];

	protected static final double PI = 3.1415926535897932384626433832795;
	protected Random random;

	public RandomUtil() {
		init();
		zigset();                    //  set tables for RNOR and REXP
	}

	public RandomUtil(long z_, long w_, long jsr_ , long jcong_) {
		init(z_, w_, jsr_, jcong_);
		zigset();                    //  set tables for RNOR and REXP

		random = new Random(((z_*31 + w_)*31 + jsr_)*31 + jcong_);
	}

	// Seeds everything from the current time
	protected void init() {	
		Calendar calendar = Calendar.getInstance();
		long seed = calendar.getTime().getTime();
		z = seed;
		w = seed;
		jsr = seed;
		jcong = seed;

		random = new Random(seed);
	}
			
	protected void init(long z_, long w_, long jsr_ , long jcong_) { 
		z = z_;
		w = w_;
		jsr = jsr_;
		jcong = jcong_;
	}

	protected long znew() { 
		return (z = 36969*(z&65535)+(z>>16));
	}

	protected long wnew() {
		return (w = 18000*(w&65535)+(w>>16));
	}
	protected long MWC() { 
		return ((znew()<<16)+wnew() );
	}

	// 3-SHIFT-REGISTER GENERATOR OF MARSAGLIA
	protected long SHR3() {
		jsr^=(jsr<<17);
		jsr^=(jsr>>13);
		return (jsr^=(jsr<<5));
	}

	//  CONGRUENTIAL GENERATOR
	protected long CONG() {
		return( jcong=69069*jcong+1234567);
	}

	// Gives random int32
	protected long rand_int32() {
		return random.nextInt();
	}
	
	// random int32 shifted right by one bit
	protected long rand_int31() {
		return (rand_int32() >> 1);
	}

	// random numbers in [0,1]
	protected double rand_closed01() {
		return (rand_int32() & 0xFFFFFFFFL) / (double) 0xFFFFFFFFL;
	}

	// random numbers in (0,1)
	protected double rand_open01() {
		// Adding 0.5 before dividing by 2^32 keeps the result between 0.5/2^32 and
		// (2^32-0.5)/2^32, so the logarithms taken of it never see 0.
		return ((rand_int32() & 0xFFFFFFFFL) + 0.5) / ((double) (0xFFFFFFFFL + 1));
	}

	// random numbers in [0,1)
	protected double rand_halfclosed01() {
		return (rand_int32() & 0xFFFFFFFFL) / ((double) (0xFFFFFFFFL + 1));
	}
	
	// random numbers in (0,1]
	protected double rand_halfopen01() {
		return ((rand_int32() & 0xFFFFFFFFL) + 0.5) / (0xFFFFFFFFL + 0.5);
	}

	/**
	 * Slow path of RNOR. Layer 0 samples the tail beyond r, and other layers test whether a point
	 * in the wedge lies under exp(-x^2/2). On rejection a fresh h and layer are drawn, and the
	 * fast test is tried first.
	 */
	protected double nfix(long h, long i) {
		double r = 3.442620f;     //The start of the right tail
		double x, y;
		int i_int;
		while (true) {
			i_int = (int) i;
			if (i_int != i) {
				System.out.println("Error!");
			}
			x = h*wn[i_int];

			if (i == 0) {
				while (true) {
					// Tail loop: x and y come from logs of uniforms, and the pair is kept when 2y
					// is at least x^2; the sign of h picks the side.
					x = -Math.log(rand_open01()) * 0.2904764;
					y = -Math.log(rand_open01());
					if (!(y+y < x*x)) break;
				}
				return	(h>0) ? r+x : -r-x;
			}
			if ((fn[i_int] + rand_open01() * (fn[i_int-1] - fn[i_int])) < Math.exp(-0.5 * x * x))
				return x;
			h = rand_int32();
			i = (h & 127);
			i_int = (int) i;
			if (Math.abs(h) < kn[i_int]) {
				return h * wn[i_int];
			}
		}
	}

	/**
	 * The low 7 bits pick one of 128 layers, 0..127 even for negative h. When |h| is below kn[i],
	 * the point lies inside the layer and h*wn[i] is returned with no further test.
	 */
	protected double RNOR() { 
		double x;     
		long h = rand_int32();
		long i = h & 127;
		int i_int = (int) i;
		if (i_int != i) {
			System.out.println("Error!");
		}
		x = (Math.abs(h) < kn[i_int]) ? h * wn[i_int] : nfix(h, i);
		return x;
	}

	/**
	 * Same scheme on an unsigned 32-bit value, with 256 layers chosen by its low 8 bits, so the
	 * result is never negative.
	 */
	protected double REXP() {
		long j = rand_int32() & 0xFFFFFFFFL;
		long i = j & 0xFF;
		int i_int = (int) i;
		if (i_int != i) {
			System.out.println("Error!");
		}
		double x = j < ke[i_int] ? j * we[i_int] : efix(j, i);
		return x;
	}
	
	protected double uniform(double x, double y) {
		return x + rand_closed01()*(y - x);
	}

	protected double normal(double mu, double sd) {
		return mu + RNOR() * sd;
	}

	protected double exponential(double lambda) {
		return REXP()/lambda;
	}

	/**
	 * Chi-square with df degrees is gamma with shape df/2 and rate 0.5; for df=4 that is shape 2
	 * with mean 4.
	 */
	protected double chi_square(double df) {
		return gamma(df/2.0f, 0.5f);
	}

	// Gamma-distribution
	// f(x) = \lambda * (\lambda * x)^{\alpha - 1} * e^{-\lambda * x} / \Gamma(\alpha)
	protected double gamma(double r, double lambda) { // r is called alpha, \lambda is the scale parameter shown above
		// Shapes below 1 are raised by one and the draw is scaled by U^(1/r); for r=0.5 it draws
		// with shape 1.5 and multiplies by U^2.
		if (r < 1.0) {
			return gamma(r + 1.0, lambda) * Math.pow(rand_open01(), 1.0 / r);
		}
		
		// Rejection loop on v=(1+c*x)^3 with normal x. The cheap polynomial test accepts most
		// draws and the log test decides the rest. Dividing by lambda makes it a rate.
		double d = r - (1.0/3.0);
		double c = 1.0 / Math.sqrt(9.0 * d);
		double v;
		while (true) {
				double x = RNOR();
				v = 1.0 + c * x;
				if (v <= 0.0) continue;
				v = v * v * v;
				double u = rand_open01();
				if (u < (1.0 - 0.0331 * x * x * x * x)) {
					return d * v / lambda;
				} 
				if (Math.log(u) < ((0.5 * x * x) + (d * (1.0 - v + Math.log(v))))) {
					return d * v / lambda;
				}
		}
	}

	/**
	 * Log of the gamma function by a six-term series whose denominators are x+1 through x+6;
	 * gammalog(1) comes out close to 0.
	 */
	protected double gammalog(final double xx) {
		double[] cof = {76.18009172947146, -86.50532032941678, 24.01409824083091,
		 -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5};
		double y = xx;
		double x = xx;

		double tmp = x + 5.5;
		tmp -= (x + 0.5) * Math.log(tmp);
		double ser = 1.000000000190015;
		for (int j = 0; j <= 5; j++) 
			ser += (cof[j] / ++y);
		return -tmp + Math.log(2.5066282746310007 * ser / x);
	}

	protected double poisson(double xm) {
		double pi = Math.PI;
		double sq = 0.0;
		double alxm = 0.0;
		double g = 0.0;
		double oldm = -1.0;
		double em = 0.0;
		
		// For small means, uniforms are multiplied until the product falls to e^-xm, and the
		// number of factors minus one is the count. Larger means use rejection against a
		// tan-shaped envelope of width sqrt(2xm).
		if (xm < 12.0) {
			double t;
			if (xm != oldm) {
				oldm = xm;
				g = Math.exp(-xm);
			}
			em = -1.0;
			t = 1.0;
			do {
				++em;
				t *= rand_open01();
			} while (t > g);
		} else {
			if (xm != oldm) {
				oldm = xm;
				sq = Math.sqrt(2.0 * xm);
				alxm = Math.log(xm);
				g = xm * alxm - gammalog(xm + 1.0);
			}
			while (true) {
				double y = Math.tan(pi * rand_open01()); //tan
				em = sq * y + xm;
				if (em < 0.0) {
					continue;
				}
				em = Math.floor(em);
				double t = 0.9 * (1.0 + y * y) * Math.exp(em * alxm - gammalog(em + 1.0) - g);
				if (!(rand_open01() > t)) 
					break;
			}
		}
		return em;
	}

	protected double binomial(double ppp, int n) {
		double pp, pc, p, g, pi, bnl, am, en, oldg, sq, y;
		
		bnl = 0.0;
		pi = Math.PI;
		// p is folded to at most 0.5 and the count mirrored at the end: p=0.8, n=10 runs with 0.2
		// and returns 10 minus the draw.
		pp=(ppp <= 0.5 ? ppp : 1.0-ppp);
		p=pp;
		am=n*p;
		
		// Under 25 trials each one is simulated. With a mean below 1, a Poisson count capped at n
		// stands in; otherwise a tan-envelope rejection is used.
		if (n < 25){
			for (int j=0; j<n; j++){
				if (rand_closed01() < p) bnl += 1.0;
			}
		} else if (am < 1.0) { 
			g=Math.exp(-am);
			double t=1.0;
			int j;
			for (j=0; j<=n; j++) {
				t *= rand_closed01();
				if (t < g) break;
			}
			bnl=(j <= n ? j : n);
		} else {
			en=n;
			oldg=gammalog(en+1.0);
			pc=1.0-p;
			sq=Math.sqrt(2.0*am*pc);
			while (true) {
				double angle=pi*rand_halfclosed01();
				y=Math.tan(angle);
				double em=sq*y+am;
				if (em<0.0 || em>=(en+1.0)) continue;
				em=Math.floor(em);
				double t=1.2*sq*(1.0+y*y)*Math.exp(oldg-gammalog(em+1.0)-gammalog(en-em+1.0)+em*Math.log(p)+(en-em)*Math.log(pc));
				if (!(rand_closed01() > t)) {
					bnl=em;
					break;
				}
			}
		}
		if (p != ppp) bnl=n-bnl;
		
		return(bnl);
	}

	protected double efix(long j, long i) {
		double x;
		int i_int;
		while (true) {
			if(0 == i) return 7.69711-Math.log( rand_open01() );
			i_int = (int) i;
			if (i_int != i) {
				System.out.println("Error!");
			}
			x = j * we[i_int];
			if(fe[i_int]+rand_open01()*(fe[i_int-1]-fe[i_int]) < Math.exp(-x)) return x;

			j = rand_int32() & 0xFFFFFFFFL;
			i = (j & 0xFF);
			i_int = (int) i;
			if (j < ke[i_int]) {
				return j * we[i_int];
			}
		}
	}

	/**
	 * Builds the layers from the outermost boundary inward, solving each new boundary so that the
	 * old boundary times the rise in f equals vn (ve for REXP). kn and ke hold adjacent-boundary
	 * ratios scaled to 2^31 or 2^32, matching RNOR's signed and REXP's unsigned input. wn and we
	 * map an integer back to x.
	 */
	protected void zigset() {
		double m1 = 2147483648.0;
		double m2 = 4294967296.0;
		double vn = 0.00991256303526217;      //RNOR Parameters
		double ve = 0.003949659822581572;     //REXP Parameters
		double dn = 3.442619855899;
		double tn = dn, te = 7.697117470131487;      //REXP Parameters
		double de = 7.697117470131487;

		//Set up tables for RNOR
		double q = vn/Math.exp(-0.5*dn*dn);
		kn[0] = (long)((dn/q)*m1);
		kn[1] = 0;
		wn[0] = q/m1;
		wn[127] = dn/m1;
		fn[0] = 1;
		fn[127] = Math.exp(-0.5*dn*dn);
		for (int i=126; i>=1; i--) {
			dn = Math.sqrt(-2*Math.log(vn/dn + Math.exp(-0.5*dn*dn)));
			kn[i+1] = (long)((dn/tn)*m1);
			tn = dn;
			fn[i] = Math.exp(-0.5*dn*dn);
			wn[i] = dn/m1;
		}
		//Set up tables for REXP
		q = ve/Math.exp(-de);
		ke[0] = (long)((de/q)*m2);
		ke[1] = 0;
		we[0] = q/m2;
		we[255] = de/m2;
		fe[0] = 1.;
		fe[255] = Math.exp(-de);
		for (int i=254; i>=1;i--) {
			de = -Math.log(ve/de + Math.exp(-de));
			ke[i+1]= (long)((de/te)*m2);
			te = de;
			fe[i] = Math.exp(-de);
			we[i] = de/m2;
		}
	}
}
