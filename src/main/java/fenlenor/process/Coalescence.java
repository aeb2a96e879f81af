package fenlenor.process;

import cern.jet.random.engine.MersenneTwister64;

import fenlenor.util.RandomUtil;

import java.util.Arrays;

/**
 * pick <I>numb</I> integers randomly out of 0~(<I>n-1</I>).
 */
public class Coalescence{
	protected MersenneTwister64 random=RandomUtil.getMersenneTwister64();
	/**
	 * One static buffer is shared by all instances and calls. The next pick overwrites the
	 * returned array, which may be longer than numb; only the first numb entries count.
	 */
	static int[] number=new int[6];
	/**
	 * pick <i>numb</i> integers randomly from 0 to (<i>n</i>-1),
	 * and the selected integer set are returned.<br>
	 * The results are returned in a "static int[]."<br>
	 * @param numb	number of integers to be selected
	 * @param n	integers are selected from 0 to (n-1)
	 * @return	selected integer set
	 */
	public int[] pick(int numb,int n){
		return pick(numb,n,random);
	}
	/**
	 * pick <i>numb</i> integers randomly from 0 to (<i>n</i>-1),
	 * and the selected integer set are returned.<br>
	 * The results are returned in a "static int[]."<br>
	 * @param numb	number of integers to be selected
	 * @param n	integers are selected from 0 to (n-1)
	 * @return	selected integer set
	 */
	public int[] pick(int numb,int n,MersenneTwister64 random){
		int loc,posi ,k,j;
		if(numb>number.length) number=new int[numb];

		for(k=0;k<numb;k++){
			// The k-th draw is a rank among the n-k values not yet picked.
			number[k]=(int)(random.nextDouble()*(n-k));
			// With one earlier pick, stepping past it turns the rank into the actual value.
			if(k==1 && number[1]>=number[0])
				number[1]++;
			if(k>1){
				// map the k-th pick onto the remaining unpicked integers
				posi=-1;
				// Finds the value with the drawn rank among unpicked ones. For n=5 with {1,3}
				// already picked, rank 1 maps to 2 (unpicked: 0,2,4).
				for(loc=0;loc<n;loc++){
					for(j=0;j<k;j++)
						if(number[j]==loc) break;
					if(j==k){
						posi++;
						if(posi==number[k]){
							number[k]=loc;
							break;
						}
					}
				}
			}
		}
		// Only the first numb entries are sorted ascending.
		Arrays.sort(number, 0, numb);
		return number;
	}
	
	static int[] two= new int[2];
	/**
	 * pick two numbers (i, j) from 0 to n-1, such that bottom number (i) < upper number (j)
	 * @param n count of elements (must be greater than 1)
	 * @return array containing the two numbers. The upper number is given in number [1]
	 */
	public static int [] pick2(int n, MersenneTwister64 random) {
		two[0] = (int) (random.nextDouble() * n);
		two[1] = (int) (random.nextDouble() * (n - 1));
		// Skipping past two[0] keeps the pair distinct and uniform over the n-1 remaining values.
		two[1] += two[1] >= two[0] ? 1 : 0;
		if (two[0] > two[1]) {
			int i = two[0];
			two[0] = two[1];
			two[1] = i;
		}
		return two;
	}
	
}
