/*
 * Measures the speed of a simple process with 100 samples over 500000 simulations, printing
 * cumulative time as it goes.
 */
package fenlenor.example;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.SampleSize;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.SimpleFenlenor;
import fenlenor.util.TaskTimer;

/**
	An example of simulating a simple kingman fenlenor process and illustrating 
	the simulation speed
*/

public class Example0{
	public static void main(String[] args){
		FenlenorProcess cp = new SimpleFenlenor();
		cp.setParameter(new SampleSize(100));
		Parameter[] p = cp.getParameters();
		for (int i=0;i<p.length;i++) System.out.println(p[i]);
		TaskTimer timer = new TaskTimer();
		timer.start();
		for (int k=0;k<500000;k++){
			cp.simulate();
			// k+1 turns the zero-based index into a run count, so lines appear after runs 50000,
			// 100000 and so on up to 500000.
			if ( (k+1)%50000==0) System.out.println( (k+1)+" cumu.time="+timer.time());
		}
		System.out.println(timer.time());
	}
}
