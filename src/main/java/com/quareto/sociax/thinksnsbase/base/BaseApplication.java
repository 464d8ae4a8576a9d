/*
 * Application base that, on startup, records the application context, creates a folder on external
 * storage and configures the global image loader with memory and disk caches inside that folder.
 * It then initialises AppSettings. Static helpers expose the context, the settings and the server
 * address. A process-wide ActivityStack lets screens register and unregister themselves, look up
 * the top activity, finish one, or clear them all before the process ends.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class BaseApplication extends Application{

	/**
	 * Set in onCreate and null until then, so getAppContext must not be called earlier.
	 */
	private static Context appContext;

	/**
	 * Absolute path of the folder made by createStorageDir; the image disk cache lives in its
	 * image subfolder.
	 */
	protected static String storageDir;

	protected static ActivityStack activityStack;
	protected ImageLoader imageLoader = null;
	public static DisplayImageOptions imageOptions;

	public BaseApplication() {
		// The stack field is static but created per instance, so each construction replaces the
		// shared stack.
		activityStack = new ActivityStack();
	}

	/**
	 * 获得当前程上下文对象
	 * @return  Context 返回类型
	 */
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        appContext = getApplicationContext();
		// Must run before initImageLoader, which builds its cache path from storageDir.
		createStorageDir();
		initImageLoader();
		AppSettings.init(this);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate runs, so classes in secondary dex files can be loaded.
		MultiDex.install(this);
	}

    /**
     * 获取设置信息
     * @return String[]
     */
    public String[] getSettings() {
        return AppSettings.getSettings();
    }

	/**获取服务器地址*/
	public URI getServerUri() throws URISyntaxException{
		String path = AppSettings.getServerUrl();
		// Throws URISyntaxException when the stored server URL is not a valid URI.
		return new URI(path);
	}
	/**
	 * 设置信息
	 * @param key 名
	 * @param value 值
	 */
	public void putSetting(String key, String value) {
		AppSettings.putSetting(key, value);
	}

	/** 创建SD储存目录 */
	private void createStorageDir() {
		File pictureFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "QuareTo");
		if (!pictureFile.exists()) {
			pictureFile.mkdirs();
		}
		storageDir = pictureFile.getAbsolutePath();
	}

//	 配置图片加载工具类
	public  void initImageLoader() {
		// The loader is configured once per application object; later calls only rebuild
		// imageOptions.
		if(imageLoader == null){
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),storageDir+"/image");
			// Three FIFO threads, a 10 MB LRU memory cache (10 * 1024 * 1024 = 10485760 bytes)
			// keeping one size per image, and an unlimited disk cache with hash-code file names.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(4).
					tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory().
					memoryCache(new LruMemoryCache(10 * 1024 * 1024)).
					memoryCacheSize(10 * 1024 * 1024). // 10MB
					memoryCacheSizePercentage(13).
					diskCache(new UnlimitedDiskCache(cacheDir)).
					diskCacheSize(80 * 1024 * 1024).
					diskCacheFileCount(100).
					diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).
					imageDownloader(new BaseImageDownloader(this)).
					defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();

			ImageLoader.getInstance().init(config);
			imageLoader =ImageLoader.getInstance();
		}
		// Shared defaults for display calls: cache in memory and on disk, downsample by an integer
		// factor, and decode as RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true).
				imageScaleType(ImageScaleType.IN_SAMPLE_INT).
				bitmapConfig(Bitmap.Config.RGB_565).
				build();
	}

	public PackageInfo getPackageInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Falls back to an empty PackageInfo so callers never receive null, though its fields are
		// then unset.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	//ACTIVITY 管理器

	//添加Activity到堆栈
	public static void addActivity(Activity activity){
		activityStack.addCache(activity);
	}

	//移除Activity到堆栈
	public static void removeActivity(Activity activity){
		activityStack.removeCache(activity);
	}

	//获取顶部的activtiy
	public static Activity getTopActivity(){
		return activityStack.getLastActivity();
	}

	public static void finishActivity(Activity activity){
		activityStack.finishActivity(activity);
	}



	//关闭APP，移除所有Activity并销毁所有Activiy
	public static void exitApp(){
		activityStack.clear();
		// Clears the stack first, then ends the whole process with status 0.
		System.exit(0);
	}

	//移除所有Activity
	public static void clearActivities(){
		activityStack.clear();
	}
}
