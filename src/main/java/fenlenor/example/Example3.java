package fenlenor.example;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.process.FenlenorProcess;
import fenlenor.process.SimpleFenlenor;
import fenlenor.tree.Genealogy;
import fenlenor.tree.JTree;

/** An example of simulating a Kingman fenlenor process shown as
	a genealogy in Java2D graph at every iteration move. This class is registered
	as ResultListener for the fenlenor process.

	The Swing graph canvas JTree is updated in resultArrived when
	a new genealogy is generated.
*/
public class Example3 implements ResultListener{
   /**
    * Driven only by listener callbacks; the constructor registers this object and starts the
    * process.
    */
   FenlenorProcess cp;
   JTree dt=new JTree();
   public Example3(){
   	   cp = new SimpleFenlenor();
       cp.addResultListener(this);
       // The window is shown before run so it exists when the first tree arrives.
       dt.display();
       cp.run();
   }

   @Override
   public void resultArrived(ResultEvent event){
   		// The event source is the newly simulated genealogy, cast before it is drawn.
   		Genealogy g = (Genealogy)event.getSource();
		dt.setTree(g);
		// The window paints this genealogy before the process rebuilds its nodes for the next one.
		try{Thread.sleep(1000);}catch(Exception e){}
   }

  public static void main(String[] args){
     new Example3();
  }
}
