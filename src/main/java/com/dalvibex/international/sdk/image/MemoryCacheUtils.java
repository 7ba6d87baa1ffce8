/*
 * Wraps an LruCache of bitmaps keyed by url.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCacheUtils {
    /*缓存策略*/
    private LruCache<String, Bitmap> mMemoryCache;

    public MemoryCacheUtils(){
        //缓存大小
        long maxSize=Runtime.getRuntime().maxMemory()/8;
        //创建
        mMemoryCache = new LruCache<String, Bitmap>((int)maxSize){
            //返回图片占用内存大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return mMemoryCache.get(url);
    }


    public void setBitmapToMemory(String url, Bitmap bitmap) {
        mMemoryCache.put(url,bitmap) ;
    }
}
