/*
 * Holds a single process-wide instance that implements IImageDepend by forwarding each call to an
 * adapter installed through setImageDependAdapter. Callers share that instance through inst(), so
 * installing an adapter once affects all of them. Until an adapter is set, or after it is set to
 * null, every method uses a fallback: 0 for the int and long results, false for the booleans, and
 * no action for setClearCacheTime.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

public class ImageDependManager implements IImageDepend {
	/**
	 * Created eagerly when the class loads, so inst() never returns null.
	 */
	private static ImageDependManager mInstance = new ImageDependManager();
	/**
	 * Each setImageDependAdapter call replaces this field; passing null brings back the fallback
	 * results.
	 */
	private IImageDepend mImageDependAdapter;

	public static ImageDependManager inst() {
		return mInstance;
	}

	public void setImageDependAdapter(IImageDepend adapter) {
		this.mImageDependAdapter = adapter;
	}

	@Override
	public int getId( int theme, boolean hideImage) {
		if (mImageDependAdapter != null) {
			return mImageDependAdapter.getId( theme, hideImage);
		}
		return 0;
	}

	@Override
	public boolean downloadImage(Context context, int theme, String referer,
                                 String url, String filePath, String key, String socialGroupId,
                                 IDownloadPublisher<String> publisher, TaskInfo info) throws Throwable {
		if(mImageDependAdapter != null){
			return mImageDependAdapter.downloadImage(context, theme,
					referer, url, filePath, key, socialGroupId, publisher, info);
		}
		return false;
	}
	
	@Override
	public boolean downloadImage(Context context, int theme, String referer,
                                 String url, String filePath, String key, String socialGroupId,
                                 IDownloadPublisher<String> publisher, String method, TaskInfo info) throws Throwable {
		// Forwards like the overload above and passes the extra method argument through unchanged.
		if(mImageDependAdapter != null){
			return mImageDependAdapter.downloadImage(context, theme,
					referer, url, filePath, key, socialGroupId, publisher, method, info);
		}
		return false;
	}

	@Override
	public long getClearCacheTime(Context context) {
		if(mImageDependAdapter != null){
			return mImageDependAdapter.getClearCacheTime(context);
		}
		return 0;
	}
	
	@Override
	public void setClearCacheTime(Context context, long time){
		if(mImageDependAdapter != null){
			mImageDependAdapter.setClearCacheTime(context, time);
		}
	}
	
	@Override
	public int requestCalcCacheSize(BaseImageManager manager){
		if(mImageDependAdapter != null){
			return mImageDependAdapter.requestCalcCacheSize(manager);
		}
		return 0;
	}
	
	@Override
	public boolean isHttpUrl(String url) {
		if (mImageDependAdapter != null) {
			return mImageDependAdapter.isHttpUrl(url);
		}
		return false;
	}
}
