/*
 * Swing panel holding one line plot that is redrawn each time a property change delivers a new
 * density; frame() shows it in its own window.
 */
package fenlenor.analysis;

import fenlenor.plot.JLine2D;
import fenlenor.plot.JPlot;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** 
 * plots distribution of statistics
 *  @see fenlenor.plot.JPlot
 * */
public class JDistribution extends JPanel implements PropertyChangeListener {
	JPlot plot = new JPlot();

	public JPlot getPlot() {
		return plot;
	}
	public JDistribution() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		((JLine2D)plot.getShape()).setMarksOn(false);
		plot.setPreferredSize(new Dimension(500, 400));
		add(plot);
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		// The event's new value must be a two-row double array, with x values in row 0 and y
		// values in row 1.
		double[][] density = (double[][]) e.getNewValue();
		// The first event adds a series; later events overwrite series 0, so only one curve is
		// ever shown.
		if (plot.getData().getSize() == 0) plot.addData(density[0], density[1]); 
		else plot.setData(0, density[0], density[1]);
		repaint();
	}
	public void frame() {
		JFrame frame = new JFrame();
		frame.getContentPane().add(this);
		frame.validate();
		frame.pack();
		frame.show();
		frame.addWindowListener(new WindowAdapter() {
			// Closing the window ends the whole JVM, not just this frame.
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			} });
	}
}
