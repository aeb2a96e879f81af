/*
 * Copies a 500-element int array 100000 times with System.arraycopy and 100000 times with clone,
 * printing start and done around each loop.
 */
package fenlenor.example;

public class test{
	public static void main(String[] args){
		int[]size = new int[500];
		int[]nsize = new int[500];
		for (int i=0;i<size.length;i++){
			size[i]=i;
		}
		int numb = 100000;
		System.out.println("start copy ...");
		for (int k=0;k<numb;k++){
			System.arraycopy(size,0,nsize,0,size.length);
		}
		System.out.println("done");
		System.out.println("start clone ...");
		for (int k=0;k<numb;k++){
			int[] ns=size.clone();
		}
		System.out.println("done");

		
	}
}
