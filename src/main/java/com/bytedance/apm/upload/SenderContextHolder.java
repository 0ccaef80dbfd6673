package com.bytedance.apm.upload;

import android.content.Context;

import com.bytedance.apm.model.CachedEntry;
import com.bytedance.apm.util.ContextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供 APM 日志发送相关的 Context 与缓存实例。
 */
public final class SenderContextHolder {
	/**
	 * 构造时传入并经转换后保存的 Context
	 */
	public Context mContext;

	/**
	 * 按 key 缓存的实例容器
	 */
	public static final ConcurrentHashMap<String, CachedEntry> instances = new ConcurrentHashMap<>();

	/**
	 * @param ctx 任意 Context，为 null 时不保存
	 */
	public SenderContextHolder(Context ctx) {
		// With a null ctx, mContext stays null, so readers must check it before use.
		if (ctx != null) {
			// Stores the resolved Context, not the one passed in.
			this.mContext = ContextUtils.resolveContext(ctx);
		}
	}
}
