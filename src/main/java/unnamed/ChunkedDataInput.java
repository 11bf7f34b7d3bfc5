/*
 * Reads a resource stored as numbered chunk files (basePath/0, basePath/1 and so on) as one
 * continuous DataInput. The constructor reads chunk 0 to its end to learn its length and uses that
 * length as the chunk size in every seek. It then reopens chunk 0 and wraps it in a
 * SegmentedInputStream, given this object as its StreamSource, whose nextStream opens the
 * following chunk. All reads go through the DataInputStream on top, while position changes only
 * through seek and advance.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedDataInput implements DataInput, StreamSource {
    private final String basePath;
    /**
     * Length of chunk 0, taken as the size of each chunk.
     */
    private int totalLength;
    private long position;
    private int chunkIndex;
    private InputStream currentStream;
    private SegmentedInputStream chunkStream;
    private DataInputStream dataStream;

    public ChunkedDataInput(String basePath) {
        this.basePath = basePath;
        InputStream in = ResourceLoader.loader.open(basePath + "/0");
        totalLength = 0;
        try {
            byte[] b = new byte[1024];
            long bytesRead;

            // Only positive counts are added; -1 marks the end of the chunk.
            do {
                if ((bytesRead = in.read(b)) > 0)
                    totalLength += bytesRead;
            } while (bytesRead != -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        position = 0;
        chunkIndex = 0;
        // Reopened because the first stream was read to its end.
        currentStream = ResourceLoader.loader.open(basePath + "/0");
        chunkStream = new SegmentedInputStream(currentStream, this, totalLength);
        dataStream = new DataInputStream(chunkStream);
    }

    public final void seek(long p) {
        // Seeking to the current position reads nothing.
        if (p == position)
            return;

        long targetOffset;
        // Example with chunks of 1000 bytes at position 200: seeking to 2500 gives chunk 2, opens
        // basePath/2, sets position to 2000 and then skips the remaining 500 bytes.
        int targetChunk = (int)(p / totalLength);
        long remaining = p - position;

        try {
            // random access or backward jump?
            if (targetChunk != chunkIndex || remaining < 0) {
                // change chunk
                if (currentStream != null)
                    currentStream.close();

                chunkIndex = targetChunk;
                currentStream = ResourceLoader.loader.open(basePath + "/" + chunkIndex);
                chunkStream.setStream(currentStream);

                targetOffset = p % totalLength;
                remaining = targetOffset;
                position = p - targetOffset;
            }
            byte[] b = new byte[1024];
            // Skips in reads of 1024 bytes, then reads the rest with one readFully; a short read
            // lowers remaining only by what it got.
            while (remaining >= b.length) {
                int bytesRead;
                if ((bytesRead = readBytes(b)) > 0)
                    remaining -= bytesRead;
            }
            if (remaining > 0)
                dataStream.readFully(b, 0, (int)remaining);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read and readInt declare no IOException and rethrow it unchecked, so PrimaryIndex can call
     * readInt without handling it.
     */
    public final int read() {
        try {
            return dataStream.read();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final int readBytes(byte[] b) throws IOException {
        return dataStream.read(b);
    }

    public final boolean readBoolean() throws IOException {
        return dataStream.readBoolean();
    }

    public final byte readByte() throws IOException {
        return dataStream.readByte();
    }

    public final char readChar() throws IOException {
        return dataStream.readChar();
    }

    public final void readFully(byte[] b) throws IOException {
        dataStream.readFully(b);
    }

    public final void readFully(byte[] b, int offset, int length) throws IOException {
        dataStream.readFully(b, offset, length);
    }

    public final int readInt() {
        try {
            return dataStream.readInt();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final float readFloat() throws IOException {
        return dataStream.readFloat();
    }

    public final double readDouble() throws IOException {
        return dataStream.readDouble();
    }

    /**
     * Reads bytes as Latin-1 characters up to a line end, as DataInputStream does.
     */
    @SuppressWarnings("deprecation")
    public final String readLine() throws IOException {
        return dataStream.readLine();
    }

    public final long readLong() throws IOException {
        return dataStream.readLong();
    }

    public final short readShort() throws IOException {
        return dataStream.readShort();
    }

    public final int readUnsignedByte() throws IOException {
        return dataStream.readUnsignedByte();
    }

    public final int readUnsignedShort() throws IOException {
        return dataStream.readUnsignedShort();
    }

    public final String readUTF() throws IOException {
        return dataStream.readUTF();
    }

    public final int skipBytes(int n) throws IOException {
        return dataStream.skipBytes(n);
    }

    public final void advance(long amount) {
        // Moves the logical position without reading; seek compares against it to decide whether a
        // forward skip is enough.
        position += amount;
    }

    public final void close() throws IOException {
        dataStream.close();
    }

    public final InputStream nextStream() {
        // Opens the chunk after the current one and makes it current, so a later seek closes the
        // right stream.
        chunkIndex++;
        currentStream = ResourceLoader.loader.open(basePath + "/" + chunkIndex);
        return currentStream;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
