/*
 * Serves byte arrays built in memory as the MIDlet's resources by swapping ResourceLoader.loader
 * before each test and putting it back after. One test splits a DataOutputStream file into
 * numbered chunk resources and reads it back through ChunkedDataInput, with full and with short
 * reads. The other writes a small SecondaryIndex node tree by hand and walks it with queries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Files made here and served in place of the MIDlet's resources.
 */
public class ChunkedFilesTest {
    /**
     * Resource path to its bytes; a path that is not here opens as null, like a missing resource.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final ResourceLoader shipped = ResourceLoader.loader;
    /** Most bytes one read hands back, as a stream from a jar may give fewer than asked. */
    private int mostRead = Integer.MAX_VALUE;

    @Before
    public void serveTheFiles() {
        ResourceLoader.loader = new ResourceLoader() {
            public InputStream open(String path) {
                byte[] file = files.get(path);
                return file == null ? null : new ByteArrayInputStream(file) {
                    public int read(byte[] b, int off, int len) {
                        return super.read(b, off, Math.min(len, mostRead));
                    }
                };
            }
        };
    }

    @After
    public void serveTheShippedFiles() {
        ResourceLoader.loader = shipped;
    }

    @Test
    public void oneStreamIsReadAndSoughtAcrossChunks() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 1; i <= 5; i++)
            out.writeInt(i);
        out.writeUTF("chunked");
        byte[] file = bytes.toByteArray();
        // 5 ints and the UTF string take 20 + 2 + 7 = 29 bytes, so there are chunks /file/0 to
        // /file/4 of 6 bytes each, with 5 bytes in the last.
        for (int chunk = 0; chunk * 6 < file.length; chunk++)
            files.put("/file/" + chunk, Arrays.copyOfRange(file, chunk * 6, Math.min(file.length, chunk * 6 + 6)));

        // The pass with reads capped at 2 bytes checks that a short read from a chunk is made up
        // from further reads.
        for (int most : new int[] { Integer.MAX_VALUE, 2 }) {
            mostRead = most;
            ChunkedDataInput in = new ChunkedDataInput("/file");
            for (int i = 1; i <= 5; i++)
                assertEquals(i, in.readInt());
            assertEquals("chunked", in.readUTF());
            in.seek(8);
            assertEquals(3, in.readInt());
            // The int at 16 spans bytes 16 to 19, across the boundary between chunks 2 and 3.
            in.seek(16);
            assertEquals(5, in.readInt());
            // Bytes 2 to 5 are the low half of the first int and the high half of the second: 00
            // 01 00 00, which is 0x10000.
            in.seek(2);
            assertEquals(0x10000, in.readInt());
            // a skip across chunks counts every byte, so a later seek in the chunk lands right
            in.skipBytes(10);
            in.seek(16);
            assertEquals(5, in.readInt());
        }
    }

    /**
     * Each node takes 20 bytes: its offsets, then the base offset where its first child node
     * starts, then the bitmap shifted into the first bitmap byte, so bit 0 is letter a.
     */
    private static void node(DataOutputStream out, int baseOffset, int bitmap, int... offsets) throws IOException {
        for (int offset : offsets)
            out.writeInt(offset);
        out.writeInt(baseOffset);
        out.writeInt(bitmap << 24);
    }

    @Test
    public void aSecondaryIndexListsAWordsOffsetsWithoutTrailingZeros() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(SecondaryIndex.magic);
        out.writeInt(3);
        // nodes of 3 offsets, a base offset and 4 bitmap bytes: the root, a, then ab and ac
        node(out, 28, 0x1, 1, 0, 0);
        // Bitmap 0x6 sets letters b and c; their nodes follow each other from 48, so ab is at 48
        // and ac at 68.
        node(out, 48, 0x6, 5, 0, 0);
        node(out, 0, 0, 10, 20, 0);
        node(out, 0, 0, 0, 0, 0);
        files.put("/index/words/0", bytes.toByteArray());

        SecondaryIndex index = new SecondaryIndex("/index", "words", new DefaultTextMatcher());
        // ab lists 10, 20 and 0; the trailing 0 is dropped, leaving 2 offsets.
        IndexView ab = index.search("ab");
        assertEquals(2, ab.size());
        assertEquals(20, ab.offsetAt(1));
        // a word's prefix that no word ends at lists nothing
        assertEquals(0, index.search("AC").size());
        // a has no child d, so nothing matches and current() keeps a, whose one offset is 5.
        assertNull(index.search("ad"));
        assertEquals(5, index.current().offsetAt(0));
    }
}
