/*
 * Draws one line of text centred on the point returned by the plot's getPosTitle, in its own font
 * and colour. The text, font and colour setters report each change through setOptionChanged.
 * repaint draws nothing until setGraphics has supplied a Graphics2D and the text is non-empty, and
 * it restores the previous graphics font and colour afterwards.
 */
package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

public class JTitle extends ElementInPlot {

  protected Font font;
  protected Color fg;
  protected String text;

  protected JPlot plot;
  protected Graphics2D g2;

  /**
   * Creates an empty title
   *
   * @param plot JPlot
   */
  public JTitle(JPlot plot) {
    this(plot, null);
  }

  /**
   * Creates a title with the given String as its label
   *
   * @param plot JPlot
   * @param str String
   */
  public JTitle(JPlot plot, String str) {
    setPlot(plot);
    text = str;
    font = new Font("Arial", Font.BOLD, 13);
    fg = Color.black;
  }

  protected void repaint() {
    if(text == null || g2 == null || plot == null) {
      return;
    }
    if(text.length() == 0) {
      return;
    }
    Font oldFont = g2.getFont();
    Color oldColor = g2.getColor();
    g2.setFont(font);
    g2.setColor(fg);
    Point pos = plot.getPosTitle();
    FontMetrics metrics = g2.getFontMetrics();
    // Moving left by half the text width and down by half the ascent centres the text; a width of
    // 80 at x 200 starts drawing at 160.
    g2.drawString(text, pos.x - metrics.stringWidth(text)/2,
                  pos.y + metrics.getAscent()/2);
    g2.setFont(oldFont);
    g2.setColor(oldColor);
  }

  public void setPlot(JPlot plot) {
    if(plot == null) {
      throw new IllegalArgumentException();
    }
    this.plot = plot;
  }

  public void setText(String str) {
    text = str;
    setOptionChanged(true);
  }

  protected void setGraphics(Graphics2D g2) {
    this.g2 = g2;
  }

  public void setFont(Font font) {
     this.font = font;
     setOptionChanged(true);
  }

  public void setColor(Color fg) {
     this.fg = fg;
     setOptionChanged(true);
  }
}
