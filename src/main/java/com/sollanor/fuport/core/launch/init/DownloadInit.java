/*
 * Gives the shared download service a config whose executor is the network-task thread pool and
 * whose HTTP client is the network manager's OkHttp client.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import com.lm.components.download.DownloadConfig;
import com.lm.components.download.DownloadService;
import com.lm.components.networks.NetworkManager;
import com.lm.components.thread.task.TaskTypeMapper;
import com.lm.components.threadpool.thread.ThreadPoolManager;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public final class DownloadInit extends ModuleInit {
    @Override
    protected void onInit(Context context) {
        DownloadService downloadService = DownloadService.Holder.INSTANCE;

        DownloadConfig config = new DownloadConfig() {
            @Override
            public ExecutorService getExecutor() {
                // The executor is looked up on each call rather than captured once, and the pool
                // type is mapped from the NETWORK task type.
                return ThreadPoolManager.Holder.INSTANCE.getExecutor(
                        TaskTypeMapper.toPoolType(com.lm.components.thread.thread.TaskType.NETWORK));
            }

            @Override
            public OkHttpClient getOkHttpClient() {
                NetworkManager networkManager = NetworkManager.getInstance();
                // checkInited() is called before the requester is read, and the client is fetched
                // fresh on every call.
                networkManager.checkInited();
                return networkManager.getRequester().okHttpClient;
            }
        };

        // the config only takes effect before the downloader has been created
        if (downloadService.downloader == null) {
            downloadService.config = config;
        }
    }
}
