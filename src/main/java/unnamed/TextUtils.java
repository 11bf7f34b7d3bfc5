package unnamed;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

/**
 * Text helpers for drawing.
 */
public final class TextUtils {
    private static final ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);

    /**
     * Joins Arabic letters into their presentation forms and puts them in display order, left to
     * right, for platforms that draw text as it comes.
     */
    public static String shape(String text) {
        try {
            Bidi bidi = new Bidi();
            bidi.setPara(shaping.shape(text), Bidi.RTL, null);
            return bidi.writeReordered(Bidi.DO_MIRRORING);
        } catch (ArabicShapingException e) {
            return text;
        }
    }
}
