/*
 * Caps how many bytes can be taken from a wrapped stream. Single reads, bulk reads and skips all
 * add what they consume to bytesRead, and once that count reaches limit the reads report end of
 * stream (-1) even if the wrapped stream holds more. The long limit is narrowed to int in the
 * constructor.
 */
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
    private final InputStream wrapped;
    private int bytesRead;
    private final int limit;

    public LimitedInputStream(InputStream wrapped, long limit) {
        this.wrapped = wrapped;
        this.limit = (int) limit;
    }

    public final int read() throws IOException {
        if (bytesRead >= limit) {
            return -1;
        }
        int result = wrapped.read();
        if (result != -1) {
            bytesRead++;
        }
        return result;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (bytesRead >= limit) {
            return -1;
        }
        // Trims the request to what remains. With limit 100, bytesRead 90 and length 32, the sum
        // 122 is at least 100, so only 10 bytes are asked of the wrapped stream.
        if (bytesRead + length >= limit) {
            length = limit - bytesRead;
        }
        int result = wrapped.read(buffer, offset, length);
        if (result != -1) {
            bytesRead += result;
        }
        return result;
    }

    public final long skip(long bytes) throws IOException {
        if (bytes + bytesRead > limit) {
            bytes = limit - bytesRead;
        }
        long skipped = wrapped.skip(bytes);
        // Counts what skip actually reports, which can be fewer bytes than were asked for.
        bytesRead = (int) (bytesRead + skipped);
        return skipped;
    }
}
