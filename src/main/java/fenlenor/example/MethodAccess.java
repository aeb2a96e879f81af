/*
 * Exercises call overhead through a four-deep chain of zero-returning methods and an empty method,
 * ten million calls each. It also clears one large BitSet or 500 small ones 100000 times. Only
 * "Done" is printed, so timing must be measured from outside.
 */
package fenlenor.example;

import java.util.BitSet;

public class MethodAccess{

	BitSet longbit;
	BitSet [] bits = new BitSet[500];

	public MethodAccess(){
		longbit = new BitSet(100000);
		for (int k=0;k<500;k++) bits[k] = new BitSet(200);
	}

	public void nothing(){

	}

	public int zero1(){
		return 0;
	}
	public int zero2(){
		return zero1();
	}
	public int zero3(){
		return zero2();
	}
	public int zero4(){
		return zero3();
	}

	public void clearlong(){
		for (int k=0;k<100000;k++) longbit.clear();
	}

	public void clearshort(){
		for (int i=0;i<100000;i++){
			// k-- > 0 visits indices 499 down to 0.
			for (int k=bits.length;k-->0;){
				bits[k].clear();
			}
		}
	}

	public static void main(String[] args){
		int m = 10000000;
		MethodAccess a = new MethodAccess();
		for (int k=m;k>0;k--){
			a.zero4();
			a.nothing();
		}
		a.clearshort();
		a.clearlong();
		System.out.println("Done");
	}
}
