/*
 * Loads a bitmap into an ImageView by trying three tiers in order: an in-memory LRU cache, then
 * the local cache, then the network. The lazily created singleton builds one memory cache and one
 * local cache and hands both to the network loader, so all three tiers share the same stores.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

public class ImageLoader {

    private   MemoryCacheUtils mMemoryCacheUtils;
    private   LocalCacheUtils mLocalCacheUtils;
    private NetCacheUtils mNetCacheUtils;
    private static ImageLoader mInstance;

    public static ImageLoader getInstance(){
        if (mInstance== null){
            synchronized (ImageLoader.class){
                if (mInstance == null){
                    mInstance = new ImageLoader();
                }
            }
        }
        return mInstance ;
    }

    private ImageLoader(){
        mMemoryCacheUtils = new MemoryCacheUtils();
        mLocalCacheUtils = new LocalCacheUtils() ;
        mNetCacheUtils = new NetCacheUtils(mLocalCacheUtils,mMemoryCacheUtils) ;
    }

    public MemoryCacheUtils getMemoryCache(){
        return mMemoryCacheUtils ;
    }

    public LocalCacheUtils getLocalCache(){
        return mLocalCacheUtils ;
    }

    /**
     * An empty or null url returns at once and leaves the view untouched. A local hit is also
     * copied into memory, so the next call for the same url is served from the first tier.
     */
    public void loadImageView(ImageView imageView, String url) {
        // 优先从内存中读取
        if(TextUtils.isEmpty(url)){
            return ;
        }
        Bitmap memoryBitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
        if (memoryBitmap != null) {
            imageView.setImageBitmap(memoryBitmap);
            return;
        }

        // 从本地中读取
        Bitmap localBitmap = mLocalCacheUtils.getBitmapFromLocal(url);

        if (localBitmap != null){
            imageView.setImageBitmap(localBitmap);
            // 从本地中获取,则放到内存中一份
            mMemoryCacheUtils.setBitmapToMemory(url , localBitmap);
            return;
        }
        // 网络加载图片
         mNetCacheUtils.getBitmapFromNet(imageView, url) ;
    }
}
