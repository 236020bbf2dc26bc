// Stand-in for the platform's temporary file cache: stores a stream and hands back a download url.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;

public interface TempFileCache {
    /** Stores the stream's bytes; the url carries the configKey and id that find them again. */
    String saveAsUrl(String name, InputStream in, int timeoutSeconds) throws IOException;
}
