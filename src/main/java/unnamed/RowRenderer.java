/*
 * Draws one index entry as a row. The primary key's value goes on the reading-start side, and the
 * secondary key's value goes on the other side. The secondary value shares the first line if it
 * fits beside the primary value, moves whole to a second line if it fits the full width, and
 * otherwise wraps at spaces over as many lines as needed. Text runs right to left when the primary
 * key is named "arabic", and values under such keys are shaped first when PlatformQuirks asks for
 * it. measureRow only estimates height from the combined width.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RowRenderer {
	private Font font;
	private String primaryKey, secondaryKey;

	public int drawRow(IndexEntry page, Graphics buffer, int width) {
		int currentHeight = 0;
		// Only the primary key's name decides the direction; the secondary value is always placed
		// on the opposite side.
		boolean rightToLeft = isArabic(primaryKey);

		buffer.setColor(0xFFFFFF);
		buffer.fillRect(0, 0, width, font.getHeight());
		buffer.setColor(0);

		buffer.setFont(font);

		String primaryString = (String)page.get(primaryKey);

		if (isArabic(primaryKey)
				&& PlatformQuirks.needsArabicShaping) {
			primaryString = TextUtils.shape(primaryString);
		}

		int textWidth = font.stringWidth(primaryString);
		// For left-to-right text this returns the x just after the primary value. For
		// right-to-left text it returns 0, because the free space is on the left.
		int newStartX = drawAligned(buffer, primaryString, 0, width,
			textWidth, 0, rightToLeft);

		int newWidth = width - textWidth;
		String secondaryString = (String)page.get(secondaryKey);

		if (isArabic(secondaryKey)
				&& PlatformQuirks.needsArabicShaping) {
			secondaryString = TextUtils.shape(secondaryString);
		}

		int secondaryTextWidth = font.stringWidth(secondaryString);

		// There are three cases: the secondary value fits beside the primary value, it is wider
		// than the whole row and must wrap, or it goes alone on the next line.
		if (secondaryTextWidth < newWidth) {
			// it fits, place it right after the header!
			drawAligned(buffer, secondaryString, newStartX, newWidth,
					secondaryTextWidth, 0, !rightToLeft);
		} else if (secondaryTextWidth >= width) {
			int startIndex = 0;
			int endIndex = 0;
			int accum = 0;

			while (true) {
				accum = 0;

				// Takes whole space-separated segments while their total stays under newWidth;
				// every segment after the first carries its leading space. A full-width line
				// takes its first segment even when it is wider.
				while (endIndex < secondaryString.length()) {
					int k = secondaryString.indexOf(' ', endIndex + 1);
					if (k == -1) k = secondaryString.length();

					String segment = secondaryString.substring(endIndex, k);
					int segmentWidth = font.stringWidth(segment);

					if (segmentWidth + accum >= newWidth && (accum > 0 || newWidth < width))
						break;
					else accum += segmentWidth;

					endIndex = k;
				}

				// The width is measured over the segments the line took, starting from startIndex.
				int renderedLength = font.substringWidth(secondaryString,
					startIndex, endIndex - startIndex);

				// Each line is pushed against the side away from the primary value, within the
				// free span.
				if (!rightToLeft)
					buffer.drawSubstring(secondaryString, startIndex, endIndex
						- startIndex, newStartX + newWidth - renderedLength,
						currentHeight, 0);
				else buffer.drawSubstring(secondaryString, startIndex, endIndex
					- startIndex, newStartX, currentHeight, 0);

				newStartX += renderedLength;
				// Steps past the space that ended the line; a first line that took nothing leaves
				// its text to the next.
				if (endIndex > startIndex)
					endIndex++;
				startIndex = endIndex;

				// The returned height includes the line just drawn.
				if (endIndex >= secondaryString.length())
					return currentHeight + font.getHeight();
				else currentHeight += font.getHeight();

				// Lines after the first use the full row width.
				newStartX = 0;
				newWidth = width;

				buffer.setColor(255, 255, 255);
				buffer.fillRect(0, currentHeight, width, font.getHeight());
				buffer.setColor(0);
			}
		} else {
			// This moves the secondary value to its own line.
			currentHeight += font.getHeight(); // skip to the next line

			buffer.setColor(255, 255, 255); // clear the line
			buffer.fillRect(0, currentHeight, width, font.getHeight());
			buffer.setColor(0);

			drawAligned(buffer, secondaryString, 0, width,
				secondaryTextWidth, currentHeight, !rightToLeft);
		}

		return currentHeight + font.getHeight();
	}

	public int measureRow(IndexEntry page, int width) {
		// Primary and secondary values are measured end to end, with "xxx" as padding, and the
		// count is rounded up to whole lines. For example, 250 pixels at a width of 100 gives 2 +
		// 1 = 3 lines.
		String all = "" + page.get(primaryKey) + page.get(secondaryKey) + "xxx";
		int rowWidth = font.stringWidth(all);
		int linesRequired = (rowWidth/width)+1;
		return linesRequired*font.getHeight();
	}

	public RowRenderer(Display deviceDisplay, Font font) {
		this.font = font;
	}

	public void setKeys(String primary, String secondary) {
		this.primaryKey = primary;
		this.secondaryKey = secondary;
	}

	/**
	 * In right-to-left mode the text is right-aligned within [startX, startX + width] and startX
	 * is returned. In left-to-right mode it is drawn at startX and the returned x is its right
	 * edge.
	 */
	private static int drawAligned(Graphics buffer, String text,
			int startX, int width, int textWidth, int startY,
			boolean rightToLeft) {
		if (rightToLeft) {
			buffer.drawString(text, startX + width - textWidth, startY, 0);
		} else {
			buffer.drawString(text, startX, startY, 0);
			return startX + textWidth;
		}

		return startX;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
	
	/**
	 * The key name is compared to "arabic" ignoring case.
	 */
	private static boolean isArabic(String lang) {
		return lang.toLowerCase().equals("arabic");
	}
}
