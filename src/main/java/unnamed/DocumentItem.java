/*
 * Shows rows of index entries from an IndexSource as a form item, one page at a time, with pages
 * made only of whole rows. topRow is the first row drawn, and selectedRow is the last row that
 * fitted wholly on the last paint. Paging down starts the next page after selectedRow. Paging up
 * sets selectedRow and a pending flag, so the next paint walks backwards to find a topRow whose
 * page ends there. Traversal moves focus into the item and moves out of it at either end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public final class DocumentItem extends CustomItem {
	private IndexSource source;
	private RowRenderer renderer;

	/**
	 * This is true while focus is inside the item; traverseOut clears it, so the next traverse
	 * counts as entering.
	 */
	private boolean traversed;
	private boolean traversableHorizontally, traversableVertically;
	/**
	 * A value of -1 means the item has not been entered yet, or was left past one of its ends.
	 */
	private int topRow, selectedRow;

	private ResultsListener actionListener;
	private int contentWidth, contentHeight;

	/**
	 * When set, the next paint recomputes topRow backwards from selectedRow instead of drawing
	 * forward from topRow.
	 */
	private boolean selectionPending;

	public DocumentItem(RowRenderer renderer, int width, int height) {
		super("");
		this.renderer = renderer;

		contentWidth = width;
		contentHeight = height;
		// If the platform supports neither traversal direction, traverse declines focus.
		int supportedTraversalModes = super.getInteractionModes();

		traversableHorizontally =
			(supportedTraversalModes & CustomItem.TRAVERSE_HORIZONTAL) != 0;
		traversableVertically =
			(supportedTraversalModes & CustomItem.TRAVERSE_VERTICAL) != 0;
	}

	public final void setSource(IndexSource source) {
		this.source = source;
		// Replacing the source while focused restarts at row 0; otherwise the item waits to be
		// entered.
		topRow = traversed? 0 : -1;
		selectedRow = traversed? 0 : -1;

		super.invalidate();
		super.repaint();
	}

	protected final int getMinContentWidth() {
		return contentWidth;
	}

	protected final int getMinContentHeight() {
		return contentHeight;
	}

	protected final int getPrefContentWidth(int height) {
		return contentWidth;
	}

	protected final int getPrefContentHeight(int width) {
		return contentHeight;
	}

	public final int getMinimumHeight() {
		return contentHeight;
	}

	public final int getMinimumWidth() {
		return contentWidth;
	}

	public final int getPreferredHeight() {
		return contentHeight;
	}

	public final int getPreferredWidth() {
		return contentWidth;
	}

	protected final void sizeChanged(int width, int height) {
		contentWidth = width;
		contentHeight = height;

		super.sizeChanged(width, height);
	}

	protected final void paint(Graphics buffer, int width, int height) {
		if (source == null) {
			buffer.setColor(255, 255, 255);
			buffer.fillRect(0, 0, width, height);
			return;
		}

		try {
			if (selectionPending) {
				int pageHeight = 0;
				int i = selectedRow;

				// This adds measured row heights backwards until the page is full. For example,
				// with 20-pixel rows and a height of 50, it reaches 60 at selectedRow−2, so topRow
				// becomes selectedRow−1. Rows that fail to open are skipped and add no height.
				while (i >= 0 && pageHeight < height) {
					IndexEntry page;
					if ((page = source.openEntry(i)) == null) {
						i--;
						continue;
					}

					pageHeight += renderer.measureRow(page, contentWidth);

					if (pageHeight < height)
						i--;
				}

				// The page starts at 0 when all earlier rows fit.
				topRow = Math.max(i + 1, 0);
			}

			int elementHeight = 0;
			int currentRow = Math.max(topRow, 0);
			int newSelectedRow = currentRow;

			while (elementHeight < height) {
				if (currentRow >= source.getCount())
					break;

				IndexEntry page;
				if ((page = source.openEntry(currentRow)) == null) {
					currentRow++;
					continue;
				}

				// drawRow draws at the current origin, and the translate below moves the origin
				// down, so the rows stack.
				int rowHeight = renderer.drawRow(page, buffer, width);

				// Only a row that fits wholly is selected, so the next page starts at a partly
				// shown row. When none fits, the top row stays selected.
				if ((elementHeight += rowHeight) < height)
					newSelectedRow = currentRow;

				buffer.translate(0, rowHeight);
				currentRow++;
			}

			// After the translates, y=0 is just below the last row, so this clears only the unused
			// space. It draws nothing when the rows overflow the height.
			buffer.setColor(255, 255, 255);
			buffer.fillRect(0, 0, width, height - elementHeight);
			selectedRow = newSelectedRow;
			selectionPending = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final void keyPressed(int key) {
		switch (key) {
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
			if (actionListener != null)
				actionListener.focusSearchField();
			break;
		// Key 2 pages up: the current top row becomes the last row of the new page.
		case Canvas.KEY_NUM2:
			selectedRow = topRow;
			selectionPending = true;
			repaint();
			break;
		// Key 8 pages down from the row after the last complete row. On the last row, topRow stays
		// unchanged.
		case Canvas.KEY_NUM8:
			if (selectedRow < source.getCount() - 1)
				topRow = selectedRow + 1;
			selectionPending = false;
			repaint();
		}
	}

	protected final void keyReleased(int key) {
		super.keyReleased(key);
	}

	protected final void keyRepeated(int key) {
		keyPressed(key);
	}

	protected final boolean traverse(int direction, int viewportWidth,
			int viewportHeight, int[] visibleRect_inout) {
		// The first call after traverseOut is the entry into the item and does not move the page.
		boolean firstElement = !traversed;
		traversed = true;

		if ((!traversableHorizontally && !traversableVertically)
				|| source == null || source.getCount() == 0)
			return false;

		switch (direction) {
		case Canvas.UP:
		case Canvas.LEFT:
			// Entering upward from below starts at the last row, and the pending flag makes the
			// page end there.
			if (firstElement && topRow == -1)
				selectedRow = source.getCount() - 1;
			else if (!firstElement) {
				// Moving up past the first page resets both rows to -1 and returns false, so focus
				// leaves the item.
				if (topRow == 0) {
					selectedRow = topRow = -1;
					return false;
				} else
					selectedRow = topRow;
			}

			selectionPending = true;
			break;
		case Canvas.RIGHT:
		case Canvas.DOWN:
			// Entering downward, or entering for the first time, starts at the top row.
			if (topRow == -1)
				topRow = 0;
			else if (!firstElement) {
				// Moving down past the last row resets both rows and returns false, so focus
				// leaves the item.
				if (selectedRow >= source.getCount() - 1) {
					selectedRow = topRow = -1;
					return false;
				} else
					topRow = selectedRow + 1;
			}

			selectionPending = false;
		}

		// The reported visible rectangle is set to start at y=1, and its height is reduced by one.
		visibleRect_inout[1] = 1;
		visibleRect_inout[3]--;

		repaint();
		return true;
	}

	protected final void traverseOut() {
		traversed = false;
	}

	public final void setActionListener(ResultsListener actionListener) {
		this.actionListener = actionListener;
	}
}
