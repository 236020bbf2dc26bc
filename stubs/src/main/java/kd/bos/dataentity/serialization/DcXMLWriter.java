// Stand-in for the platform's XML writer: a dom4j writer; element text is never trimmed, so preserved elements keep their text as is.
package kd.bos.dataentity.serialization;

import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class DcXMLWriter extends XMLWriter {
	public DcXMLWriter(Writer writer, OutputFormat format) {
		super(writer, format);
		format.setTrimText(false);
	}

	public static class XMLWriterContext {
		private final Set<String> preservedElements = new HashSet<>();

		public Set<String> getPreservedElements() {
			return preservedElements;
		}
	}
}
