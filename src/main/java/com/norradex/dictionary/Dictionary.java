/*
 * Runs a word-lookup MIDlet. It shows a form with one search field, a result list that is added on
 * first use and fed from a DictionaryIndex, and screens for a letter keyboard, settings and a
 * splash. The UI thread records input in queryText, pendingSearch, searchRequested and
 * lastInputTime, then wakes a worker thread with notify on this object. The worker in run does the
 * lookups; with auto search on, it shows results only after a second without typing. Settings are
 * saved to the "settings" record store as an int font size and two booleans, and read back in the
 * same order at start.
 */
package com.norradex.dictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ArabicKeyboard;
import unnamed.ArabicTextMatcher;
import unnamed.DefaultTextMatcher;
import unnamed.DictionaryIndex;
import unnamed.DocumentItem;
import unnamed.IndexSource;
import unnamed.ResultsListener;
import unnamed.RowRenderer;
import unnamed.TextMatcher;

public class Dictionary extends MIDlet implements Runnable, CommandListener, ItemStateListener, ResultsListener {

    private Form mainForm;
    private Command searchCommand;
    private TextField searchField;
    private Command aboutCommand;
    private Command exitCommand;
    private Command okCommand;
    private ArabicKeyboard lookupCanvas;
    private Command keyboardCommand;
    private Command settingsCommand;
    private SettingsForm settingsForm;

    private TextMatcher matcher = new DefaultTextMatcher();
    private DictionaryIndex index;
    
    // worker thread
    private boolean pendingSearch;
    /**
     * When true, typing alone starts searches; when false, only the Search command does.
     */
    private boolean autoSearch;
    private boolean running;
    private Thread worker;
    /**
     * Time of the last changed input in milliseconds; the worker shows results once 1000 ms have
     * passed since then.
     */
    private long lastInputTime;
    /**
     * Latest text of the search field as seen by itemStateChanged, never null; compared with
     * lastQuery to tell whether a lookup is stale.
     */
    private String queryText;
    private IndexSource currentResults;
    /**
     * Set by the Search command and cleared by the worker under the lock, so each request is taken
     * up once.
     */
    private boolean searchRequested;
    /**
     * Text of the last lookup, null before the first; the worker treats null as an empty string.
     */
    private String lastQuery;

    // splash stuff
    private Displayable splashScreen;
    /**
     * Default until loadSettings runs; decides whether startApp opens on the splash screen.
     */
    private boolean showSplash = true;

    // result list
    private RowRenderer resultPainter;
    /**
     * Null until getResultList first runs; showResults uses it directly.
     */
    private DocumentItem resultList;

    private Display display;

    public Dictionary() {
        // loads the Arabic character tables
        new ArabicTextMatcher();
        display = Display.getDisplay(this);
        try {
            if (mainForm == null) {
                mainForm = new Form("Word Finder");
                okCommand = new Command("Ok", Command.STOP, 1);
                mainForm.addCommand(searchCommand = new Command("Search", Command.OK, 1));
                mainForm.addCommand(keyboardCommand = new Command("Keyboard", Command.SCREEN, 2));
                mainForm.addCommand(settingsCommand = new Command("Settings", Command.SCREEN, 4));
                mainForm.addCommand(aboutCommand = new Command("About", Command.HELP, 5));
                mainForm.addCommand(exitCommand = new Command("Exit", Command.EXIT, 7));
                // The field holds at most 20 characters.
                searchField = new TextField("", "", 20, TextField.ANY);
                // TextField.ANY is 0, so this keeps free text entry and only turns off predictive
                // input.
                searchField.setConstraints(TextField.NON_PREDICTIVE);
                
                mainForm.append(searchField);

                mainForm.setCommandListener(this);
                mainForm.setItemStateListener(this);
            }

            // Loads the index from the resources under /dictionary; if this throws, the steps
            // below are skipped, so no worker starts and the title shows the error.
            index = new DictionaryIndex("/dictionary");

            // Auto search is the default until a saved setting replaces it.
            autoSearch = true;
            pendingSearch = autoSearch;
            running = true;
            queryText = "";

            // Runs before the worker starts, so the thread sees the saved autoSearch and
            // pendingSearch from its first step; if a record exists, this also creates and appends
            // the result list.
            loadSettings();

            worker = new Thread(this);
            worker.start();
        } catch (Exception e) {
            mainForm.setTitle("Error loading index:" + e);
            e.printStackTrace();
        }
    }

