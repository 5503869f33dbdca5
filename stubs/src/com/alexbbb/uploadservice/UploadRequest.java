// Stand-in for android-upload-service (com.alexbbb, not served by any registry): what one
// multipart upload sends: files and request headers, to a URL, under an upload id that the status
// broadcasts carry.
package com.alexbbb.uploadservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadRequest {

    static class FileToUpload {
        final String path;
        final String parameterName;
        final String fileName;
        final String contentType;

        FileToUpload(String path, String parameterName, String fileName, String contentType) {
            this.path = path;
            this.parameterName = parameterName;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    final Context context;
    final String uploadId;
    final String url;
    final List<FileToUpload> files = new ArrayList<FileToUpload>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public UploadRequest(Context context, String uploadId, String url) {
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.url = url;
    }

    /** The file at path is sent as form field parameterName, named fileName, of contentType. */
    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        files.add(new FileToUpload(path, parameterName, fileName, contentType));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The status-bar notification of the library; this stand-in shows none (status reaches the
     * app through AbstractUploadServiceReceiver only).
     */
    public void setNotificationConfig(int iconResourceID, String title, String message,
            String completed, String error, boolean autoClearOnSuccess) {
    }
}
