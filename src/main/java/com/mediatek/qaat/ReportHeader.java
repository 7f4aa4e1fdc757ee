package com.mediatek.qaat;

import java.io.File;

/**
 * 报告头信息.
 */
public final class ReportHeader {
	private String owner;// 开发者信息
	private String toolName;
	private String analysisType;

	/**
	 * 输出文件.
	 */
	private File outputFile;

	/**
	 * 获取工具名称
	 * 
	 * @return 工具名称
	 */
	public final String getToolName() {
		return this.toolName;
	}

	/**
	 * 设置工具名称
	 * 
	 * @param toolName
	 *            工具名称
	 */
	public final void setToolName(final String toolName) {
		this.toolName = toolName;
	}

	/**
	 * 设置工具开发者信息
	 * 
	 * @param owner
	 *            开发者信息
	 */
	public final void setOwner(final String owner) {
		this.owner = owner;
	}

	/**
	 * 设置分析类型
	 * 
	 * @param analysisType
	 *            分析类型
	 */
	public final void setAnalysisType(final String analysisType) {
		this.analysisType = analysisType;
	}

	public final File getOutputFile() {
		return this.outputFile;
	}

	public final void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		// The banner ends with CRLF. Any banner field that was never set prints as "null"; the
		// output file line follows only when the file is set.
		String line = "********************************* " + this.analysisType
				+ " analysis powered by " + this.toolName + "(developed by "
				+ this.owner
				+ ") *************************************\r\n";
		sb.append(line);

		if (this.outputFile != null) {
			sb.append(this.outputFile.getAbsolutePath()).append("\r\n");
		}

		return sb.toString();
	}

}
