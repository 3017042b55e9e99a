/*
 * Plain bean whose four properties are only stored and returned; no method derives one from
 * another, so the names and the two times stay independent.
 */
package com.jaltelio.flow.model.report;

/**
 * Beschreibt ein XSL-FO-Stylesheet des Servers: Anzeigename, Dateiname und Zeitstempel.
 */
public class XslFoStylesheetDescriptor
{
    private String name            = null;
    private String fileName        = null;
    /**
     * Both times are 0 until set, as in the XSL-FO editor example, which sets the name and the
     * file name to the same file name and leaves both times at 0.
     */
    private long   creationTime    = 0;
    private long   lastEditingTime = 0;

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public void setLastEditingTime(long lastEditingTime)
    {
        this.lastEditingTime = lastEditingTime;
    }

    public long getLastEditingTime()
    {
        return lastEditingTime;
    }
}
