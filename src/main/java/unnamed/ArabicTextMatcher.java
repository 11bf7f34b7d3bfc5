/*
 * Matches user input against Arabic text after folding the text to a reduced alphabet.
 * stripToArabic looks each character up in charTable, which is indexed from code point 1536
 * (U+0600); it keeps the folded letter or a space and drops everything else. matchScore then
 * scores the folded text against the input, by prefix or by substring position, with lower scores
 * better.
 */
package unnamed;

public final class ArabicTextMatcher implements TextMatcher {
    private static int baseCodepoint = 1536;
    private static final char[] charTable;

    private boolean prefixMode = false;  // match only at the start of the text

    // lower is better, 0 for no input, Integer.MAX_VALUE when nothing matches
    public final int matchScore(String resourceText, char[] userInput) {
        // Missing input scores 0, the best score.
        if (userInput == null)
            return 0;

        String text, input;
        // Text with no Arabic letter or space left cannot match.
        if ((text = stripToArabic(resourceText)) == null)
            return Integer.MAX_VALUE;
        // The input is compared as given, with no folding here.
        input = new String(userInput);

        // The prefix score counts the extra characters; for example, 5 folded characters that
        // start with a 2-character input score 3.
        if (prefixMode) {
            if (text.startsWith(input))
                return text.length() - input.length();
            else
                return Integer.MAX_VALUE;
        } else { // substring matching
            int pos;
            if ((pos = text.indexOf(input)) == -1) return Integer.MAX_VALUE;
            // Example: for folded text of 5 characters, an input of 2 found at position 3 after a
            // space and ending the text scores 3 + (5 - 2) = 6. Found at position 1 inside a word
            // with a letter after it, 1 doubles twice to 4, giving 7. At position 0 the doubling
            // leaves 0, so only the length difference counts.
            int score = pos;

            // Penalty when the match starts inside a word
            if (pos > 0 && text.charAt(pos - 1) != ' ')
                score <<= 1; // Double the score

            // Penalty when the match ends inside a word
            if (pos + input.length() < text.length() &&
                text.charAt(pos + input.length()) != ' ')
                score <<= 1;

            return score + (text.length() - input.length());
        }
    }

    public final char[] normalize(String text) {
        String s;
        return (s = stripToArabic(text)) == null ? null : s.toCharArray();
    }

    private static String stripToArabic(String s) {
        // The output can only shrink, so a buffer the length of the input is enough.
        char[] ch = new char[s.length()];
        int count = 0;
        char[] chars = s.toCharArray();

        for (int i = 0 ; i < chars.length; i++) {
            int index; char c;
            if ((c = chars[i]) >= baseCodepoint && (index = c - baseCodepoint) < charTable.length) {
                if (charTable[index] != 0)
                    ch[count++] = charTable[index];
                continue;
            }
            // Outside the table, only the ASCII space survives.
            if (c == ' ') ch[count++] = ' ';
        }

        // Returns null rather than an empty string when nothing was kept.
        return count == 0 ? null : new String(ch, 0, count);
    }

    /**
     * Twenty-nine letters plus a space; PrimaryIndex sizes its node bitmaps from getLetters at one
     * bit per entry, so 30 entries need 4 bytes.
     */
    public static final char[] letters = new char[] { '\u0627', '\u0628', '\u062a', '\u062b', '\u062c', '\u062d', '\u062e', '\u062f', '\u0630', '\u0631', '\u0632', '\u0633', '\u0634', '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063a', '\u0641', '\u0642', '\u0643', '\u0644', '\u0645', '\u0646', '\u0647', '\u0648', '\u064a', '\u0621', ' ' };
    public final char[] getLetters() {
        return letters;
    }

    public ArabicTextMatcher(boolean prefixMode) {
        this.prefixMode = prefixMode;
    }

    public ArabicTextMatcher() {
        // Substring matching is the default.
        this(false);
    }

    static {
        // Entries left at 0 mark characters to drop; the 255 slots cover code points 1536 to 1790.
        charTable = new char[255];
        charTable['\u0621' - baseCodepoint] = '\u0621';
        charTable['\u0626' - baseCodepoint] = '\u0621';
        charTable['\u0624' - baseCodepoint] = '\u0621';
        charTable['\u0627' - baseCodepoint] = '\u0627';
        charTable['\u0622' - baseCodepoint] = '\u0627';
        charTable['\u0623' - baseCodepoint] = '\u0627';
        charTable['\u0625' - baseCodepoint] = '\u0627';
        charTable['\u0628' - baseCodepoint] = '\u0628';
        charTable['\u0629' - baseCodepoint] = '\u0647';
        charTable['\u062a' - baseCodepoint] = '\u062a';
        charTable['\u062b' - baseCodepoint] = '\u062b';
        charTable['\u062c' - baseCodepoint] = '\u062c';
        charTable['\u062d' - baseCodepoint] = '\u062d';
        charTable['\u062e' - baseCodepoint] = '\u062e';
        charTable['\u062f' - baseCodepoint] = '\u062f';
        charTable['\u0630' - baseCodepoint] = '\u0630';
        charTable['\u0631' - baseCodepoint] = '\u0631';
        charTable['\u0632' - baseCodepoint] = '\u0632';
        charTable['\u0633' - baseCodepoint] = '\u0633';
        charTable['\u0634' - baseCodepoint] = '\u0634';
        charTable['\u0635' - baseCodepoint] = '\u0635';
        charTable['\u0636' - baseCodepoint] = '\u0636';
        charTable['\u0637' - baseCodepoint] = '\u0637';
        charTable['\u0638' - baseCodepoint] = '\u0638';
        charTable['\u0639' - baseCodepoint] = '\u0639';
        charTable['\u063a' - baseCodepoint] = '\u063a';
        charTable['\u0641' - baseCodepoint] = '\u0641';
        charTable['\u0642' - baseCodepoint] = '\u0642';
        charTable['\u0643' - baseCodepoint] = '\u0643';
        charTable['\u0644' - baseCodepoint] = '\u0644';
        charTable['\u0645' - baseCodepoint] = '\u0645';
        charTable['\u0646' - baseCodepoint] = '\u0646';
        charTable['\u0647' - baseCodepoint] = '\u0647';
        charTable['\u0648' - baseCodepoint] = '\u0648';
        charTable['\u064a' - baseCodepoint] = '\u064a';
        charTable['\u0649' - baseCodepoint] = '\u064a';
        charTable['\u0620' - baseCodepoint] = ' ';
    }
}
