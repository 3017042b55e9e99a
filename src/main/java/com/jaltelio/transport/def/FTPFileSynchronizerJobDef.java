package com.jaltelio.transport.def;

/**
 * Verzeichnis-Synchronisierung über FTP (FTPUtilities), je Ordner ein FTPFileSynchronizerFolderInfo.
 */
public class FTPFileSynchronizerJobDef extends FileSynchronizerJobDef
{
}
