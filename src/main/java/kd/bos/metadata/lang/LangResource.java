/*
 * Loads an XML resource for the current language and deserializes it with ObjectMapper into the
 * requested class, falling back to a new instance of that class when anything fails.
 */
package kd.bos.metadata.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.rule.ObjectMapper;

public class LangResource{
	private static Log log = LogFactory.getLog(LangResource.class);
	
	public static final String LANG_SUFFIX = "_J";

	public static <T> T loadResourceByUrl(URL url,Class<T> serClass) {

		T result=null;
		
		StringBuilder sBuffer = new StringBuilder();
		try {

			if(url==null) {
				return serClass.newInstance();
			}
			String path;
			// For a non-default language the language tag is inserted before the last dot, e.g.
			// 'form.xml' with language X becomes 'form.X.xml'.
			if (Lang.defaultLang() == Lang.get()) {
				path = url.toExternalForm();
			}else {
				String resPath = url.toExternalForm();
				String currentLang = Lang.get().toString();

				int lastDot = resPath.lastIndexOf('.');
				if (-1 != lastDot) {
					String prefix = resPath.substring(0, lastDot);
					String suffix = resPath.substring(lastDot);
					path = prefix + '.' + currentLang + suffix;
				}else {
					path = url.toExternalForm();
				}
			}

			try(BufferedReader xmlStringReader =new BufferedReader(new InputStreamReader(new URL(path).openStream(),"UTF-8"))){
				String s;
				// Lines are concatenated with line separators; on a read error whatever was read,
				// possibly nothing, is still parsed.
				while((s = xmlStringReader.readLine()) != null)
				{
					sBuffer.append(s).append('\n');
				}
			}catch (IOException e) {
				log.error(e);
			}
			result=ObjectMapper.fromXML(sBuffer.toString(), serClass);
		}catch(Exception e) {
			try {
				result=serClass.newInstance();
			}catch(Exception egnore) {
				result=null;
			}
		}
		
		return result;
		
	}
	
}
