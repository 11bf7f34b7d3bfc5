package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Flags set once when the class loads, from the platform name. Any of the listed name substrings
 * turns both flags off; every other platform gets both on.
 */
public final class PlatformQuirks {
    public static boolean needsArabicShaping;
    public static boolean supportsFontScaling;

    static {
        // Lowercased so the substring checks ignore case. A platform with no name reads as "null"
        // and gets the defaults.
        String deviceName = String.valueOf(System.getProperty("microedition.platform")).toLowerCase();

        if (deviceName.indexOf("nokia") != -1) {
            // Nokia
            supportsFontScaling = needsArabicShaping = false;

        } else if (deviceName.indexOf("samsung") != -1) {
            // Samsung
            supportsFontScaling = needsArabicShaping = false;

        } else if (deviceName.indexOf("sunmicrosystems") != -1) {
            // Sun WTK
            supportsFontScaling = needsArabicShaping = false;

        } else {
            // Default
            supportsFontScaling = needsArabicShaping = true;
        }

        // the height is queried but not used
        Font.getDefaultFont().getHeight();
    }
}
