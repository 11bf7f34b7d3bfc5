/*
 * Drives the word finder the way a user would, through Phone in a headless MicroEmulator: each
 * test starts the MIDlet afresh, picks commands by their labels, sets the search field and reads
 * back the texts the result list paints. It reaches private Dictionary fields (worker, index,
 * lastQuery, resultPainter) by reflection to see state the screen does not show.
 * ResourceLoader.loader is a shared static, so a test that swaps it must put the shipped loader
 * back. Timing checks use wall-clock milliseconds around the one-second auto-search delay.
 */
package com.norradex.dictionary;

import static com.norradex.dictionary.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.ResourceLoader;
import unnamed.RowRenderer;

/**
 * The word finder's jobs, each run as a user runs it in MicroEmulator.
 */
public class DictionaryTest {

    /**
     * The splash Form holds two ImageItems: the first carries the title in its label after a
     * newline, and both must have an image.
     */
    private static void assertSplash(Phone phone) throws Exception {
        ImageItem title = (ImageItem) ((Form) phone.current()).get(0);
        assertEquals("\nWord Finder", title.getLabel());
        assertTrue(title.getImage() != null && ((ImageItem) ((Form) phone.current()).get(1)).getImage() != null);
    }

    @Test
    public void startsOnTheSplashScreenWhoseOkLeadsToTheSearchForm() throws Exception {
        Phone phone = Phone.start();
        assertSplash(phone);
        phone.command("Ok");
        assertEquals("Word Finder", phone.current().getTitle());
    }

    @Test
    public void anIndexThatCannotOpenIsShownInTheTitleAndStartsNoWorker() throws Exception {
        ResourceLoader shipped = ResourceLoader.loader;
        // Returning null for every path makes each resource look missing, so the index cannot open
        // at start.
        ResourceLoader.loader = new ResourceLoader() {
            public InputStream open(String path) {
                return null;
            }
        };
        Phone phone;
        try {
            phone = Phone.startOnSearchForm();
        } finally {
            ResourceLoader.loader = shipped;
        }
        assertTrue(phone.current().getTitle().startsWith("Error loading index:"));
        // A null worker field shows no lookup thread was started after the failure.
        assertNull(phone.field("worker"));
    }

    @Test
    public void typingListsTheWordsStartingWithTheTextOneSecondAfterTheLastChange() throws Exception {
        final Phone phone = Phone.startOnSearchForm();
        // lookUp returns only once rows are painted, so the elapsed time shows the search waited a
        // full second after typing; each row paints its English word and then its Arabic
        // translation.
        long typed = System.currentTimeMillis();
        assertEquals(Arrays.asList("tea", "شاي", "teacher", "معلم"), phone.lookUp("te"));
        assertTrue(System.currentTimeMillis() - typed >= 1000);
        // the Arabic is drawn shaped: joined presentation forms, in display order
        assertNotEquals("شاي", phone.texts().get(5));

        // No word starts with "tex", so the list empties.
        phone.type("tex");
        waitFor(() -> phone.rows().isEmpty());
        assertEquals(Arrays.asList(), phone.rows());

        // A shorter query widens the list again, to every word under "t".
        assertEquals(Arrays.asList("table", "طاولة", "tea", "شاي", "teacher", "معلم", "tree", "شجرة"), phone.lookUp("t"));

        // An empty query clears the list.
        phone.type("");
        waitFor(() -> phone.rows().isEmpty());
        assertEquals(Arrays.asList(), phone.rows());
    }

