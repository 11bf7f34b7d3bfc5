/*
 * Edits the three user settings: a font size chosen from a popup, and two check boxes for auto
 * search and the splash screen. Dictionary fills it through the setters each time it opens and
 * reads it back through the getters on Ok. getFont needs setFont to have run first, because it
 * copies face and style from the stored font.
 */
package com.norradex.dictionary;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form {
    private ChoiceGroup fontSizeGroup = new ChoiceGroup("Font Size", Choice.POPUP, new String[] { "Small", "Medium", "Large" }, null);
    /**
     * The order of the strings fixes the indexes: 0 is auto search and 1 is the splash screen.
     */
    private ChoiceGroup optionsGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[] { "Auto search", "Show splash screen" }, null);
    private Font currentFont;

    public SettingsForm() {
        super("Settings");
        append(fontSizeGroup);
        append(optionsGroup);
    }

    public final Font getFont() {
        int size;
        // Maps selection 0, 1 and 2 to the small, medium and large font sizes, reusing the
        // variable.
        if ((size = fontSizeGroup.getSelectedIndex()) == 0) size = Font.SIZE_SMALL;
        else if (size == 1) size = Font.SIZE_MEDIUM;
        else if (size == 2) size = Font.SIZE_LARGE;
        return Font.getFont(currentFont.getFace(), currentFont.getStyle(), size);
    }

    public final void setFont(Font font) {
        currentFont = font;
        // A size outside these three leaves the popup selection unchanged.
        switch (font.getSize()) {
            case Font.SIZE_SMALL: fontSizeGroup.setSelectedIndex(0, true); break;
            case Font.SIZE_MEDIUM: fontSizeGroup.setSelectedIndex(1, true); break;
            case Font.SIZE_LARGE: fontSizeGroup.setSelectedIndex(2, true); break;
        }
    }

    public final void setAutoSearch(boolean autoSearch) {
        optionsGroup.setSelectedIndex(0, autoSearch);
    }

    public final boolean isAutoSearch() {
        boolean[] flags = new boolean[optionsGroup.size()];
        optionsGroup.getSelectedFlags(flags);
        return flags[0];
    }

    public final void setShowSplash(boolean showSplash) {
        optionsGroup.setSelectedIndex(1, showSplash);
    }

    public final boolean isShowSplash() {
        boolean[] flags = new boolean[optionsGroup.size()];
        optionsGroup.getSelectedFlags(flags);
        return flags[1];
    }
}
