package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.norradex.dictionary.Phone;

/**
 * The result list as the search form holds it. MicroEmulator 2.0.4 never gives a CustomItem focus,
 * so its keys are handed to the list the way a MIDP host hands them to the focused item.
 */
public class DocumentItemTest {
    private static final String[] C_WORDS = { "cake", "camel", "candle", "car", "cat", "chair", "cheese",
            "chicken", "child", "city", "cloud", "coffee", "cold", "color", "country", "cow", "cup" };

    @Test
    public void keysPageDownAndUpAndHashOrStarGoBackToTheField() throws Exception {
        Phone phone = Phone.startOnSearchForm();
        assertEquals("cake", phone.lookUp("c").get(0));
        DocumentItem list = (DocumentItem) ((Form) phone.current()).get(1);
        // every row here takes one line; a page shows this many of them wholly
        int shown = (list.getPreferredHeight() - 1) / ((RowRenderer) phone.field("resultPainter")).getFont().getHeight();

        // the row only partly shown starts the next page, and on the last page 8 moves nothing
        list.keyPressed(Canvas.KEY_NUM8);
        assertEquals(C_WORDS[shown], phone.rows().get(0));
        // a top row taller than the list is the page, and 8 goes on to the next row; the host's
        // own repaint after 8 runs first, so the 1-pixel paint is the last one
        phone.settle();
        list.paint(Phone.recorder(new ArrayList<String>()), list.getPreferredWidth(), 1);
        list.keyPressed(Canvas.KEY_NUM8);
        assertEquals(C_WORDS[shown + 1], phone.rows().get(0));
        list.keyPressed(Canvas.KEY_NUM8);
        assertEquals(C_WORDS[shown + 1], phone.rows().get(0));

        // the top row becomes the last row wholly shown
        list.keyPressed(Canvas.KEY_NUM2);
        assertEquals(C_WORDS[2], phone.rows().get(0));
        list.keyPressed(Canvas.KEY_NUM2);
        assertEquals(C_WORDS[0], phone.rows().get(0));

        final int[] told = { 0 };
        list.setActionListener(() -> told[0]++);
        list.keyPressed(Canvas.KEY_POUND);
        list.keyPressed(Canvas.KEY_STAR);
        assertEquals(2, told[0]);
    }

    @Test
    public void aTranslationWiderThanTheListWrapsAtItsSpaces() throws Exception {
        List<String> rows = Phone.startOnSearchForm().lookUp("dictionary");
        assertEquals("dictionary", rows.get(0));
        assertTrue(rows.size() > 2);
        List<String> words = new ArrayList<String>();
        for (String line : rows.subList(1, rows.size()))
            words.addAll(Arrays.asList(line.trim().split(" ")));
        Collections.sort(words);
        List<String> translation = Arrays.asList("معجم، كتاب يجمع كلمات اللغة ويشرح معانيها مرتبة على حروف الهجاء".split(" "));
        Collections.sort(translation);
        assertEquals(translation, words);

        // a word wider than the room left on a line goes whole to the next line, letters and all
        Font font = Font.getDefaultFont();
        RowRenderer renderer = new RowRenderer(null, font);
        renderer.setKeys("english", "french");
        IndexEntry page = new IndexEntry();
        page.put("english", "dictionary");
        String word = "abcdefghijklmnopqrstuvwxyz";
        page.put("french", word + " " + word + " " + word);
        for (int width : new int[] { font.stringWidth(word) + 5, font.stringWidth(word) / 2 }) {
            List<String> drawn = new ArrayList<String>();
            renderer.drawRow(page, Phone.recorder(drawn), width);
            drawn.removeAll(Collections.singleton(""));
            assertEquals(page.get("french"), String.join(" ", drawn.subList(1, drawn.size())));
        }
    }
}
