/*
 * Glide module that sets the disk cache, the decode format and a memory cache sized from the
 * device's memory class when Glide is built; it registers no extra components.
 */
package com.talvedor.player.utility;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class AppGlideConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        int cacheSize = 1;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize));

        // Set default image format to 16 bit RGB format
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        // Use an eighth of the app's memory class for the memory cache
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so a memory class of 256 gives 1024 * 1024 * 256 / 8 =
        // 33,554,432 bytes (32 MB) for the LRU cache.
        int memoryCacheSize = (1024 * 1024 * activityManager.getMemoryClass()) / 8;

        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

    }

    @Override
    public void registerComponents(Context context, Glide glide){
        // Do nothing.
    }
}
