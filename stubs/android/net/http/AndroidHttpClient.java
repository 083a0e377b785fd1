// Stand-in for android.net.http.AndroidHttpClient, which Android dropped and the SDK 35 class path
// does not hold: only the two static helpers the app calls, doing the same work (bodies of at least
// 256 bytes are gzipped and marked "Content-Encoding: gzip", smaller ones are sent as they are).
package android.net.http;

import android.content.ContentResolver;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class AndroidHttpClient {
    /** Android's default smallest body worth compressing, in bytes. */
    private static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;

    private AndroidHttpClient() {
    }

    /** The smallest body, in bytes, that getCompressedEntity gzips. */
    public static long getMinGzipSize(ContentResolver resolver) {
        return DEFAULT_SYNC_MIN_GZIP_BYTES;
    }

    /** The body as an entity: gzipped, with the gzip content encoding, once it reaches the minimum size. */
    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver)
            throws IOException {
        AbstractHttpEntity entity;
        if (data.length < getMinGzipSize(resolver)) {
            entity = new ByteArrayEntity(data);
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream zipper = new GZIPOutputStream(bytes);
            zipper.write(data);
            zipper.close();
            entity = new ByteArrayEntity(bytes.toByteArray());
            entity.setContentEncoding("gzip");
        }
        return entity;
    }
}
