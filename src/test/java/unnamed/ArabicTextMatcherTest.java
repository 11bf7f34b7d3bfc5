/*
 * Checks ArabicTextMatcher's folding of letter variants and its match scores in the default
 * substring mode and in prefix mode. Integer.MAX_VALUE stands for no match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ArabicTextMatcherTest {
    private final ArabicTextMatcher substring = new ArabicTextMatcher();

    private String normalize(String text) {
        char[] letters = substring.normalize(text);
        return letters == null ? null : new String(letters);
    }

    @Test
    public void foldsLetterVariantsTogetherAndDropsWhatIsNotArabic() {
        assertEquals("ا ا ا", normalize("أ إ آ"));
        assertEquals("مدرسه علي ءء", normalize("مدرسة على ئؤ"));
        assertEquals(" كتاب ", normalize("book كتاب 42"));
        assertNull(normalize("book"));
    }

    @Test
    public void substringScoresDoubleForEachEndInsideAWord() {
        // found at 4 inside a word: 4 doubled twice, plus the 7 letters left over
        assertEquals(23, substring.matchScore("ابتثجحخدذر", "جحخ".toCharArray()));
        // Found at 0, with a space after it, so nothing is doubled and the score is the 7 letters
        // left over.
        assertEquals(7, substring.matchScore("كتب مدرسته", "كتب".toCharArray()));
        assertEquals(Integer.MAX_VALUE, substring.matchScore("كتب مدرسته", "قلم".toCharArray()));
        assertEquals(Integer.MAX_VALUE, substring.matchScore("book", "كتب".toCharArray()));
        assertEquals(0, substring.matchScore("كتب", null));
    }

    @Test
    public void prefixModeMatchesOnlyAtTheStart() {
        ArabicTextMatcher prefix = new ArabicTextMatcher(true);
        assertEquals(2, prefix.matchScore("مدرسة", "مدر".toCharArray()));
        assertEquals(Integer.MAX_VALUE, prefix.matchScore("مدرسة", "درس".toCharArray()));
        // Found at 1 with letters on both sides: 1 doubled twice is 4, plus the 2 letters left
        // over, gives 6.
        assertEquals(6, substring.matchScore("مدرسة", "درس".toCharArray()));
    }
}
