/*
 * Checks a GZIPOutputStream from this package. Both constructors must produce output that
 * decompresses back to the input. The deflate body from the one-argument form must match raw
 * deflate at best compression, and the body from the two-argument form must match the default
 * level. The test compares bodies by stripping the gzip header and trailer, then deflating the
 * same fixed data with a raw Deflater.
 */
package com.ixdetro.analysis;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

public class GZIPOutputStreamTest {
    private static final byte[] DATA = new byte[50000];

    static {
        // Seed 1 makes DATA identical on every run, and six letters from a to f make it
        // compressible.
        Random random = new Random(1);
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) ('a' + random.nextInt(6));
        }
    }

    @Test
    public void oneArgumentConstructorCompressesAtBestLevelTheOthersAtDefault() throws IOException {
        ByteArrayOutputStream best = new ByteArrayOutputStream();
        ByteArrayOutputStream byDefault = new ByteArrayOutputStream();
        GZIPOutputStream bestGzip = new GZIPOutputStream(best);
        bestGzip.write(DATA);
        bestGzip.close();
        // The second argument, 1024, selects the two-argument constructor, which is expected to
        // use the default level.
        GZIPOutputStream defaultGzip = new GZIPOutputStream(byDefault, 1024);
        defaultGzip.write(DATA);
        defaultGzip.close();

        assertArrayEquals(DATA, new GZIPInputStream(new ByteArrayInputStream(best.toByteArray())).readAllBytes());
        assertArrayEquals(DATA, new GZIPInputStream(new ByteArrayInputStream(byDefault.toByteArray())).readAllBytes());
        assertArrayEquals(deflate(Deflater.BEST_COMPRESSION), body(best));
        assertArrayEquals(deflate(Deflater.DEFAULT_COMPRESSION), body(byDefault));
    }

    /**
     * The deflate data between the 10-byte gzip header and the 8-byte trailer.
     */
    private static byte[] body(ByteArrayOutputStream gzip) {
        byte[] bytes = gzip.toByteArray();
        // The range assumes a header with no optional fields. A 1000-byte output, for example,
        // keeps bytes 10 to 991, which is 982 bytes.
        return Arrays.copyOfRange(bytes, 10, bytes.length - 8);
    }

    private static byte[] deflate(int level) {
        // nowrap set to true produces raw deflate with no zlib header or checksum, the same form a
        // gzip body uses.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(DATA);
        deflater.finish();
        byte[] buf = new byte[DATA.length];
        // deflate returns the number of bytes it wrote and copyOf trims the buffer to that count,
        // so this single call must emit the whole stream within DATA.length bytes.
        return Arrays.copyOf(buf, deflater.deflate(buf));
    }
}
