/*
 * Exports custom design metadata to a zip that is published as a temporary download URL, and
 * imports such a zip by deploying each metadata entry in it. For export, exportUrlFile creates a
 * unique working folder. exportZipFile then runs exportFile for each id, which writes that id's
 * DeployFiles, and afterwards zips the folder and deletes the loose files. The zip is uploaded to
 * the temp file cache and the folder is removed. importUrlFile reads the cached zip named by the
 * URL's query and passes each matching entry to MetaDeploy.deployMetadata. Both directions report
 * through a caller-supplied map using the keys below.
 */
package kd.bos.metadata.deploy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.util.FileUtils;

/**
 * 自定义元数据单独导入
 *
 */
public class CustomMetaDeploy {

    private static final Log LOGGER = LogFactory.getLog(CustomMetaDeploy.class);

    /**
     * Keys of the caller's result map. exportZipFile checks KEY_ERROR after all ids are written,
     * and the import appends to the list under KEY_ERROR_MSGS or KEY_SUCCESS_FILES, creating it on
     * first use.
     */
    private static final String KEY_ERROR = "error";
    private static final String KEY_ERROR_MSGS = "err_msgs";
    private static final String KEY_SUCCESS_FILES = "success_files";
    /**
     * Every non-directory import entry must start with this prefix, or the whole import stops.
     */
    private static final String SUBPATH_METADATA = "metadata";
    private static final String BOS_METADATA = "bos-metadata";

    private static final String ERROR_STR_SQL = "Error:%s. sql:%s";

    /**
     * Suffix without the dot; the import accepts entries ending in "." plus this suffix, or the
     * same with a trailing "x".
     */
    private String custFileType; //导入导出文件后缀
    /**
     * Passed to MetadataDao when reading export files; both types stay null when the one-argument
     * constructor is used.
     */
    private IDataEntityType custDesignMetaType = null;
    private IDataEntityType custDesignMetaType_Lang = null;

    public CustomMetaDeploy(String custFileType){
        this.custFileType = custFileType;
    }

    public CustomMetaDeploy(IDataEntityType custDesignMetaType, IDataEntityType custDesignMetaType_Lang, String custFileType){
        this.custDesignMetaType = custDesignMetaType;
        this.custDesignMetaType_Lang = custDesignMetaType_Lang;
        this.custFileType = custFileType;
    }

    /**
     * 获取导出下载路径
     * @param ids 要导出元数据 id数组
     * @param exportResult 返回执行结果
     * @return zip压缩文件路径
     */
    public String exportUrlFile(String[] ids, Map<String, Object> exportResult) {
        // 用户主目录下
        String property = System.getProperty("user.home");
        // A global id names the working folder, so separate exports never write into the same
        // directory.
        String tempPath = String.valueOf(DB.genGlobalLongId());
        String localPath = FileUtils.cleanString(property + File.separator + "KINGDEEDOWNLOAD" + File.separator + tempPath);
        File file = new File(FileUtils.cleanString(localPath));
        if (!file.exists()) {
            file.mkdirs();
        }
        // A blank result means exportResult holds an error or no zip was produced; null is then
        // returned without uploading.
        String zipFullFileName = exportZipFile(localPath, ids, exportResult);
        if (StringUtils.isBlank(zipFullFileName)) {
            DeployFileUtils.deleteKd(file);
            return null;
        }
        String checkFilePath = FileUtils.cleanString(zipFullFileName);
        Path zipPath = Paths.get(checkFilePath);
        // The last path element is the zip's plain file name, used as the name of the cached
        // download.
        String zipFileName = zipPath.getName(zipPath.getNameCount() - 1).toString();
        String fileUrl = null;
        try (InputStream in = new BufferedInputStream(Files.newInputStream(zipPath))) {
            // An IOException is logged, marked as an error in exportResult and leaves fileUrl null,
            // so callers get null here as on export failure; the folder is still deleted below.
            fileUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFileName, in, 5000);
        } catch (IOException ioe) {
            LOGGER.error(ioe.getMessage());
            exportResult.put("success", false);
            exportResult.put(KEY_ERROR, true);
        }

