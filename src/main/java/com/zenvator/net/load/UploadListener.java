package com.zenvator.net.load;

/**
 * The outcome of a FileUploadTask, on the main thread.
 */
public interface UploadListener {

    /** The upload failed: the local path, the reply received ("" if none) and what went wrong. */
    void onFailure(String path, String json, String error);

    /** The server kept the file; response is its reply data (JSON). */
    void onSuccess(String response);
}
