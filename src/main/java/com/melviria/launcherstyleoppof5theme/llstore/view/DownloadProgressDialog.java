package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;

/**
 * The loading dialog with the percent of a theme download; back closes it, which stops the
 * download.
 */
public class DownloadProgressDialog extends LoadingDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setCancelable(true);
    }
}
