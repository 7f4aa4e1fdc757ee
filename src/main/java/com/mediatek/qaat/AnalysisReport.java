/*
 * Holds the pieces of one analysis report and renders them as text: toString writes a banner line
 * naming the title, tool name and owner, ends it with CR LF, then appends the content unchanged.
 */
package com.mediatek.qaat;

import java.io.File;

public final class AnalysisReport
{

    private String toolName;

    private String title;

    private String owner;

    private File logDir;

    private String content;

    public final String getToolName()
    {
        return toolName;
    }

    public final void setToolName(String toolName)
    {
        this.toolName = toolName;
    }

    public final void setOwner(String owner)
    {
        this.owner = owner;
    }

    public final void setContent(String content)
    {
        this.content = content;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final File getLogDir()
    {
        return logDir;
    }

    public final void setLogDir(File logDir)
    {
        this.logDir = logDir;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Any field never set is appended as the text "null", so the title, tool name and owner
        // setters should be called before printing.
        sb.append("********************************* ").append(title).append(" analysis powered by ").append(toolName)
                .append("(developed by ").append(owner).append(")").append(" *************************************\r\n");
        sb.append(content);
        return sb.toString();
    }

}
