/*
 * Reads primitives from a stream in a byte order callers can change, and counts consumed bytes in
 * position. Integers of two, four and eight bytes are built from single-byte reads according to
 * byteOrder, which starts as big-endian. Float and double reuse the int and long bit patterns.
 * Other DataInput reads pass through to a wrapped DataInputStream and advance position by their
 * fixed size. length holds the total size when known: from a byte array, or copied from another
 * instance; otherwise it is -1. mark, reset, skipBytes and readLine are not supported, so
 * skipFully is the way to move forward, and the seekable subclass builds on position and the
 * wrapped stream's mark.
 */
package exif;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteOrderedDataInputStream extends InputStream implements DataInput {
    /**
     * Compared by identity in the read methods; byteOrder is public, so callers switch it between
     * reads.
     */
    private static final ByteOrder LITTLE_ENDIAN = ByteOrder.LITTLE_ENDIAN;
    private static final ByteOrder BIG_ENDIAN = ByteOrder.BIG_ENDIAN;
    public final DataInputStream dataInput;
    public ByteOrder byteOrder = BIG_ENDIAN;
    /**
     * Scratch buffer for skipFully, allocated only when skip makes no progress.
     */
    public byte[] buffer;
    /**
     * Total byte count when known, else -1.
     */
    public int length;
    /**
     * Bytes consumed so far; each read method adds its own count.
     */
    public int position;

    public ByteOrderedDataInputStream(byte[] bytes) {
        this(new ByteArrayInputStream(bytes));
        // The delegated constructor set -1, because a ByteArrayInputStream is not this type; the
        // array length replaces it here.
        this.length = bytes.length;
    }

    public ByteOrderedDataInputStream(InputStream in) {
        this(in, 0);
    }

    public ByteOrderedDataInputStream(InputStream in, int unused) {
        this.dataInput = new DataInputStream(in);
        // Marks the start of the stream; the seekable subclass re-marks it with an unlimited read
        // limit so that reset returns here.
        this.dataInput.mark(0);
        this.position = 0;
        // Wrapping another instance carries over its known length.
        this.length = in instanceof ByteOrderedDataInputStream ? ((ByteOrderedDataInputStream) in).length : -1;
    }

    /**
     * skip may return 0 before end of stream, so the loop falls back to reading into the scratch
     * buffer, which both forces progress and detects EOF. For example, n = 10000 with skip stuck
     * at 0 reads 8192 and then 1808 bytes. position is advanced only after every byte was skipped,
     * so an EOF leaves it unchanged.
     */
    public void skipFully(int n) throws IOException {
        int totalSkipped = 0;
        while (totalSkipped < n) {
            int skipped = (int) this.dataInput.skip(n - totalSkipped);
            if (skipped <= 0) {
                if (this.buffer == null) {
                    this.buffer = new byte[8192];
                }
                int bytesSkipped = this.dataInput.read(this.buffer, 0, Math.min(8192, n - totalSkipped));
                if (bytesSkipped == -1) {
                    throw new EOFException("Reached EOF while skipping " + n + " bytes.");
                }
                totalSkipped += bytesSkipped;
            } else {
                totalSkipped += skipped;
            }
        }
        this.position += totalSkipped;
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.dataInput.available();
    }

    @Override // java.io.InputStream
    public void mark(int readLimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override // java.io.InputStream, java.io.DataInput
    public int read() throws IOException {
        this.position++;
        return this.dataInput.read();
    }

    @Override // java.io.DataInput
    public boolean readBoolean() throws IOException {
        this.position++;
        return this.dataInput.readBoolean();
    }

    @Override // java.io.DataInput
    public byte readByte() throws IOException {
        this.position++;
        // Reads through read() so that end of stream, -1, can be turned into an EOFException.
        int ch = this.dataInput.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return (byte) ch;
    }

    @Override // java.io.DataInput
    public char readChar() throws IOException {
        this.position += 2;
        return this.dataInput.readChar();
    }

    @Override // java.io.DataInput
    public double readDouble() throws IOException {
        // The eight bytes follow the current byte order, like readLong.
        return Double.longBitsToDouble(readLong());
    }

    @Override // java.io.DataInput
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override // java.io.DataInput
    public void readFully(byte[] bytes) throws IOException {
        this.position += bytes.length;
        this.dataInput.readFully(bytes);
    }

    @Override // java.io.DataInput
    public int readInt() throws IOException {
        this.position += 4;
        int ch1 = this.dataInput.read();
        int ch2 = this.dataInput.read();
        int ch3 = this.dataInput.read();
        int ch4 = this.dataInput.read();
        // Bytes read are 0 to 255, so the OR is negative only if one read returned -1.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        if (byteOrder == LITTLE_ENDIAN) {
            // For bytes 01 02 03 04, little-endian gives 0x04030201 and big-endian gives
            // 0x01020304.
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
        }
        if (byteOrder == BIG_ENDIAN) {
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        }
        // Reached only when byteOrder is neither constant, for example null.
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override // java.io.DataInput
    public String readLine() {
        Log.d("ExifInterface", "Currently unsupported");
        return null;
    }

    @Override // java.io.DataInput
    public long readLong() throws IOException {
        this.position += 8;
        int ch1 = this.dataInput.read();
        int ch2 = this.dataInput.read();
        int ch3 = this.dataInput.read();
        int ch4 = this.dataInput.read();
        int ch5 = this.dataInput.read();
        int ch6 = this.dataInput.read();
        int ch7 = this.dataInput.read();
        int ch8 = this.dataInput.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        }
        if (byteOrder == LITTLE_ENDIAN) {
            // Each byte is cast to long before shifting; in int arithmetic, shifts of 32 or more
            // would wrap.
            return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32)
                    + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + ch1;
        }
        if (byteOrder == BIG_ENDIAN) {
            return ((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32)
                    + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + ch8;
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override // java.io.DataInput
    public short readShort() throws IOException {
        this.position += 2;
        int ch1 = this.dataInput.read();
        int ch2 = this.dataInput.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        if (byteOrder == LITTLE_ENDIAN) {
            // The short cast gives a signed result: bytes FF 7F give 32767, and FF FF gives -1.
            return (short) ((ch2 << 8) + ch1);
        }
        if (byteOrder == BIG_ENDIAN) {
            return (short) ((ch1 << 8) + ch2);
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override // java.io.DataInput
    public String readUTF() throws IOException {
        this.position += 2;
        return this.dataInput.readUTF();
    }

    @Override // java.io.DataInput
    public int readUnsignedByte() throws IOException {
        this.position++;
        // A single byte needs no byte-order handling, so this passes through.
        return this.dataInput.readUnsignedByte();
    }

    @Override // java.io.DataInput
    public int readUnsignedShort() throws IOException {
        this.position += 2;
        int ch1 = this.dataInput.read();
        int ch2 = this.dataInput.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        if (byteOrder == LITTLE_ENDIAN) {
            // No cast here, so the result stays in 0 to 65535: bytes 34 12 give 0x1234, which is
            // 4660.
            return (ch2 << 8) + ch1;
        }
        if (byteOrder == BIG_ENDIAN) {
            return (ch1 << 8) + ch2;
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override // java.io.InputStream
    public void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override // java.io.DataInput
    public int skipBytes(int n) {
        // Callers move forward with skipFully instead.
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }

    @Override // java.io.DataInput
    public void readFully(byte[] bytes, int offset, int length) throws IOException {
        this.position += length;
        // Reads exactly length bytes or throws.
        this.dataInput.readFully(bytes, offset, length);
    }

    @Override // java.io.InputStream
    public int read(byte[] bytes, int offset, int length) throws IOException {
        // May return fewer bytes than requested; position grows by the count returned.
        int bytesRead = this.dataInput.read(bytes, offset, length);
        this.position += bytesRead;
        return bytesRead;
    }
}
