package unnamed;

import java.io.InputStream;

/**
 * Opens the MIDlet's resources.
 */
public class ResourceLoader {
    public static ResourceLoader loader = new ResourceLoader();

    /**
     * The resource at path, or null when there is none.
     */
    public InputStream open(String path) {
        return getClass().getResourceAsStream(path);
    }

    /**
     * True when the header starts with the magic bytes.
     */
    public static boolean matchesHeader(byte[] header, byte[] magic) {
        for (int i = 0; i < magic.length; i++)
            if (header[i] != magic[i])
                return false;

        return true;
    }
}
