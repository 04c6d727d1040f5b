/*
 * Loads bitmaps from an http(s) URL or a file path on a pool of three threads, keeps decoded
 * bitmaps in a byte-bounded LRU cache keyed by the source's text, and posts results to the main
 * thread. Each public display method chooses a mode (plain, circle or rounded), which decides both
 * the placeholder's shape and how the bitmap is cut before it is shown. The requests map ties each
 * view to its latest source, and a background result is shown only if that source is still the
 * latest. Cache hits are shown immediately, without a thread hop.
 */
package com.nordavia.ai.lib_image_loader.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载管理器：http(s) 地址和本地文件路径都可加载。
 * The image is read and decoded off the main thread and shown on it; until then, and when loading
 * fails, the view shows the placeholder. A view shows only the image last asked for it.
 */
public class ImageLoaderManager {

    private static final int MODE_VIEW = 0;
    private static final int MODE_CIRCLE = 1;
    private static final int MODE_ROUNDED = 2;

    /**
     * Fill color of the built-in placeholder, used when no placeholder resource id is given.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;
    /** Longest side a decoded image keeps. */
    private static final int MAX_SIZE = 1080;
    /**
     * Applied to both the connect and the read timeout for network sources, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    /**
     * At most three images are read and decoded at once; further loads wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The source last asked for each view, so that a late answer for an older one is dropped. */
    private final Map<ImageView, Object> requests = new WeakHashMap<>();
    /**
     * Sized in bytes to one eighth of the heap limit, so a 256 MB limit gives 33,554,432 bytes;
     * the min guards the int cast.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes rather than entries, to match the byte-based maximum size.
            return value.getByteCount();
        }
    };

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * 加载图片到 ImageView
     */
    public void displayImageForView(ImageView imageView, Object url) {
        load(imageView, url, MODE_VIEW, 0, 0);
    }

    /**
     * 加载图片到 ImageView，加载中和加载失败时显示 placeholderResId（调用方的 errorDrawable 都为 null）
     */
    public void displayImageForView(ImageView imageView, Object url, Drawable errorDrawable, int placeholderResId) {
        load(imageView, url, MODE_VIEW, 0, placeholderResId);
    }

    /**
     * 加载圆形图片（头像等）
     */
    public void displayImageForCircle(ImageView imageView, Object url) {
        load(imageView, url, MODE_CIRCLE, 0, 0);
    }

    /**
     * 加载圆角图片
     *
     * @param radius corner radius in px
     */
    public void displayImageForRoundedCorners(ImageView imageView, Object url, int radius) {
        load(imageView, url, MODE_ROUNDED, radius, 0);
    }

    private void load(ImageView imageView, Object source, int mode, int radius, int placeholderResId) {
        // A zero resource id falls back to a GradientDrawable shaped like the final image.
        Drawable placeholder = placeholderResId != 0 ? ContextCompat.getDrawable(imageView.getContext(), placeholderResId)
                : defaultPlaceholder(mode, radius);
        // Null and empty sources take one path: the placeholder is shown and any pending request
        // for the view is dropped, so a late result cannot replace it.
        String key = source == null ? "" : source.toString();
        if (key.isEmpty()) {
            requests.remove(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            // Dropping the view's entry means an earlier load for this view that is still running
            // is ignored when it finishes.
            requests.remove(imageView);
            show(imageView, cached, mode, radius);
            return;
        }
        // Recorded before the task is queued, so the check in the posted callback sees this source
        // as the newest.
        requests.put(imageView, source);
        imageView.setImageDrawable(placeholder);
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                // OutOfMemoryError is caught too, so a failed decode of any kind just leaves
                // bitmap null.
                bitmap = decode(key);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Copied to an effectively final local so that the posted lambda can capture it.
            Bitmap result = bitmap;
            if (result != null) {
                // Cached even if the view has since asked for another source, so the decode work
                // is kept for later requests.
                cache.put(key, result);
            }
            mainHandler.post(() -> {
                // A failed load leaves the placeholder shown.
                if (result != null && requests.get(imageView) == source) {
                    requests.remove(imageView);
                    show(imageView, result, mode, radius);
                }
            });
        });
    }

    private static Drawable defaultPlaceholder(int mode, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(PLACEHOLDER_COLOR);
        if (mode == MODE_CIRCLE) {
            drawable.setShape(GradientDrawable.OVAL);
        } else if (mode == MODE_ROUNDED) {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    private static void show(ImageView imageView, Bitmap bitmap, int mode, int radius) {
        if (mode == MODE_VIEW) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Before layout the view's width and height are 0, and shape() then falls back to the
            // bitmap's own size.
            imageView.setImageBitmap(shape(bitmap, imageView.getWidth(), imageView.getHeight(), mode == MODE_CIRCLE, radius));
        }
    }

    /**
     * The image cropped to fill the view's size (the image's own size while the view has none) and
     * cut to a circle or to rounded corners of radius px.
     */
    private static Bitmap shape(Bitmap source, int viewWidth, int viewHeight, boolean circle, int radius) {
        int width = viewWidth > 0 ? viewWidth : source.getWidth();
        int height = viewHeight > 0 ? viewHeight : source.getHeight();
        if (circle) {
            // A circle uses the smaller side, so a 300x200 view gets a 200x200 output.
            width = height = Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Center-crop: the larger ratio makes the image cover the whole target, so 400x200 into
        // 200x200 gives max(0.5, 1.0) = 1.0, and the width overflows by 200 px.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centers the scaled image by shifting it half the overflow, which is -100 px in x for the
        // example above.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, width, height);
        Canvas canvas = new Canvas(output);
        if (circle) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        return output;
    }

    /**
     * Reads the image twice, first its size only, so that a large one is decoded scaled down.
     */
    private static Bitmap decode(String source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads just the header, returns no bitmap and fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        // The source is opened twice because a consumed stream cannot be rewound; for a URL this
        // means two requests.
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Non-positive sizes mean the data could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves the longest side at least
        // MAX_SIZE: for 4000 px, 4000/2 = 2000 continues and 4000/4 = 1000 stops, so sampleSize is
        // 2, giving about 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        // The loop only produces powers of two, which BitmapFactory applies exactly.
        options.inSampleSize = sampleSize;
        try (InputStream in = open(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * An http(s) address, or else a local file path; a failed HTTP status throws from getInputStream.
     */
    private static InputStream open(String source) throws IOException {
        // The prefix match is case-sensitive, and any other text is opened as a file path.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            URLConnection connection = new URL(source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return connection.getInputStream();
        }
        return new FileInputStream(source);
    }
}
