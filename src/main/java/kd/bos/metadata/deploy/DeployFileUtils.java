/*
 * File helpers of the custom metadata export: export files are written under a "metadata" folder
 * of the working folder (the layout the import expects), the folder is zipped into
 * <folder>/<name>.zip, the loose files are removed beside the zip, and whole folders are deleted.
 */
package kd.bos.metadata.deploy;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class DeployFileUtils {
	private static final Log LOGGER = LogFactory.getLog(DeployFileUtils.class);
	private static final String SUBPATH_METADATA = "metadata";
	private static final String ZIP_SUFFIX = ".zip";

	private DeployFileUtils() {
	}

	/**
	 * Writes the content as UTF-8 to dir/metadata/fileName and returns that path. On failure it
	 * returns "" and records the error in result ("error" = true, message added to "err_msgs").
	 */
	@SuppressWarnings("unchecked")
	public static String saveMetaXmlFile(String dir, String fileName, String content,
			Map<String, Object> result) {
		try {
			Path path = Paths.get(dir, SUBPATH_METADATA, fileName);
			Files.createDirectories(path.getParent());
			Files.write(path, content.getBytes(StandardCharsets.UTF_8));
			return path.toString();
		} catch (IOException e) {
			LOGGER.error("save export file " + fileName + " failed", e);
			result.put("error", true);
			((List<String>) result.computeIfAbsent("err_msgs", k -> new ArrayList<String>(10)))
					.add(fileName + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Zips every file under dir, with paths relative to dir, into dir/zipName.zip.
	 */
	public static void zipFiles(String zipName, String dir) {
		Path root = Paths.get(dir);
		Path zip = root.resolve(zipName + ZIP_SUFFIX);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip));
				Stream<Path> walk = Files.walk(root)) {
			for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)
					.filter(p -> !p.equals(zip))::iterator) {
				out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Removes everything under dir except the zip files directly in it.
	 */
	public static void deleteFiles(String dir) {
		File[] children = new File(dir).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory() || !child.getName().endsWith(ZIP_SUFFIX)) {
				deleteKd(child);
			}
		}
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static void deleteKd(File file) {
		if (!file.exists()) {
			return;
		}
		try (Stream<Path> walk = Files.walk(file.toPath())) {
			for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
