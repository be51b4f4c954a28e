/*
 * Puts images from URLs into ImageViews through two caches shared by every instance: an in-memory
 * LRU of bitmaps and files under the app cache's images folder. DisplayImage answers a memory hit
 * at once; otherwise it shows a placeholder and queues a job on a three-thread pool. The job reads
 * the cached file, downloading it first when absent, then decodes it and stores it in memory. The
 * result is posted to the main thread, which sets it only if the view still wants that URL. The
 * caller's callback gets OnStartLoadImage first, then OnFinishLoadImage with the byte count, or 0
 * when nothing loaded.
 */
package peldemex.my.component.cachemanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.peldemex.diskonan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews through a shared memory cache and a file cache.
 */
public class ImageLoader {
    /**
     * The budget is in bytes, the lower of an eighth of the heap limit and 32 MiB: a 128 MiB heap
     * gives 16 MiB, and a 512 MiB heap is capped at 32 MiB.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Measures entries in bytes, the same unit as the budget above.
            return bitmap.getByteCount();
        }
    };
    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    // The URL each ImageView wants now; a recycled view only shows its latest one.
    private static final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Posts finished loads to the main looper, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        // The directory is not created here; download() creates it before its first write.
        cacheDir = new File(context.getCacheDir(), "images");
    }

    public void DisplayImage(String url, ImageView imageView, FinishLoadImage finishLoadImage) {
        DisplayImage(url, imageView, finishLoadImage, R.drawable.no_image);
    }

    public void DisplayImage(final String url, final ImageView imageView,
                             final FinishLoadImage finishLoadImage, int placeholderRes) {
        // Recorded before any early return, so a slower load started earlier for the same view
        // finds a different URL and leaves the view alone.
        imageViews.put(imageView, url);
        finishLoadImage.OnStartLoadImage();
        // A null URL skips the memory lookup, because LruCache rejects null keys; the worker then
        // gets null from loadBitmap and reports 0 bytes.
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            // On a hit both callbacks run synchronously, inside this call.
            finishLoadImage.OnFinishLoadImage(cached.getByteCount());
            return;
        }
        imageView.setImageResource(placeholderRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap != null) {
                    // Only non-null bitmaps are stored, because LruCache rejects null values.
                    memoryCache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null bitmap implies a non-null url, since loadBitmap returns null
                        // for null, so equals cannot throw here.
                        if (bitmap != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // Runs even when the view has moved on to another URL or the load failed,
                        // so every start is matched by one finish.
                        finishLoadImage.OnFinishLoadImage(bitmap == null ? 0 : bitmap.getByteCount());
                    }
                });
            }
        });
    }

    /**
     * listFiles gives null when the folder was never created, which happens if nothing was
     * downloaded yet.
     */
    public void clearCache() {
        memoryCache.evictAll();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        // The file is named by the decimal hashCode of the URL, which can be negative, for example
        // "-1234".
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            // An existing file is reused with no network request.
            if (!file.exists()) {
                download(url, file);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that does not decode is removed, so the next request downloads it again.
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private void download(String address, File file) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = open(url);
        // HttpURLConnection does not follow redirects between http and https by itself.
        for (int i = 0; i < 5 && connection.getResponseCode() / 100 == 3; i++) {
            url = new URL(url, connection.getHeaderField("Location"));
            connection.disconnect();
            connection = open(url);
        }
        cacheDir.mkdirs();
        // Writes to a temporary file and renames it at the end, so a partial download never
        // appears under the name that loadBitmap tests with exists().
        File temp = File.createTempFile("image", ".tmp", cacheDir);
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // If the rename fails, the temporary file is dropped so it does not pile up in the folder.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot save " + file);
        }
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect and read each give up after 15 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}
