package com.norradex.dictionary;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.ui.CommandUI;

/**
 * The word finder as MicroEmulator starts it with no window, worked the way a user works it.
 */
public final class Phone {
    public final Dictionary midlet;
    public final DisplayAccess display;

    private Phone() throws Exception {
        midlet = (Dictionary) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor(() -> display.getCurrentUI() != null);
    }

    public static Phone start() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", Dictionary.class.getName() });
        return new Phone();
    }

    /**
     * Starts the MIDlet and leaves its splash screen for the search form.
     */
    public static Phone startOnSearchForm() throws Exception {
        Phone phone = start();
        phone.command("Ok");
        return phone;
    }

    /**
     * Starts the MIDlet again in the same emulator, which keeps its record stores.
     */
    public Phone restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    public Displayable current() throws InterruptedException {
        settle();
        return display.getCurrent();
    }

    public void command(String label) throws InterruptedException {
        Displayable screen = current();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, screen);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /**
     * Sets the search field's text as typing does, which tells the form's listener.
     */
    public void type(String text) {
        TextField field = (TextField) ((Form) display.getCurrent()).get(0);
        field.setString(text);
        field.notifyStateChanged();
    }

    /**
     * Types the text and waits until the list shows rows.
     */
    public List<String> lookUp(String text) throws InterruptedException {
        type(text);
        waitFor(() -> !rows().isEmpty());
        return rows();
    }

    public void key(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /**
     * Paints the current screen and returns the texts drawn, in the order they were drawn.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        display.paint(recorder(texts));
        return texts;
    }

    /**
     * Graphics the size of the screen that adds each text drawn on it to texts.
     */
    public static Graphics recorder(final List<String> texts) {
        DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
        Graphics2D g = new BufferedImage(device.getFullWidth(), device.getFullHeight(),
                BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, device.getFullWidth(), device.getFullHeight());
        return new J2SEDisplayGraphics(g, null) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
            }

            public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
                texts.add(s.substring(offset, offset + length));
            }
        };
    }

    /**
     * The result list's texts, below the title, the field and the list's label, with Arabic
     * folded back from its presentation forms and display order into the letters as read.
     */
    public List<String> rows() {
        List<String> texts = texts(), rows = new ArrayList<String>();
        for (String text : texts.subList(Math.min(4, texts.size()), texts.size())) {
            text = Normalizer.normalize(text, Normalizer.Form.NFKC);
            rows.add(text.matches(".*\\p{InArabic}.*") ? new StringBuilder(text).reverse().toString() : text);
        }
        return rows;
    }

    public Object field(String name) {
        try {
            Field field = Dictionary.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(midlet);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the emulator's event thread to run what is queued before it.
     */
    public void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        done.await(2, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
    }
}
