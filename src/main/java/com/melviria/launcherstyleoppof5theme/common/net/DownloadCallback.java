package com.melviria.launcherstyleoppof5theme.common.net;

/**
 * Told of one request of the DownloadManager, on the request's thread: onStart, onProgress while
 * the body moves, then onSuccess with the result or onException, and onFinish() last. The result
 * also arrives as onFinish(T) and a failure as onFailure, the names some callers use.
 */
public abstract class DownloadCallback<T> {

    public void onStart() {
    }

    public void onProgress(long total, long current) {
    }

    public void onSuccess(T result) {
        onFinish(result);
    }

    public void onFinish(T result) {
    }

    /**
     * @param errorCode the HTTP status of a refused request, or -1 when no answer could be read
     */
    public void onException(Throwable throwable, int errorCode, String message) {
        onFailure(throwable, errorCode, message);
    }

    public void onFailure(Throwable throwable, int errorCode, String message) {
    }

    public void onFinish() {
    }
}
