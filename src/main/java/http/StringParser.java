/*
 * Reads a whole input stream into memory in 4096-byte chunks and decodes the collected bytes as
 * UTF-8 text.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a response body as UTF-8 text. */
public class StringParser {
    public Object parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop ends on a read of 0 bytes as well as at end of stream (-1).
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
