package unnamed;

import javax.microedition.lcdui.Font;

/** Measures of the default font, for text laid out on a fixed grid. */
final class FontInfo {

	/**
	 * The width of 'W' is taken as one grid cell.
	 */
	static final int charWidth = Font.getDefaultFont().charWidth('W');
	static final int lineHeight = Font.getDefaultFont().getHeight();
}
