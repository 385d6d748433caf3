/*
 * LoadPic checks an in-memory LRU cache first. On a miss it downloads on a three-thread pool
 * through returnBitMap and posts the result to the main thread. There the image is cached and
 * shown only if the view still wants that URL. bitmapToFile writes a bitmap as PNG. The cache,
 * view-to-URL map, pool and main-thread handler are static and shared by every caller.
 */
package com.privonex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片的加载和图片文件的保存.
 */
public class BitMap {
    /**
     * 已下载的图片, 最多占可用内存的1/8
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in bytes, so the limit is maxMemory/8 bytes; a 256 MB heap gives
            // a 32 MB cache.
            return value.getByteCount();
        }
    };
    /**
     * 每个ImageView最后一次要显示的地址; 列表行复用时旧的下载结果不再显示
     */
    private static final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * Posts results back to the main thread, where views may be changed and targets is read.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在后台下载url的图片并显示到iv上. url为空时什么也不做.
     */
    public static void LoadPic(final String url, final ImageView iv) {
        if (url == null || url.length() == 0) {
            // Clears the view's pending URL, so a download still in flight for this view will not
            // be shown on it.
            targets.remove(iv);
            return;
        }
        // Recorded before the cache check, so the newest call for a view always supersedes any
        // earlier download.
        targets.put(iv, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = returnBitMap(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download leaves the view unchanged and is not cached, so the
                        // next call retries it.
                        if (result == null) {
                            return;
                        }
                        cache.put(url, result);
                        // Only the URL most recently requested for this view is displayed; a
                        // recycled row that moved on ignores this result.
                        if (url.equals(targets.get(iv))) {
                            iv.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步下载图片, 每次返回一张新的Bitmap(调用方可以recycle); 不能解码时返回null.
     */
    public static Bitmap returnBitMap(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 s, so a stalled download ends in an exception that LoadPic prints.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream is = conn.getInputStream();
        try {
            // decodeStream returns null for data it cannot decode, and that null is returned to
            // the caller.
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
            conn.disconnect();
        }
    }

    /**
     * 把图片以PNG保存到path, 返回该文件; 保存失败时返回null.
     */
    public static File bitmapToFile(Bitmap b, String path) {
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean saved;
            try {
                // Quality 100 has no effect for PNG, which is lossless.
                saved = b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // A false result from compress also yields null, even though the file has already been
            // created.
            return saved ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
