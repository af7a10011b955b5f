/*
 * checkUpdateInfo builds the non-cancelable progress dialog and starts a worker thread. On that
 * thread, download streams the response body to disk and posts every UI change through the
 * main-looper handler. It ends in either install or a failure toast, and both paths close the
 * dialog first. Each instance serves one download, because the dialog and progress views set in
 * checkUpdateInfo are used by later steps.
 */
package com.quaratra.hbdigital.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.VersionUpgradeBean;
import com.quaratra.hbdigital.net.NetConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new apk into NetConst.baseFileName (as hbdigital_<version_code>.apk) on a worker
 * thread with a progress dialog, then hands it to the package installer.
 */
public class DownloadAppUtils {
    /**
     * This must match a FileProvider authority declared for this app; otherwise getUriForFile
     * throws and install shows the failure toast.
     */
    private static final String AUTHORITY = "com.ruiying.aidraw.fileprovider";
    private final Activity activity;
    private final String url;
    private final VersionUpgradeBean bean;
    /**
     * Bound to the main looper so the worker thread can hand progress updates, dismiss and install
     * to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private ProgressBar upprogressBar;
    private TextView text_progress;

    public DownloadAppUtils(Activity activity, String url, VersionUpgradeBean bean) {
        this.activity = activity;
        this.url = url;
        this.bean = bean;
    }

    public void checkUpdateInfo() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.xiazai_two_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable: only dismiss(), reached on success or failure, closes it.
        dialog.setCancelable(false);
        upprogressBar = dialog.findViewById(R.id.upprogressBar);
        text_progress = dialog.findViewById(R.id.text_progress);
        upprogressBar.setMax(100);
        dialog.show();
        // The name carries version_code, so each version gets its own file and downloading the
        // same version again overwrites it.
        final File file = new File(NetConst.INSTANCE.getBaseFileName(), "hbdigital_" + bean.version_code + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(file);
            }
        }).start();
    }

    private void download(final File file) {
        Request request = new Request.Builder().url(url).build();
        // A separate client with default timeouts is used here. execute() blocks, which is why
        // this runs on the thread started in checkUpdateInfo.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A non-2xx reply takes the same IOException path as a broken connection: the file
                // is removed and the failure toast is shown.
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int last = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Only whole-percent steps are posted to the main thread.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // contentLength() is -1 when the server sends no length, so percent then stays
                    // 0 throughout. Example: with a total of 2,000,000 bytes, percent is 1 after
                    // 20,000 bytes, and the bar moves at most 101 times.
                    if (percent != last) {
                        last = percent;
                        final int p = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                upprogressBar.setProgress(p);
                                text_progress.setText(p + "%");
                            }
                        });
                    }
                }
            }
            // Reached only after both streams are closed, so the installer gets the complete file.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    install(file);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so it does not stay in the download folder.
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    ToastUtils.showToast("下载失败");
                }
            });
        }
    }

    private void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The activity may be gone already.
        }
    }

    private void install(File file) {
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, AUTHORITY, file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Read permission lets the installer open the content Uri; NEW_TASK starts the
            // installer in its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // No installer, or the FileProvider paths do not cover the file.
            e.printStackTrace();
            ToastUtils.showToast("安装失败");
        }
    }
}
