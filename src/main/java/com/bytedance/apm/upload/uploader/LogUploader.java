/*
 * Wraps a LogQueue for one channel, with options and policy that read LogConfigHolder on every
 * call, so a swapped config takes effect without rebuilding the queue, while AppConfig.sContext is
 * read only once, when the constructor runs. The queue's upload override posts through
 * UploaderRegistry.client and turns each response into backoff state kept in this object's fields,
 * which the policy then reports back to the queue. A success clears that state; an
 * application-level rejection or a 5xx status raises the delay along 5, 15 and 30 minutes; a crash
 * or drop-data reply jumps straight to 30 minutes. Every outcome that changes backoff is also
 * pushed to UploadStatus and UploadScheduler.
 */
package com.bytedance.apm.upload.uploader;

import com.bytedance.apm.AppConfig;
import com.bytedance.apm.status.UploadStatus;
import com.bytedance.apm.upload.UploadScheduler;
import com.bytedance.apm.upload.config.LogConfigHolder;

import java.util.List;

/**
 * APM 日志上传实现。
 *
 * <p>按 {@link com.bytedance.apm.upload.config.LogConfig} 的配置上传日志，
 * 失败时按退避策略延迟后续上传。</p>
 */
public final class LogUploader {

    /**
     * 日志队列，负责按配置批量上传日志。
     */
    public com.bytedance.frameworks.baselib.log.LogQueue logger;

    /**
     * 退避状态标记：上传失败进入退避时置为 true，上传成功后重置为 false。
     */
    boolean backingOff = false;

    /**
     * 连续失败次数：用于决定下一次的退避延迟，成功后重置为 0。
     */
    int retryCount;

    /**
     * 当前退避延迟（毫秒）。
     * 按失败次数依次为 5、15、30 分钟；成功后重置为 0。
     */
    public volatile long retryDelayMs;

    /**
     * 网络故障标记：响应状态码不大于 0 时置为 true，收到有效状态码时置为 false。
     */
    boolean networkFailed;

