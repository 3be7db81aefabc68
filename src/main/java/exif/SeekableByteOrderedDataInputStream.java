/*
 * Adds seeking to ByteOrderedDataInputStream by marking the stream's start with an unlimited read
 * limit. A forward seek skips the difference; a backward seek resets to the start and skips from
 * zero. The stream must support mark and reset.
 */
package exif;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedDataInputStream extends ByteOrderedDataInputStream {
    public SeekableByteOrderedDataInputStream(byte[] bytes) {
        super(bytes);
        // A byte-array stream supports mark, so no check is needed here.
        this.dataInput.mark(Integer.MAX_VALUE);
    }

    public SeekableByteOrderedDataInputStream(InputStream in) {
        super(in);
        if (in.markSupported()) {
            this.dataInput.mark(Integer.MAX_VALUE);
        } else {
            throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
        }
    }

    public void seekTo(long pos) throws IOException {
        int position = this.position;
        // From position 100, seekTo(40) resets and skips 40 bytes, while seekTo(150) skips only
        // 50.
        if (position > pos) {
            this.position = 0;
            this.dataInput.reset();
        } else {
            pos -= position;
        }
        skipFully((int) pos);
    }
}
