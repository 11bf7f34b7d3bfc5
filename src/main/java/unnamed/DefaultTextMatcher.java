package unnamed;

/**
 * Matches English text: folds it to lower case letters a to z and the space.
 */
public final class DefaultTextMatcher implements TextMatcher {
    /**
     * 27 entries give (27 + 7) / 8 = 4 bitmap bytes in PrimaryIndex.
     */
    private static final char[] letters = "abcdefghijklmnopqrstuvwxyz ".toCharArray();

    /**
     * Keeps letters, lower cased, and spaces; everything else is dropped. Returns null when
     * nothing is kept.
     */
    public final char[] normalize(String text) {
        char[] chars = text.toLowerCase().toCharArray();
        char[] ch = new char[chars.length];
        int count = 0;

        for (int i = 0; i < chars.length; i++) {
            char c;
            if (((c = chars[i]) >= 'a' && c <= 'z') || c == ' ')
                ch[count++] = c;
        }

        return count == 0 ? null : new String(ch, 0, count).toCharArray();
    }

    public final char[] getLetters() {
        return letters;
    }
}
