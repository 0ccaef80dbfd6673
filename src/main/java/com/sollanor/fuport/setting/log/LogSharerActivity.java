/*
 * Zips the app's log files and offers the zip to one specific chat app through a share chooser,
 * then closes itself. initContent first checks that the target package can receive text/plain
 * shares. If it can't, initContent posts notice 1 and does nothing else. Otherwise it shows the
 * zipping view and builds a path in the volatile cache directory. On an io thread it then flushes
 * the logger, gathers the .xlog/.logcat files and LogZipTask's hot files, and zips them.
 * onZipReady or onZipError then run on the main thread. Request codes 1, 2 and 10 all lead to
 * finish().
 */
package com.sollanor.fuport.setting.log;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.setting.R;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.uimodule.view.PromptBuilder;
import com.lm.components.log.Logger;
import com.lm.components.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

public class LogSharerActivity extends BaseGalleryActivity {
    static final String logDir = Constants.VOLATILE_CACHE_DIR;
    private static final String COPY_ = "flog_";
    private static final String ZIP = ".zip";

    ViewGroup zippingContainer;
    TextView sendStateView;
    boolean hasQq = false;

    String zipPath;

    @Override
    public final int getContentLayout() {
        return R.layout.layout_log_sharer;
    }

    @Override
    public final void initContent(FrameLayout container, Bundle savedInstanceState) {
        // queryShareTargets matches the package by case-insensitive substring, so any installed
        // package whose name contains the target string counts.
        hasQq = !ShareIntentHelper.queryShareTargets("text/plain",
                "com.tencent.mobileqq").isEmpty();
        if (!hasQq) {
            PromptBuilder pb = new PromptBuilder();
            pb.setContent("请先安装QQ");
            pb.setPositiveText(getString(R.string.str_ok));
            // Request code 1 is caught in onFragmentResult, so dismissing this notice closes the
            // activity without any zipping.
            pushNotice(1, pb);
            return;
        }

        zippingContainer = (ViewGroup) container.findViewById(R.id.vg_log_zipping);
        setZippingVisible(true);
        sendStateView = (TextView) container.findViewById(R.id.txt_logs_send_state);

        // The name is flog_ plus a generated file name, placed in logDir with a .zip suffix;
        // LogZipTask only carries this path back into the zip call.
        String fileName = COPY_ + FileStorage.generateFileName();
        zipPath = logDir + File.separator + fileName + ZIP;
        LogZipTask logZipTask = new LogZipTask(zipPath);
        sendStateView.setText(getString(R.string.compress_log));
        Observable.defer(new Callable<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() throws Exception {
                // Flushing before listing writes buffered log entries to disk, so they end up
                // inside the zip.
                Logger.flush();
                File crashDir = new File(Constants.LOG_DIR);

                String[] crashFiles = crashDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.contains(".xlog") || name.contains(".logcat");
                    }
                });

                if (crashFiles != null && crashFiles.length > 0) {

                    for (int i = 0; i < crashFiles.length; i++) {
                        // File.list returns bare names; prefixing the directory turns them into
                        // the full paths zipFiles needs.
                        crashFiles[i] = crashDir + File.separator + crashFiles[i];
                    }
                }
                String[] log_hots = logZipTask.listLogFiles();

                if (log_hots != null && log_hots.length != 0) {
                    // Crash/log files come first, then hot files; for example 2 + 3 names give a
                    // 5-slot array.
                    String[] tem = new String[crashFiles.length + log_hots.length];

                    System.arraycopy(crashFiles, 0, tem, 0, crashFiles.length);
                    System.arraycopy(log_hots, 0, tem, crashFiles.length, log_hots.length);
                    crashFiles = tem;
                }
                // Inside defer, the zipping runs only at subscription time, on the io scheduler
                // chosen below, not on the main thread.
                return Observable.just(FileUtils.zipFiles(crashFiles, logZipTask.zipPath));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onZipReady, onZipError);
    }

    private void setZippingVisible(boolean visible) {
        zippingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true means the zip was written and is shared; false shows the same failure notice as an
     * exception does.
     */
    Consumer<Boolean> onZipReady = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean ready) throws Exception {
            if (ready) {
                String path = zipPath;
                String title = FuCore.getContext().getString(R.string.send_qq_log);
                Intent shareIntent = TextUtils.isEmpty(path) ? null
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? ShareIntentHelper.createShareIntent(title, "text/plain", "com.tencent.mobileqq",
                        FileProvider.getUriForFile(FuCore.getContext(),
                                "com.elrivik.sweetface.provider", new File(path)))
                        : ShareIntentHelper.createShareIntent(title, "text/plain", "com.tencent.mobileqq",
                        Uri.fromFile(new File(path)));
                // Request code 10 makes onActivityResult finish the activity when the chooser
                // returns.
                startActivityForResult(shareIntent,10);
            } else {
                showZipFailure();
            }
        }
    };

    Consumer<Throwable> onZipError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            showZipFailure();
        }
    };

    /**
     * Notice request code 2 is handled in onFragmentResult, so confirming the failure notice
     * closes the screen.
     */
    final void showZipFailure() {
        // 收起压缩界面，提示压缩失败
        setZippingVisible(false);
        PromptBuilder pb = new PromptBuilder();
        pb.setContent("压缩日志失败，请稍后再试");
        pb.setPositiveText(getString(R.string.str_ok));
        pushNotice(2, pb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share started in onZipReady uses code 10; coming back from it ends this screen.
        if(requestCode == 10) {
            finish();
        }
    }

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Bundle argsFromTarget, Bundle argsToTarget) {
        super.onFragmentResult(requestCode, resultCode, argsFromTarget, argsToTarget);
        // Codes 1 and 2 are the missing-app and zip-failure notices; 10 matches the share request
        // code.
        if(requestCode == 1 ||requestCode == 2||requestCode==10 ){
            finish();
        }
    }
}