    protected void startApp() {
        // The splash choice comes from the loaded settings; the splash screen's Ok command leads
        // back to mainForm.
        display.setCurrent(showSplash ? buildSplashScreen() : mainForm);
    }


    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // notifyAll wakes a worker blocked in wait, so it sees running false and leaves its loop;
        // a worker that is busy checks the flag only after its current state step ends.
        synchronized (this) {
            running = false;
            notifyAll();
        }
    }

    private Displayable buildSplashScreen() {
        try {
            // Built once and cached, so the About command and startApp show the same form.
            if (splashScreen == null) {
                Form form = new Form("");

                form.append(new ImageItem("\nWord Finder", Image.createImage("/splash.png"), ImageItem.LAYOUT_CENTER, null));
                form.append(new ImageItem("Example Software\nfor outsourcing solutions\nhttp://www.vendor.example/\n", Image.createImage("/NorraDex.png"), ImageItem.LAYOUT_CENTER, null));

                StringItem item = new StringItem(null, "");
                item.setLayout(Item.LAYOUT_CENTER);
                form.append(item);
                form.setCommandListener(this);
                form.addCommand(okCommand);

                splashScreen = form;
            }
            return splashScreen;
        }
        catch (IOException e) {
        }
        // Reached when an image resource cannot be loaded.
        return null;
    }

    private RowRenderer getResultList() {
        if (resultPainter == null) {
            int listHeight, listWidth;

            listWidth = mainForm.getWidth();
            // Leaves room for the search field plus a 5-pixel margin; for example, a form 300 high
            // with a field 40 high gives a list 255 high.
            listHeight = mainForm.getHeight() - searchField.getPreferredHeight() - 5;

            resultPainter = new RowRenderer(display, Font.getDefaultFont());
            resultList = new DocumentItem(resultPainter, listWidth, listHeight);
            // The Dictionary receives the list's actions as its ResultsListener.
            resultList.setActionListener(this);
            mainForm.append(resultList);
        }

        return resultPainter;
    }

    // UI handling
    public void commandAction(Command c, Displayable d) {
        try {
            if (c == exitCommand) {
                // destroyApp stops the worker before the MIDlet reports itself destroyed.
                destroyApp(false);
                notifyDestroyed();
                return;

            } else if (c == searchCommand) {
                // Flags an explicit search, which runs even with auto search off; the worker waits
                // on this object and picks the flag up in state 0.
                synchronized (this) {
                    searchRequested = true;
                    notify();
                }

            } else if (c == aboutCommand) {
                display.setCurrent(buildSplashScreen());

            } else if (c == keyboardCommand) {
                if (lookupCanvas == null) {
                    lookupCanvas = new ArabicKeyboard();
                    lookupCanvas.addCommand(okCommand);
                    lookupCanvas.setCommandListener(this);
                }
                // Cleared each time so the keyboard starts empty.
                lookupCanvas.text = "";
                display.setCurrent(lookupCanvas);

            } else if (c == okCommand && d == lookupCanvas) {
                searchField.setString(lookupCanvas.text);
                // setString does not fire the item state listener, so the change is passed on by
                // hand to start an auto search.
                itemStateChanged(searchField);
                display.setCurrent(mainForm);

            } else if (c == settingsCommand) {
                if (settingsForm == null) {
                    settingsForm = new SettingsForm();
                    settingsForm.addCommand(okCommand);
                    settingsForm.setCommandListener(this);
                }

                // The form is refilled from the values in use each time it opens.
                settingsForm.setFont(getResultList().getFont());
                settingsForm.setAutoSearch(autoSearch);
                settingsForm.setShowSplash(showSplash);
                display.setCurrent(settingsForm);

            } else if (c == okCommand && d == settingsForm) {
                // Applies the choices at once; pendingSearch is left as it is and follows
                // autoSearch on the next input.
                getResultList().setFont(settingsForm.getFont());
                autoSearch = settingsForm.isAutoSearch();
                showSplash = settingsForm.isShowSplash();

                try {
                    // Deleting first leaves only the record added below; the failure when no store
                    // exists yet is ignored.
                    try { RecordStore.deleteRecordStore("settings"); } catch (Exception e) {}

                    RecordStore store = RecordStore.openRecordStore("settings", true);

                    ByteArrayOutputStream bstream = new ByteArrayOutputStream();
                    DataOutputStream dstream = new DataOutputStream(bstream);
                    
                    // Record layout: int font size, then autoSearch, then showSplash; loadSettings
                    // reads them in the same order.
                    dstream.writeInt(getResultList().getFont().getSize());
                    dstream.writeBoolean(autoSearch);
                    dstream.writeBoolean(showSplash);
                    dstream.flush();

                    byte[] data = bstream.toByteArray();

                    store.addRecord(data, 0, data.length);
                    store.closeRecordStore();
                    dstream.close();

                } catch (RecordStoreFullException e) {
                } catch (RecordStoreNotFoundException e) {
                } catch (RecordStoreException e) {
                } catch (IOException e) {
                }
                display.setCurrent(mainForm);

            } else if (c == okCommand && d == splashScreen) {
                display.setCurrent(mainForm);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void itemStateChanged(Item item) {
        try {
            if (item == searchField) {
                String newQuery;
                // A null string is treated as empty so the comparison below has a value.
                if ((newQuery = searchField.getString()) == null) newQuery = "";

                // Only real changes count, so setting the same text again wakes nothing.
                if (!newQuery.equals(queryText)) {
                    queryText = newQuery;

                    if (autoSearch) {
                        // With auto search on, pendingSearch becomes true and the time stamp
                        // starts the one-second delay before results show.
                        pendingSearch = autoSearch;
                        lastInputTime = System.currentTimeMillis();
                    } else
                        pendingSearch = false;

                    synchronized (this) {
                        // Wakes the worker from its idle wait, or cuts short the delay in state 3
                        // so the new text is looked up.
                        notify();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResults() {
        // Hands the latest result source to the list; currentResults is null when the field
        // returned no text.
        resultList.setSource(currentResults);
    }

    private void runLookup() {
        String s;
        // Reads the field itself, not queryText, so the lookup uses the newest text even if it
        // changed after the worker woke.
        if ((s = searchField.getString()) == null) {
            currentResults = null;
            lastQuery = null;
        } else {
            // Sets the list's key names before results are opened on the english key with the
            // shared matcher.
            getResultList().setKeys("english", "arabic");
            currentResults = index.open("english", s, matcher);
            // Recording the searched text lets state 1 tell when it has caught up with queryText.
            lastQuery = s;
        }
    }

    // the background thread
    public void run() {
        /*
         *  0 - idle, waits for new input or an explicit search
         *  1 - runs lookups until lastQuery matches queryText (pendingSearch is true)
         *  3 - waits until a second has passed since the last input, then shows the results
         */
        int state = 0;

        // Starts the delay clock, so a state 3 reached before any input measures from thread
        // start.
        lastInputTime = System.currentTimeMillis();

        try {
            while (running) {
                switch (state) {
                    case 0:
                        boolean searchNow = false;

                        synchronized (this) {
                            try {
                                // Waits with no timeout. Only a search command, changed input or
                                // destroyApp wakes it. A wake with nothing to do simply loops back
                                // here. A search asked for, or text changed, while the worker was
                                // busy found no one waiting, so it is taken up without a wait.
                                if (!searchRequested && !(pendingSearch && !queryText.equals(lastQuery == null ? "" : lastQuery)))
                                    wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The flag is read and cleared inside the lock, so a request made
                            // after this point is kept for the next pass.
                            if (searchRequested) {
                                searchNow = true;
                                searchRequested = false;
                            }
                        }

                        // An explicit search shows its results at once, with no delay.
                        if (searchNow) {
                            runLookup();
                            showResults();

                        } else if (pendingSearch)
                            state = 1;
                        break;

                    case 1:
                        String s1, s2;
                        // Example: lastQuery "a" and queryText "ab" differ, so a lookup runs and
                        // sets lastQuery to "ab"; the loop repeats because s1 still holds "a",
                        // then finds both equal and ends with no further lookup.
                        do {
                            if ((s1 = lastQuery) == null) s1 = "";
                            if ((s2 = queryText) == null) s2 = "";
                            if (!s1.equals(s2))
                                runLookup();
                        } while (pendingSearch && !s1.equals(s2));

                        // Caught up with the input, so the worker waits out the delay.
                        if (pendingSearch && s1.equals(s2))
                            state = 3;

                        else if (!pendingSearch)
                            state = 0;
                        break;

                    case 3:
                        long currentTime = System.currentTimeMillis();

                        boolean waiting;
                        // Waits only the part of the second still left; for example, last input at
                        // 5000 ms and now 5400 ms gives a wait of 600 ms. The argument is at least
                        // 1 here, as wait(0) would wait without limit.
                        if (waiting = currentTime < lastInputTime + 1000) {
                            synchronized (this) {
                                try {
                                    wait(lastInputTime + 1000 - currentTime);
                                } catch (InterruptedException e) {
                                   e.printStackTrace();
                                }
                            }
                            // Checked again after waking, since a notify from new input can end
                            // the wait early.
                            currentTime = System.currentTimeMillis();
                            waiting = currentTime < lastInputTime + 1000;
                        }

                        if (waiting && pendingSearch)   // woken early, keep searching
                            state = 1;
                        else if (waiting && !pendingSearch)  // woken early, auto search is off
                            state = 0;
                        else if (!waiting) {
                            // the delay passed without new input
                            showResults();
                            // Back to idle after showing the settled results.
                            state = 0;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSettings() {
        try {
            RecordEnumeration r;
            // Opened without create, so on first run the missing store throws and the defaults set
            // in the constructor stay.
            RecordStore store = RecordStore.openRecordStore("settings", false);
            r = store.enumerateRecords(null, null, false);

            // Each record is applied in turn, so the last one wins; commandAction keeps only one.
            while (r.hasNextElement()) {
                ByteArrayInputStream bstream = new ByteArrayInputStream(r.nextRecord());
                DataInputStream dstream = new DataInputStream(bstream);

                int size = dstream.readInt();
                // Keeps the current face and style and replaces only the size; getResultList
                // creates the list here if needed.
                Font font = getResultList().getFont();
                getResultList().setFont(Font.getFont(font.getFace(), font.getStyle(), size));
                autoSearch = dstream.readBoolean();
                showSplash = dstream.readBoolean();
                // Keeps pendingSearch in step with the loaded autoSearch.
                pendingSearch = autoSearch;

                dstream.close();
            }

            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }
    
    public final void focusSearchField() {
        // setCurrentItem also makes mainForm the current screen if another screen is showing.
        display.setCurrentItem(searchField);
    }
}
