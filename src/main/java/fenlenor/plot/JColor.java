package fenlenor.plot;

import java.awt.Color;

/**
 *  The default colours given to the data sets of a plot, in order.
 */
public class JColor {
    private static final Color[] colors = {
        Color.blue, Color.red, new Color(0, 150, 0), Color.magenta,
        Color.orange, new Color(0, 160, 160), Color.darkGray,
        new Color(128, 0, 128), new Color(160, 82, 45)};
/**
 *  Returns the default colour of the given index.
 *
 * @param  index  the index, from 0 to 8.
 * @return        the colour.
 */
    public static Color getColor(int index) {
        return colors[index];
    }
}
