/*
 * Draws an on-screen Arabic keyboard on a canvas and edits the public text string from key
 * presses. On its first paint it builds a 5×7 key grid, picks a font small enough for seven cells
 * to fit the width, and renders all keys once into an offscreen image. Later paints copy that
 * image, draw the cursor cell and redraw the text box above it. keyPressed moves the cursor with
 * wraparound, or appends to or deletes from text, and repaints only the cells or strip that
 * changed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArabicKeyboard extends Canvas {
	/**
	 * Only whole characters are appended to this string or removed from its end; it starts empty.
	 */
	public String text = "";

	private int textRightX, textY;
	private int originX, originY;
	private int rows = 5, columns = 7;
	/**
	 * The cursor starts at row 0, column 6, which holds the first letter because rows are laid out
	 * right to left.
	 */
	private int cursorRow = 0, cursorColumn = columns - 1;
	private char[][] keyGrid;

	private Image keyImage;
	private Font keyFont;
	private int cellWidth, cellHeight;

	protected final void paint(Graphics buffer) {
		// keyFont doubles as the "already laid out" flag, so this grid, font and image setup runs
		// only on the first paint.
		if (keyFont == null) {
			int canvasWidth = buffer.getClipWidth();
			keyGrid = new char[rows][];

			// The first four rows take 28 consecutive letters, reversed within each row. For
			// example, row 0 puts letters[0] in column 6 and letters[6] in column 0.
			for (int i = 0; i < rows - 1; i++) {
				keyGrid[i] = new char[columns];

				for (int j = 0; j < columns; j++)
					keyGrid[i][j] = ArabicTextMatcher.letters[i*columns
						+ (columns - j - 1)];
			}

			// The last row holds five extra letters in columns 2–6. Columns 0 and 1 stay 0, which
			// marks them as the delete and space keys in both drawing and FIRE handling.
			keyGrid[rows - 1] = new char[columns];

			keyGrid[rows - 1][columns - 1] = 'ء';
			keyGrid[rows - 1][columns - 2] = 'ؤ';
			keyGrid[rows - 1][columns - 3] = 'ئ';
			keyGrid[rows - 1][columns - 4] = 'ى';
			keyGrid[rows - 1][columns - 5] = 'ة';

			keyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_LARGE);

			boolean fit = false;
			cellWidth = 0;

			// Cell width is the widest letter in the current font. While seven cells overflow the
			// width, the font steps down: bold to plain, then proportional to monospace to system
			// face, then large to medium to small. After system plain small it stops and uses that
			// font. Once a font fits, cells are widened to canvasWidth / 7.
			do {
				cellWidth = 0;

				for (int i = 0; i < ArabicTextMatcher.letters.length; i++) {
					int letterWidth =
						keyFont.charWidth(ArabicTextMatcher.letters[i]);
					if (letterWidth > cellWidth) cellWidth = letterWidth;
				}

				cellHeight = keyFont.getHeight();

				// For example, a 16-pixel-wide letter on a 100-pixel canvas gives 112 > 100, so a
				// smaller font is tried.
				if (cellWidth*columns > canvasWidth) {
					fit = false;
					int face = keyFont.getFace();
					int style = keyFont.getStyle();
					int size = keyFont.getSize();

					if (style == Font.STYLE_BOLD) {
						style = Font.STYLE_PLAIN;
					} else if (face == Font.FACE_PROPORTIONAL) {
						face = Font.FACE_MONOSPACE;
						style = Font.STYLE_BOLD;
					} else if (face == Font.FACE_MONOSPACE) {
						face = Font.FACE_SYSTEM;
						style = Font.STYLE_BOLD;
					} else if (size == Font.SIZE_LARGE) {
						size = Font.SIZE_MEDIUM;
						face = Font.FACE_PROPORTIONAL;
						style = Font.STYLE_BOLD;
					} else if (size == Font.SIZE_MEDIUM) {
						size = Font.SIZE_SMALL;
						face = Font.FACE_PROPORTIONAL;
						style = Font.STYLE_BOLD;
					} else {
						fit = true;
						cellWidth = canvasWidth / columns;
					}

					keyFont = Font.getFont(face, style, size);
				} else {
					fit = true;
					cellWidth = canvasWidth / columns;
				}
			} while (!fit);

			// The key image is exactly the grid size, so originX and originY alone decide where it
			// lands on screen.
			keyImage = Image.createImage(cellWidth * columns,
				cellHeight * rows);
			Graphics keyBuffer = keyImage.getGraphics();
			keyBuffer.setFont(keyFont);

			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					char keyChar = keyGrid[i][j];

					if (keyChar == 0) continue;

					// These two letters are drawn followed by a tatweel (U+0640), and the pair is
					// centred as one string.
					if (keyChar == 'ه' || keyChar == 'ئ') {
						String keyString = keyChar + "\u0640";
						int padding = (cellWidth - keyFont.stringWidth(keyString))
								>> 1;
						keyBuffer.drawString(keyString,
							j * cellWidth + padding, i * cellHeight, 0);
					} else if (keyChar == 'ة') {
						// This letter is drawn with the tatweel before it instead of after.
						String keyString = "\u0640" + keyChar;
						int padding = (cellWidth - keyFont.stringWidth(keyString))
							>> 1;
						keyBuffer.drawString(keyString,
							j * cellWidth + padding, i * cellHeight, 0);
					} else {
						// Shifting right by one halves the spare width, which centres the glyph in
						// its cell.
						int padding = (cellWidth - keyFont.charWidth(keyChar))
								>> 1;
						keyBuffer.drawChar(keyChar, j * cellWidth + padding,
							i * cellHeight, 0);
					}
				}
			}

			// The delete and space labels use a monospace face with the key font's style and size,
			// so the dash widths used below are equal.
			Font arrowFont = Font.getFont(Font.FACE_MONOSPACE,
				keyFont.getStyle(), keyFont.getSize());
			keyBuffer.setFont(arrowFont);

			// The delete key is column 0. Its label is centred as if it were "-->".
			int deleteKeyX = 0 * cellWidth;
			int labelX = deleteKeyX
					+ (cellWidth - arrowFont.stringWidth("-->")) / 2;
			int labelY = (rows - 1) * cellHeight
					+ (cellHeight - arrowFont.getHeight()) / 2;

			// The three dashes are spaced half a dash apart so they overlap into one line, and the
			// '>' is drawn on the last dash to form an arrow tip.
			keyBuffer.drawChar('-', labelX, labelY, 0);
			labelX += arrowFont.charWidth('-') / 2;
			keyBuffer.drawChar('-', labelX, labelY, 0);
			labelX += arrowFont.charWidth('-') / 2;
			keyBuffer.drawChar('-', labelX, labelY, 0);
			keyBuffer.drawChar('>', labelX, labelY, 0);

			// The space key in column 1 is drawn as a bracket as wide as "__". Its base sits two
			// thirds down the cell and its uprights are a third of a cell tall.
			String spaceLabel = "__";
			labelX = 1
					* cellWidth
					+ (cellWidth - arrowFont.stringWidth(spaceLabel)) / 2;
			labelY = (rows - 1) * cellHeight + (cellHeight << 1) / 3;

			keyBuffer.drawLine(labelX, labelY, labelX
				+ arrowFont.stringWidth(spaceLabel), labelY);
			keyBuffer.drawLine(labelX, labelY, labelX, labelY
				- cellHeight / 3);
			keyBuffer.drawLine(labelX
				+ arrowFont.stringWidth(spaceLabel), labelY, labelX
				+ arrowFont.stringWidth(spaceLabel), labelY
				- cellHeight / 3);

			// The grid is centred horizontally and placed against the bottom edge of the canvas.
			originX = (super.getWidth() - columns * cellWidth) >> 1;
			originY = super.getHeight() - rows * cellHeight;

			// The text box starts half a cell height below the top and is inset half a cell height
			// from each side.
			textRightX = super.getWidth() - cellHeight / 2;
			textY = cellHeight / 2;

			// The whole clip is cleared once, here; later paints only overwrite the grid and the
			// text strip.
			buffer.setColor(255, 255, 255);
			buffer.fillRect(buffer.getClipX(), buffer.getClipY(),
				buffer.getClipWidth(), buffer.getClipHeight());
		}

		buffer.setFont(keyFont);
		buffer.setColor(0);
		buffer.drawImage(keyImage, originX, originY, 0);

		// setColor(255) is blue, so the cursor is a blue rounded box around the selected cell.
		buffer.setColor(255);
		buffer.drawRoundRect(originX + cursorColumn * cellWidth, originY
			+ cursorRow * cellHeight, cellWidth - 1, cellHeight - 1,
			cellHeight / 2, cellHeight / 2);

		buffer.setColor(255, 255, 255);
		buffer.fillRect(0, textY, super.getWidth(), cellHeight);

		buffer.setColor(0);
		buffer.drawRoundRect(cellHeight / 2, textY, super.getWidth()
			- cellHeight, cellHeight, cellHeight / 2, cellHeight / 2);
		// Text is right-aligned for Arabic, so its right edge sits a full cell height in from the
		// canvas edge, inside the box border.
		buffer.drawString(text, textRightX - keyFont.stringWidth(text)
			- cellHeight / 2, textY, 0);
	}

	/**
	 * Game actions and the raw key codes for star, pound and 0 are checked by two separate
	 * switches, so the key code is tested after any game action has been handled.
	 */
	protected final void keyPressed(int keyCode) {
		int gameAction = super.getGameAction(keyCode);
		boolean moved = false;
		int oldCursorRow = cursorRow;
		int oldCursorColumn = cursorColumn;

		switch (gameAction) {
		case Canvas.RIGHT:
			cursorColumn++;
			moved = true;
			break;
		case Canvas.DOWN:
			cursorRow++;
			moved = true;
			break;
		case Canvas.UP:
			// UP adds rows−1 and LEFT adds columns−1 instead of subtracting one, so the modulo
			// below wraps without going negative. For example, row 0 + 4 = 4 % 5 gives the bottom
			// row.
			cursorRow += rows - 1;
			moved = true;
			break;
		case Canvas.LEFT:
			cursorColumn += columns - 1;
			moved = true;
			break;
		case Canvas.FIRE:
			// A zero key can only be column 0 or 1 of the last row: column 0 deletes the last
			// character if there is one, and column 1 appends a space.
			char selectedKey = keyGrid[cursorRow][cursorColumn];

			if (selectedKey != 0) text += selectedKey;
			else if (cursorColumn == 0 && text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			} else if (cursorColumn == 1) text += ' ';

			super.repaint(0, textY, super.getWidth(), cellHeight);
			break;
		}

		switch (keyCode) {
			case Canvas.KEY_STAR:
			case Canvas.KEY_POUND:
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
					super.repaint(0, textY, super.getWidth(), cellHeight);
				}
				break;
			case Canvas.KEY_NUM0:
				text += ' ';
				super.repaint(0, textY, super.getWidth(), cellHeight);
		}

		// Wrapping happens after both switches, so a move past the edge, such as column 7, lands
		// on column 0 before the repaint.
		cursorRow %= rows;
		cursorColumn %= columns;

		// Only the old and new cursor cells are repainted; paint redraws the grid image under
		// them, which erases the old cursor.
		if (moved) {
			super.repaint(originX + oldCursorColumn * cellWidth, originY
				+ oldCursorRow * cellHeight, cellWidth, cellHeight);
			super.repaint(originX + cursorColumn * cellWidth, originY
				+ cursorRow * cellHeight, cellWidth, cellHeight);
		}
	}

	/**
	 * A held key repeats the same action as a single press.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
}
