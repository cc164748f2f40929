package com.melviria.launcherstyleoppof5theme.common.net.download;

/**
 * Called once per chunk with finished false, then once more with finished true when reading stops.
 */
public interface ProgressListener {
    /**
     * 报告当前下载的进度
     * @param total 总长度
     * @param current 已下载的长度
     * @param finished 是否已经下载完毕。
     */
    void onProgress(long total, long current, boolean finished);
}