    @Test
    public void searchShowsTheRowsAtOnceWhenAutoSearchIsOff() throws Exception {
        final Phone phone = Phone.startOnSearchForm();
        // Clearing the first item of the settings form's second ChoiceGroup turns automatic search
        // off, as the test name shows.
        phone.command("Settings");
        ((ChoiceGroup) ((Form) phone.current()).get(1)).setSelectedIndex(0, false);
        phone.command("Ok");

        phone.type("ca");
        // 1.5 seconds is longer than the auto-search delay, so an empty list here means typing
        // alone started nothing.
        Thread.sleep(1500);
        assertEquals(Arrays.asList(), phone.rows());

        long asked = System.currentTimeMillis();
        phone.command("Search");
        waitFor(() -> !phone.rows().isEmpty());
        // With Search the rows come without the one-second wait.
        assertTrue(System.currentTimeMillis() - asked < 1000);
        assertEquals(Arrays.asList("cake", "كعكة", "camel", "جمل", "candle", "شمعة", "car", "سيارة", "cat", "قطة"),
                phone.rows());

        // a search asked for while the worker still looks up the last one runs when that one ends
        phone.type("tex");
        // An empty list after "tex" is a known starting state, so the rows seen later can only
        // come from the searches below.
        phone.command("Search");
        waitFor(() -> phone.rows().isEmpty());
        final Thread worker = (Thread) phone.field("worker");
        // Holding the monitor of the object in the MIDlet's index field makes a worker that needs
        // that lock wait while the next searches are asked for.
        synchronized (phone.field("index")) {
            phone.type("te");
            phone.command("Search");
            // BLOCKED shows the worker has taken the "te" search and is stuck on the lock, so "tr"
            // is asked for while a lookup is under way.
            waitFor(() -> worker.getState() == Thread.State.BLOCKED);
            phone.type("tr");
            phone.command("Search");
        }
        waitFor(() -> phone.rows().contains("tree"));
        // Only the rows of "tr" are left once the lock is released, not those of "te".
        assertEquals(Arrays.asList("tree", "شجرة"), phone.rows());
    }

    @Test
    public void settingsApplyAndAreLoadedAtTheNextStart() throws Exception {
        Phone phone = Phone.startOnSearchForm();
        phone.command("Settings");
        Form settings = (Form) phone.current();
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(2, true);
        ((ChoiceGroup) settings.get(1)).setSelectedFlags(new boolean[] { false, false });
        // Size choice 2 of the first group shows up at once as the large font used by the row
        // renderer.
        phone.command("Ok");
        assertEquals("Word Finder", phone.current().getTitle());
        assertEquals(Font.SIZE_LARGE, ((RowRenderer) phone.field("resultPainter")).getFont().getSize());
        phone.command("Exit");

        // The restart runs in the same emulator, so the settings must come back from its record
        // stores.
        Phone next = phone.restart();
        assertEquals("Word Finder", next.current().getTitle());
        assertEquals(Font.SIZE_LARGE, ((RowRenderer) next.field("resultPainter")).getFont().getSize());
        next.command("Settings");
        settings = (Form) next.current();
        // The settings form opens again with the saved choices selected.
        assertEquals(2, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        boolean[] flags = new boolean[2];
        ((ChoiceGroup) settings.get(1)).getSelectedFlags(flags);
        assertFalse(flags[0] || flags[1]);
    }

    @Test
    public void aboutShowsTheSplashScreenAndOkReturnsToTheSearchForm() throws Exception {
        Phone phone = Phone.startOnSearchForm();
        phone.command("About");
        assertSplash(phone);
        phone.command("Ok");
        assertEquals("Word Finder", phone.current().getTitle());
    }

    @Test
    public void exitStopsTheWorkerAndEndsTheMidlet() throws Exception {
        Phone phone = Phone.startOnSearchForm();
        Thread worker = (Thread) phone.field("worker");
        assertTrue(worker.isAlive());
        phone.command("Exit");
        // join waits at most two seconds, so a worker still alive after it means Exit did not stop
        // it.
        worker.join(2000);
        assertFalse(worker.isAlive());
        // Once the MIDlet has ended, the emulator's current MIDlet is no longer this one.
        assertNotEquals(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void theArabicKeyboardTypesIntoTheSearchFieldAndStartsTheSearch() throws Exception {
        final Phone phone = Phone.startOnSearchForm();
        Form form = (Form) phone.current();
        phone.command("Keyboard");
        Canvas keyboard = (Canvas) phone.current();
        phone.texts();
        // FIRE types the selected letter, LEFT moves to the next one and FIRE types it, and 0 adds
        // a space, giving "اب ".
        phone.key(keyboard.getKeyCode(Canvas.FIRE));
        phone.key(keyboard.getKeyCode(Canvas.LEFT));
        phone.key(keyboard.getKeyCode(Canvas.FIRE));
        phone.key(Canvas.KEY_NUM0);
        phone.command("Ok");
        assertEquals(form, phone.current());
        assertEquals("اب ", ((TextField) form.get(0)).getString());
        // lastQuery is set by the search started from the field, later than the field itself, so
        // the test waits for it.
        waitFor(() -> "اب ".equals(phone.field("lastQuery")));
        assertEquals("اب ", phone.field("lastQuery"));
    }
}
