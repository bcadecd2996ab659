package com.qualcomm.ltebc.aidl;

/**
 * The "fileInfo" object of a fileAvailable notification: {uri, contentType, downloadedLocation}.
 * downloadedLocation is the file:// URI of the completed temp file. Plain holder; nothing here
 * checks the values.
 */
public class FileInfo {
    public String uri;
    public String contentType;
    public String downloadedLocation;
}
