/*
 * Pairs a file URI with an integer file descriptor for temp-file list messages.
 */
package com.qualcomm.ltebc.json.data;

public class FileDescriptorData {
    public String fileUri;
    public int fileDescriptor;
}
