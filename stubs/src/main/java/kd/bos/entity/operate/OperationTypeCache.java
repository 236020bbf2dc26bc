// Stand-in for the platform's operation type cache: the operation types listed in the /OperationType.xml resource, read once.
package kd.bos.entity.operate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.exception.KDBizException;

public final class OperationTypeCache {
	private static volatile List<OperationType> types;

	private OperationTypeCache() {
	}

	public static OperationTypes loadAll() {
		return new OperationTypes(types());
	}

	/** The type whose OperationType (or, failing that, Key) is the given one; null when none is. */
	public static OperationType LoadSingle(String operationType) {
		if (operationType == null) {
			return null;
		}
		for (OperationType t : types()) {
			if (operationType.equals(t.getOperationType())) {
				return t;
			}
		}
		for (OperationType t : types()) {
			if (operationType.equals(t.getKey())) {
				return t;
			}
		}
		return null;
	}

	private static List<OperationType> types() {
		if (types == null) {
			synchronized (OperationTypeCache.class) {
				if (types == null) {
					types = read();
				}
			}
		}
		return types;
	}

	private static List<OperationType> read() {
		List<OperationType> list = new ArrayList<>();
		try (InputStream in = OperationTypeCache.class.getResourceAsStream("/OperationType.xml")) {
			if (in == null) {
				return list;
			}
			Document doc = new SAXReader().read(in);
			for (Element e : doc.getRootElement().elements()) {
				OperationType t = new OperationType();
				t.setKey(e.elementText("Key"));
				t.setOperationType(e.elementText("OperationType"));
				t.setModelType(e.elementText("ModelType"));
				t.setWebApiClass(e.elementText("WebApi"));
				t.setOpServiceClass(e.elementText("OpService"));
				list.add(t);
			}
		} catch (DocumentException | IOException e) {
			throw new KDBizException("Cannot read /OperationType.xml: " + e.getMessage());
		}
		return Collections.unmodifiableList(list);
	}
}
