/*
 * Checks ByteOrderedDataInputStream, which reads fixed-width numbers in the order its mutable
 * byteOrder field gives and counts consumed bytes in position, including skipping on streams whose
 * skip makes no progress, end-of-input errors and the refused mark, reset and skipBytes; and
 * SeekableByteOrderedDataInputStream, which seeks both ways over a byte array or a stream that
 * supports mark and reset.
 */
package exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.junit.Test;

public class ByteOrderedStreamsTest {
    /**
     * Sixteen bytes, consumed by one read of each width in turn: short 2, unsigned short 2, int 4
     * and long 8.
     */
    private static final byte[] WIDTHS = {(byte) 0xFF, (byte) 0xFE, 0x12, 0x34, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void readsEachWidthInEitherByteOrderAndCountsPosition() throws IOException {
        ByteOrderedDataInputStream big = new ByteOrderedDataInputStream(WIDTHS);
        // The byte-array constructor knows the length; the stream constructor below reports -1.
        assertEquals(16, big.length);
        // Big endian by default: 0xFF then 0xFE give 0xFFFE, a negative short, while the
        // little-endian reader below gives 0xFEFF.
        assertEquals((short) 0xFFFE, big.readShort());
        assertEquals(0x1234, big.readUnsignedShort());
        assertEquals(0x01020304, big.readInt());
        assertEquals(0x0102030405060708L, big.readLong());
        assertEquals(16, big.position);

        ByteOrderedDataInputStream little = new ByteOrderedDataInputStream(WIDTHS);
        // The order is set after construction and governs every later read.
        little.byteOrder = ByteOrder.LITTLE_ENDIAN;
        assertEquals((short) 0xFEFF, little.readShort());
        assertEquals(0x3412, little.readUnsignedShort());
        assertEquals(0x04030201, little.readInt());
        assertEquals(0x0807060504030201L, little.readLong());

        ByteOrderedDataInputStream floats = new ByteOrderedDataInputStream(
                new byte[] {0, 0, (byte) 0xC0, 0x3F, 0, 0, 0, 0, 0, 0, (byte) 0xF8, 0x3F});
        floats.byteOrder = ByteOrder.LITTLE_ENDIAN;
        assertEquals(1.5f, floats.readFloat(), 0f);
        assertEquals(1.5, floats.readDouble(), 0.0);
        // Four bytes for the float and eight for the double put position at 12.
        assertEquals(12, floats.position);
    }

    @Test
    public void skipsFullyWhereSkipStallsAndStopsAtTheEnd() throws IOException {
        byte[] bytes = new byte[10001];
        bytes[10000] = 7;
        // skip never advances, so skipFully must make progress by other means to reach offset
        // 10000.
        InputStream stalling = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        ByteOrderedDataInputStream in = new ByteOrderedDataInputStream(stalling);
        assertEquals(-1, in.length);
        in.skipFully(10000);
        assertEquals(10000, in.position);
        assertEquals(7, in.readByte());

        // One byte remains, so skipping 3 fails, yet position has moved past that byte to 10001.
        EOFException eof = assertThrows(EOFException.class, () -> in.skipFully(3));
        assertEquals("Reached EOF while skipping 3 bytes.", eof.getMessage());
        assertEquals(10001, in.position);
        assertThrows(EOFException.class, in::readByte);
        assertThrows(EOFException.class, in::readInt);
    }

    @Test
    public void refusesAnInvalidByteOrderAndMarkResetSkipBytes() {
        ByteOrderedDataInputStream in = new ByteOrderedDataInputStream(WIDTHS);
        // With no byte order, reads fail with an IOException naming it.
        in.byteOrder = null;
        IOException invalid = assertThrows(IOException.class, in::readInt);
        assertEquals("Invalid byte order: null", invalid.getMessage());
        assertThrows(UnsupportedOperationException.class, () -> in.mark(1));
        assertThrows(UnsupportedOperationException.class, in::reset);
        assertThrows(UnsupportedOperationException.class, () -> in.skipBytes(1));
    }

    @Test
    public void seeksForwardAndBackOnBytesAndOnMarkingStreams() throws IOException {
        byte[] bytes = new byte[200];
        // Each byte equals its offset, so every value read shows where the stream stands.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        SeekableByteOrderedDataInputStream[] streams = {
            new SeekableByteOrderedDataInputStream(bytes),
            new SeekableByteOrderedDataInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes)))
        };
        for (SeekableByteOrderedDataInputStream in : streams) {
            // Forward twice, then back to 40; reading one byte leaves position at 41.
            in.seekTo(100);
            assertEquals(100, in.readUnsignedByte());
            in.seekTo(150);
            assertEquals(150, in.readUnsignedByte());
            in.seekTo(40);
            assertEquals(40, in.readUnsignedByte());
            assertEquals(41, in.position);
        }

        // A plain InputStream does not support mark, so the seekable constructor refuses it.
        InputStream unmarkable = new InputStream() {
            @Override
            public int read() {
                return -1;
            }
        };
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> new SeekableByteOrderedDataInputStream(unmarkable));
        assertEquals("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset",
                refused.getMessage());
    }
}
