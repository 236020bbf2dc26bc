// Stand-in for the platform's XML reader factory: a dom4j SAXReader with external entities and DTD loading off.
package kd.bos.util;

import org.dom4j.io.SAXReader;

public class SAXReaderUtil {
    public static SAXReader getSAXReader() {
        return SAXReader.createDefault();
    }
}
