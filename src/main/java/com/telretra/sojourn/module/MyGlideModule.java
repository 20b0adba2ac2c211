/*
 * Sets up Glide's caches: a 250 MB LRU disk cache in a folder under the app cache directory, and a
 * memory cache and bitmap pool each sized to Runtime.maxMemory() cast to int, then divided by
 * eight.
 */
package com.telretra.sojourn.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class MyGlideModule implements GlideModule {

	
	int diskSize = 100*1024*1024;
	int memorySize = (int) Runtime.getRuntime().maxMemory() / 8;
	
	/**
	 * Filled on each applyOptions call; the Glide factory returns this same object, so code
	 * reading it sees Glide's own disk cache.
	 */
	public static DiskCache cache;
	
	@Override
	public void applyOptions(Context ctx, GlideBuilder builder) {
		cache = DiskLruCacheWrapper.get(
				new File(ctx.getCacheDir()+"/xfk_image_catch"), 250*1024*1024);	//可以选择任意路径和大小（自带LRU算法删除旧的缓存）
				builder.setDiskCache(new DiskCache.Factory() {
				
				@Override
				public DiskCache build() {
					return cache;
				}
		});
		builder.setMemoryCache(new LruResourceCache(memorySize));
		builder.setBitmapPool(new LruBitmapPool(memorySize));

		
	}

	

	@Override
	public void registerComponents(Context context, Glide glide) {
		

	}

}
