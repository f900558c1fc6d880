/*
 * Writes a string to a stream in the given charset, encoding it whole first; the stream is left
 * open.
 */
package core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StreamUtils {
    public static void writeText(OutputStream stream, String text, Charset charset) throws IOException {
        stream.write(text.getBytes(charset));
    }
}
