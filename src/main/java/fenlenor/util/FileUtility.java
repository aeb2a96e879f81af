package fenlenor.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * FileUtility.java
 * Use necessary for file operations
 */

public class FileUtility {
	/** Write a graphics component to a jpeg file */
	public static boolean writeJPEG(JComponent component, String fileName) {
		// The quality value is passed along but not applied.
		return writeJPEG(component, fileName, 1.0f);
	}

	/** Write a graphics component to a jpeg file; the quality is not used */
	public static boolean writeJPEG(JComponent component,
		String fileName, float quality)
	{
 		try (OutputStream out = new FileOutputStream(fileName)) {

		   	int w = component.getWidth();
		   	int h = component.getHeight();

		   	BufferedImage image =
			(BufferedImage)(component.createImage(w, h));
		   	Graphics g = image.getGraphics();
		   	component.paintAll(g);

            ImageIO.write(image, "jpeg", out);
			out.close();
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Shared across calls so the chooser remembers its last directory. Creating a JFrame at class
	 * load needs a non-headless display.
	 */
	static JFrame frame = new JFrame("Input window");
	static JFileChooser panel = new JFileChooser();
	final static JPopupMenu popupMenu = new JPopupMenu();

	/** Get a file name. */
	public static String getFileName(String dir) {
		if(dir != null)
			panel.setCurrentDirectory(new File(dir));
		// Clears any earlier selection before the dialog opens.
		panel.setSelectedFile(new File(""));
		if(panel.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File sf = panel.getSelectedFile();
		return sf.getPath();
	}
}