        DeployFileUtils.deleteKd(file);
        return fileUrl;
    }

    /**
     * 导出指定元数据
     * @param exportPath 导出路径
     * @param ids 要导出元数据ids
     * @param exportResult 返回执行结果
     * @return zip压缩文件路径
     */
    public String exportZipFile(String exportPath, String[] ids, Map<String, Object> exportResult) {
        List<String> exportFullFiles = new ArrayList<>(ids.length * 4);
        List<String> exportFiles = new ArrayList<>(ids.length * 4);
        // Errors from every id collect in the same map and are checked once after the loop, so one
        // failing id cancels the zip for all.
        for (String id : ids) {
            exportFile(exportPath, id, exportFullFiles, exportFiles, exportResult);
        }
        // 如果异常，返回空文件路径
        if (exportResult.get(KEY_ERROR) != null) {
            return "";
        }
        // Defaults to the first id; otherwise the first saved file name up to its first dot, e.g.
        // "a.b.xml" gives "a".
        String zipFileName = ids[0];
        // 有导出文件时，使用首个导出文件名作为压缩包名
        if (!exportFiles.isEmpty() && StringUtils.isNotBlank(exportFiles.get(0))) {
            zipFileName = exportFiles.get(0);
            String[] strs = zipFileName.split("\\.");
            zipFileName = strs[0];
        }
        // Zipping must come before deleteFiles, which clears the loose metadata files; "success"
        // is set even if the zip is then not found and "" is returned.
        DeployFileUtils.zipFiles(zipFileName, exportPath);
        DeployFileUtils.deleteFiles(exportPath);
        exportResult.put("success", true);
        File zipFile = new File(FileUtils.cleanString(exportPath + File.separator + zipFileName + ".zip"));
        if (zipFile.exists()) {
            return zipFile.getPath();
        }
        return "";
    }
    /**
     * 指定元数据导出到指定目录
     * @param exportPath 导出路径
     * @param id 元数据id
     * @param exportFullFiles　导出文件list
     * @param exportFiles　文件名list
     * @param checkInMsg 返回执行结果
     */
    private void exportFile(String exportPath, String id, List<String> exportFullFiles, List<String> exportFiles,
                            Map<String, Object> checkInMsg) {
        List<DeployFile> list = null;
        // One id can yield several DeployFiles, each saved as its own file under exportPath.
        list = MetadataDao.getCustMetadataDeployFile(id, custDesignMetaType, custDesignMetaType_Lang, custFileType);
        for (DeployFile deployFile : list) {
            String fileName = deployFile.getFileName();
            String fileContent = deployFile.getFileContent();
            if (fileName.endsWith("x") && fileName.indexOf("zh_CN") < 0) {
            }
            // A blank return means the file was not saved; only saved files are recorded, so both
            // lists stay aligned by index.
            String exportFile = DeployFileUtils.saveMetaXmlFile(exportPath, fileName, fileContent, checkInMsg);
            if (StringUtils.isNotBlank(exportFile)) {
                exportFullFiles.add(exportFile);
                exportFiles.add(fileName);
            }
        }
    }

    /**
     * 导入指定下载Url文件
     * @param fileUrl 导入元数据压缩url
     * @param importResult 返回导入结果
     * @return 成功：返回true 失败返回false
     */
    public boolean importUrlFile(String fileUrl, Map<String, Object> importResult) {
        // If custFileType is "abc", entries ending in ".abc" or ".abcx" are deployed.
        String xmlFileSuffix = "." + custFileType;
        String langFileSuffix = "." + custFileType + "x";
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();

        TempFileCacheDownloadable.Content zipContent = null;
        try {
            // Each query pair is split on "="; only configKey and id are used to fetch the cached
            // zip.
            String[] queryParams = new URL(fileUrl).getQuery().split("&");
            Map<String, String> downloadFileParams = new HashMap<>(queryParams.length);
            for (String queryParam : queryParams) {
                String[] p = queryParam.split("=");
                downloadFileParams.put(p[0], p[1]);
            }
            zipContent = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        } catch (MalformedURLException exp) {
            importResult.put(KEY_ERROR, true);
            List<String> errMsgs = (List<String>) importResult.computeIfAbsent(KEY_ERROR_MSGS, k -> new ArrayList<String>(10));
            String errMsg = ResManager.loadKDString("导入失败：解析压缩文件出现异常。", "CustomMetaDeploy_0", BOS_METADATA, new Object[0]);
            errMsgs.add(errMsg);
            return false;
        }

        // Each accepted entry is read byte by byte into a fresh 5 MB buffer; a byte arriving after
        // it is full throws IOException, which the catch below reports as an import failure.
        int limitsiz = 5 * 1024 * 1024;
        DeployParameter deployParam = new DeployParameter();
        // One MetaDeploy with default parameters deploys every entry in turn.
        MetaDeploy metaDeploy = new MetaDeploy(deployParam);
        try (InputStream inStream = zipContent.getInputStream();
             ZipInputStream zipIn = new ZipInputStream(inStream);) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String metaName = zipEntry.getName();
                    // 判断目录结构
                    if (!metaName.startsWith(SUBPATH_METADATA)) {
                        importResult.put(KEY_ERROR, true);
                        List<String> errMsgs = (List<String>) importResult.computeIfAbsent(KEY_ERROR_MSGS, k -> new ArrayList<String>(10));
                        String errMsg = String.format(ResManager.loadKDString("导入失败：【%s】文件目录结构和导出生成的目录结构不一致，请参考导出生成的文件目录结构。", "CustomMetaDeploy_1", BOS_METADATA, new Object[0]), metaName);
                        errMsgs.add(errMsg);
                        return false;
                    }
                    // 只导入指定后缀的元数据文件
                    if (!metaName.endsWith(xmlFileSuffix) && !metaName.endsWith(langFileSuffix)) {
                        continue;
                    }
                    int readLength = 0;
                    int len = 0;
                    byte[] buf = new byte[limitsiz];
                    while ((readLength = zipIn.read()) != -1) {
                        if (len >= buf.length) {
                            throw new IOException("Zip entry exceeds size limit: " + metaName);
                        }
                        buf[len] = (byte) readLength;
                        len++;
                    }
                    // Decoded as UTF-8, the encoding the exported metadata files are written in.
                    String xmlContent = new String(buf, 0, len, StandardCharsets.UTF_8);
                    metaDeploy.deployMetadata(xmlContent);
                    List<String> successFiles = (List<String>) importResult.computeIfAbsent(KEY_SUCCESS_FILES, k -> new ArrayList<String>(10));
                    successFiles.add(metaName);
                }
            }
        } catch (Exception ex) {
            // Any read or deploy failure ends the import; the message names the zip file when the
            // cached content was obtained.
            LOGGER.warn(ex);
            importResult.put(KEY_ERROR, true);
            List<String> errMsgs = (List<String>) importResult.computeIfAbsent(KEY_ERROR_MSGS, k -> new ArrayList<String>(10));
            String errMsg = null;
            if (zipContent != null) {
                errMsg = String.format(ResManager.loadKDString("导入失败：解析压缩文件【%1$s】出现异常。", "CustomMetaDeploy_2", BOS_METADATA, new Object[0]), zipContent.getFilename());
            } else {
                errMsg = ResManager.loadKDString("导入失败：解析压缩文件出现异常。", "CustomMetaDeploy_0", BOS_METADATA, new Object[0]);
            }
            errMsgs.add(errMsg);
            return false;
        }
        // True only when every non-directory entry had the metadata prefix and every matching one
        // was deployed.
        return true;
    }

}
