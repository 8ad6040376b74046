/*
 * Declares four no-op default callbacks, so a caller overrides only the pair its uploader calls:
 * FileUploader calls onSuccess and onFailure, and UploadTask, when set up through setCallback,
 * calls onResult and onError.
 */
package com.zenvator.net.load;

/**
 * The outcome of a file upload. FileUploader calls onSuccess with the reply's data (JSON text)
 * or onFailure; the upload queue's tasks call onResult with the reply's code, data and message,
 * or onError with the reply's text. Implement the pair of the uploader used.
 */
public interface UploadCallback {

    default void onSuccess(String result) {
    }

    default void onFailure(String errCode, String msg, String responseBody) {
    }

    default void onResult(String code, String data, String msg) {
    }

    default void onError(String result) {
    }
}