    /**
     * @param channel 日志通道名称
     */
    public LogUploader(final String channel) {
        // 构造 Options：使用外层传入的 channel
        com.bytedance.frameworks.baselib.log.LogQueue.Options options = new com.bytedance.frameworks.baselib.log.LogQueue.Options() {
            @Override
            public String getChannel() {
                return channel;
            }

            /**
             * 由 LogConfig 提供的通道列表
             */
            @Override
            public List<String> getChannels() {
                return LogConfigHolder.channelsFor(channel);
            }

            /**
             * 单批最大条数：从 LogConfig 读取。
             */
            @Override
            public int getMaxCount() {
                return LogConfigHolder.config.getMaxCount();
            }

            /**
             * 请求超时（毫秒）：LogConfig 提供秒值， * 1000 转毫秒。
             */
            @Override
            public long getTimeoutMs() {
                // With the default 15 seconds this gives 15000 ms; the multiplication happens in
                // int and the result is then widened to long.
                return LogConfigHolder.config.getTimeoutSeconds() * 1000;
            }
        };

        // 构造 Policy：提供退避延迟、网络故障标记、上传开关与轮询间隔
        com.bytedance.frameworks.baselib.log.LogQueue.Policy policy = new com.bytedance.frameworks.baselib.log.LogQueue.Policy() {
            /**
             * 当前退避延迟（毫秒）。
             */
            @Override
            public long getRetryDelayMs() {
                // The field is volatile, so this read sees the latest delay written by upload,
                // even when upload ran on another thread.
                return retryDelayMs;
            }

            /**
             * 网络故障标记：上次上传未得到有效状态码时为 true。
             */
            @Override
            public boolean isNetworkFailed() {
                // True only after a post returned a non-positive status; any positive status
                // clears it again.
                return networkFailed;
            }

            /**
             * 是否启用上传：从 LogConfig 读取。
             */
            @Override
            public boolean isUploadEnabled() {
                return LogConfigHolder.config.isEnabled();
            }

            /**
             * 轮询间隔（毫秒）：LogConfig 提供秒值， * 1000 转毫秒。
             */
            @Override
            public long getIntervalMs() {
                // With the default 600 seconds this gives 600000 ms, computed in long.
                return LogConfigHolder.config.getIntervalSeconds() * 1000L;
            }
        };

        // 创建日志队列，设置上下文、选项、策略
        logger = new com.bytedance.frameworks.baselib.log.LogQueue(
                AppConfig.sContext,
                options,
                policy) {

            /**
             * 上传接口：通过已注册的 {@link UploadClient} 发送数据，并根据响应更新退避状态。
             * 仅当服务端返回 message 为 "success" 时返回 true；未注册客户端时返回 false。
             */
            @Override
            public boolean upload(String url, byte[] data) {
                // Without a registered client, nothing is posted and no backoff or status field
                // changes.
                if (UploaderRegistry.client != null) {
                    UploadResponse response = UploaderRegistry.client.post(url, data);
                    // A status of zero or below counts as a network failure rather than a server
                    // answer.
                    if (response.statusCode > 0) {
                        // Any positive status clears the flag before branching, including ones
                        // that end in a plain false, such as 404.
                        networkFailed = false;
                        if (response.statusCode == 200 && response.body != null) {
                            // opt returns the raw value, so only a string exactly equal to
                            // "success" counts; any other type or text falls into the failure
                            // path.
                            if ("success".equals(response.body.opt("message"))) {
                                // 上传成功重置退避
                                backingOff = false;
                                retryCount = 0;
                                retryDelayMs = 0;
                                // A success also reports a zero delay to the scheduler, matching
                                // the reset of retryDelayMs.
                                UploadStatus.Holder.INSTANCE.lastUploadFailed = false;
                                UploadScheduler.Holder.INSTANCE.onUploadResult(true, 0);
                                return true;
                            } else {
                                // isCrash
                                final boolean iC = response.body.optInt("is_crash", 0) == 1;
                                // 丢弃数据
                                final boolean isDropData = "drop data".equals(response.body.opt("message"));
                                // A missing is_crash reads as 0 and a missing message is not "drop
                                // data", so only an explicit flag or that exact message takes this
                                // path; setting retryCount to 3 keeps every later failure at 30
                                // minutes.
                                if (iC || isDropData) { // 崩溃或丢弃数据：直接使用最长退避延迟
                                    backingOff = true;
                                    retryDelayMs = 30 * 60 * 1000;
                                    retryCount = 3;
                                    UploadStatus.Holder.INSTANCE.lastUploadFailed = true;
                                    UploadScheduler.Holder.INSTANCE.onUploadResult(false, retryDelayMs);
                                    return false;
                                }
                                // 上传失败的应用层处理： 标记退避，增加失败计数，并设置递增的退避延迟
                                backingOff = true;
                                // Worked ladder: the first failure gives 300000 ms, the second
                                // 900000 ms, and the third and later ones 1800000 ms; retryCount
                                // keeps growing past 2, but that changes nothing further.
                                if (retryCount == 0) {
                                    retryDelayMs = 5 * 60 * 1000;
                                    retryCount += 1;
                                } else if (retryCount == 1) {
                                    retryDelayMs = 15 * 60 * 1000;
                                    retryCount += 1;
                                } else {
                                    retryDelayMs = 30 * 60 * 1000;
                                    retryCount += 1;
                                }
                                UploadStatus.Holder.INSTANCE.lastUploadFailed = true;
                                UploadScheduler.Holder.INSTANCE.onUploadResult(false, retryDelayMs);
                                return false;
                            }

                        } else if (500 <= response.statusCode &&
                                600 >= response.statusCode) {
                            // 上传失败的应用层处理： 标记退避，增加失败计数，并设置递增的退避延迟
                            backingOff = true;
                            // Statuses from 500 to 600 inclusive share the same ladder and
                            // retryCount as application-level rejections, so the two kinds of
                            // failure push each other's delay upward.
                            if (retryCount == 0) {
                                retryDelayMs = 5 * 60 * 1000;
                                retryCount += 1;
                            } else if (retryCount == 1) {
                                retryDelayMs = 15 * 60 * 1000;
                                retryCount += 1;
                            } else {
                                retryDelayMs = 30 * 60 * 1000;
                                retryCount += 1;
                            }
                            UploadStatus.Holder.INSTANCE.lastUploadFailed = true;
                            UploadScheduler.Holder.INSTANCE.onUploadResult(false, retryDelayMs);
                            return false;
                        } else {
                            // Other positive statuses, such as 404 or a 200 with a null body, fail
                            // without touching backoff, UploadStatus or the scheduler.
                            return false;
                        }

                    } else {
                        // Only the flag changes here; retryDelayMs and retryCount keep their
                        // previous values, and the scheduler is not told.
                        networkFailed = true;
                        return false;
                    }
                }
                // Reached only when no client is registered.
                return false;
            }

        };
    }
}
