/*
 * Loads an image URI into an ImageView through the shared Universal Image Loader instance. A
 * static block builds one set of display options: no placeholder drawables, exact stretched
 * scaling, memory and disk caching, and EXIF orientation applied. Each display call builds a
 * loader configuration, passes it to init, and then starts the load with those options and the
 * caller's listener.
 */
package com.nortavo.platform.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 图片加载帮助类
 */
public final class ImageLoaderHelper {

	private static ImageLoader imageLoader;
	// 配置加载Options
	private static DisplayImageOptions options;
	static {
		options = new DisplayImageOptions.Builder()
				// 设置未开始前默认图像

				.showImageOnLoading(null)
				// 不存在uri 则使用这个
				.showImageForEmptyUri(null)
				// 加载失败后使用这个
				.showImageOnFail(null)
				// 是否等比例获取图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 缓存图片在memory中，默认false
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	public static void display(String imageUri, ImageView imageView,
								final Context context, ImageLoadingListener imageLoadingListener) {

		// The configuration is rebuilt on every call, but ImageLoader.init keeps the first
		// configuration it received and ignores later ones.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				// Can slow ImageLoader, use it carefully (Better don't use it)
				// 设置缓存的详细信息，最好不要设置这个
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(5)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
				// you can pass your own memory cache
				// implementation你可以通过自己的内存缓存实现
				// 2 Mb
				// 缓存到内存的最大数据
				.memoryCacheSize(2097152)
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				// 缓存的文件数量
				.diskCache(new UnlimitedDiskCache(
						new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + File.separator + "cache"
								+ File.separator + "fo")))
				// 自定义缓存路径

				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				// connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		imageLoader.init(configuration);
		Log.e("demo_dev", "1234" + imageUri);
		// The static options passed here take the place of the configuration's simple default
		// options for this load.
		imageLoader.displayImage(imageUri, imageView, options,
				imageLoadingListener);

	}

}
