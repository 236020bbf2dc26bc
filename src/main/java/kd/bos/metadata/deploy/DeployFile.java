/*
 * One file of an export: its name, its text content and, for form packages, the model type of
 * the exported form.
 */
package kd.bos.metadata.deploy;

public class DeployFile {
	private final String fileName;
	private final String fileContent;
	private String modelType;

	public DeployFile(String fileName, String fileContent) {
		this.fileName = fileName;
		this.fileContent = fileContent;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileContent() {
		return fileContent;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
