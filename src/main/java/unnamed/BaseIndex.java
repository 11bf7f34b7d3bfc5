/*
 * Walks a letter trie stored in a file, reusing the node path from the previous query so that
 * typing one more letter reads only one new node. lookup keeps the common prefix of the old and
 * new query, pops the nodes beyond it from stack, then descends one node per new character. It
 * finds each child's file position by counting the set bits below that letter in the parent's
 * bitmap. Subclasses supply the node format in readNode, the root handling in reset, and how
 * results are wrapped.
 */
package unnamed;

import java.util.Stack;

public abstract class BaseIndex {
	protected ChunkedDataInput reader;
	protected TextMatcher matcher;
	protected Stack stack;
	protected String path;
	/**
	 * These are the result offsets of the node reached by the last query, or null when that path
	 * left the trie.
	 */
	private long[] offsets;
	/**
	 * This holds the offsets of the deepest node on the current path that had offsets, even when
	 * the exact query found nothing.
	 */
	protected long[] lastFound;
	protected int entrySize;

	public final long[] lookup(String text) {
		char[] chars;

		// A query the matcher cannot convert clears the state and finds nothing.
		if ((chars = matcher.normalize(text)) == null) {
			reset();
			return null;
		}

		// path mirrors the characters of the nodes on stack above the root. For example, old "abc"
		// and new "abd" share 2 characters, so one node is popped and 'd' is pushed.
		char[] oldPathChars = path.toCharArray();

		int commonPrefixLength;

		for (commonPrefixLength = 0; commonPrefixLength < chars.length
				&& commonPrefixLength < oldPathChars.length; ++commonPrefixLength)
			if (chars[commonPrefixLength] != oldPathChars[commonPrefixLength])
				break;

		int incompatibleCount = oldPathChars.length - commonPrefixLength;

		// Popping stops at the root (stack size 1), so a completely new query keeps the root to
		// descend from.
		while (incompatibleCount-- > 0) {
			if (stack.size() > 1)
				stack.pop();
			if (path.length() > 0)
				path = path.substring(0, path.length() - 1);

			offsets = ((IndexNode)stack.peek()).offsets;

			if (offsets != null)
				lastFound = offsets;
		}

		for (int i = commonPrefixLength; i < chars.length; i++) {
			char current = chars[i];
			IndexNode parent = (IndexNode)stack.peek();
			IndexNode newNode = new IndexNode();

			stack.push(newNode);
			path += current;

			// A baseOffset of 0 means the parent has no children. The new node keeps its default
			// baseOffset of 0, so every later character in the query also finds nothing.
			if (parent.baseOffset == 0) {
				newNode.offsets = null;
				offsets = newNode.offsets;
			} else {
				// venture to the next nodes
				int index;
				// index is the letter's position in the matcher's alphabet, which is also its bit
				// number in the child bitmap.
				for (index = 0; index < matcher.getLetters().length
						&& matcher.getLetters()[index] != current; index++)
					;

				// Each bitmap entry holds 8 letters. For example, letter 10 is byte 1, bit 2.
				int activeByte = index >> 3;
				int activeShift = index & 0x7;
				// clear-out prefix bits from bitflag mask
				if (((parent.bitmap[activeByte] >> activeShift) & 0x1) == 0x1) {
					// The mask keeps only the bits below this letter. The loop then counts them
					// and every set bit in earlier bytes, which gives the number of children
					// stored before this one.
					int mask = parent.bitmap[activeByte] & (0xFF >> (8 - activeShift));

					// use mask to calculate where to jump to
					int baseCount = 0;
					boolean continueCounting = true;

					while (continueCounting) {
						if (mask == 0) {
							if (--activeByte >= 0)
								mask = parent.bitmap[activeByte];
							else continueCounting = false;
						} else {
							if ((mask & 0x1) == 0x1)
								baseCount++;
							mask >>= 1;
						}
					}

					// Children are stored back to back, entrySize bytes each. For example, a rank
					// of 3 with 20-byte entries reads at baseOffset + 60.
					long nodeOffset = parent.baseOffset + baseCount*entrySize;

					reader.seek(nodeOffset);
					readNode(newNode);

					if (newNode.offsets != null)
						lastFound = newNode.offsets;

					offsets = newNode.offsets;
				} else offsets = null;
			}
		}

		// The result is null when the query is empty beyond the root node, or when any character
		// has no child.
		return offsets;
	}

	protected abstract IndexView search(String query);

	protected abstract void readNode(IndexNode node);

	public abstract void reset();

	public abstract IndexView current();
}
