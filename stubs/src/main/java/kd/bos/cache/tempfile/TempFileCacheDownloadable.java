// Stand-in for the platform's downloadable side of the temporary file cache: reads back a stored file.
package kd.bos.cache.tempfile;

import java.io.InputStream;

public interface TempFileCacheDownloadable {
    Content get(String configKey, String id);

    interface Content {
        InputStream getInputStream();

        String getFilename();
    }
}
