/*
 * Saves each preview bitmap the theme image loader delivers as a PNG in the share cache folder and
 * hands its file URI to the report page. The save runs on TaskRunner, but the URI is appended to
 * ThemeReportActivity.attachmentUris at once. sendEmail later attaches whatever that list holds.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.llstore.view.ShareThemeLayout;

import java.io.File;

// 将加载完成的图片保存到分享缓存目录，并作为举报邮件的附件
class ReportAttachmentListener extends ThemeImageLoader.LoadingListener {

    final ThemeReportActivity activity;
    final String fileName;

    ReportAttachmentListener(ThemeReportActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
        // The name comes from ThemeReportActivity.onCreate, where an index suffix keeps the names
        // of different previews apart.
        final String path = ShareThemeLayout.SHARE_CACHE_DIR + java.io.File.separator + fileName;
        TaskRunner.execute(new Runnable() {
            public void run() {
                BitmapUtil.saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, 100);
            }
        });
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            activity.attachmentUris.add(uri);
        }
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
