/*
 * Base for the log parsers. It stores the collector and settings passed to initialize, and it
 * provides empty start, scanFile and finish hooks that subclasses override. It also keeps a
 * finished flag that subclasses can set but the shown code never clears, and it builds eigen
 * records from issue reports.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.LogEigen;
import com.mediatek.qaat.AnalysisPlugin;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogAnalysisReport;
import com.mediatek.qaat.config.ExecutionSettings;

import java.io.File;

public abstract class AbstractParser implements AnalysisPlugin{
	
	protected LogAnalysisReport collector;
	protected ExecutionSettings config;
	private boolean finished = false;

	@Override
	public void initialize(LogAnalysisReport collector, ExecutionSettings config) {
		this.collector = collector;
		this.config = config;
	}

	@Override
	public void start() {
		
	}

	@Override
	public void scanFile(File file) {
		
	}

	@Override
	public void finish() {
		
	}
	
	@Override
	public final boolean isFinished() {
		return finished;
	}
	
	protected final void markFinished() {
		this.finished = true;
	}
	
	@Override
	public final LogEigen buildEigen(IssueReport r) {
		LogEigen eigen = new LogEigen();
		eigen.setKeyInfo(r.getKeyInfo());
		eigen.setCreateTool("QAAT");
		// Key info must be set on the report before this call, because its hashCode is taken here.
		eigen.setKeyHashcode(r.getKeyInfo().hashCode());
		eigen.setSource(r.getSource());
		eigen.setEigenType(r.getEigenType());
		return eigen;
	}
	
}
