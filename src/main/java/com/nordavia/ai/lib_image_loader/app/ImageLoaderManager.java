package com.nordavia.ai.lib_image_loader.app;

import android.content.Context;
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
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载管理器：http(s) 地址、本地文件路径、content/file Uri 和资源 id 都可加载。
 * The image is read and decoded off the main thread and shown on it; until then, and when loading
 * fails, the view shows the placeholder. A view shows only the image last asked for it.
 */
public class ImageLoaderManager {

    private static final int MODE_VIEW = 0;
    private static final int MODE_CIRCLE = 1;
    private static final int MODE_ROUNDED = 2;

    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;
    /** Longest side a decoded image keeps. */
    private static final int MAX_SIZE = 1080;
    private static final int TIMEOUT_MS = 15000;

    private static volatile ImageLoaderManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The source last asked for each view, so that a late answer for an older one is dropped. */
    private final Map<ImageView, Object> requests = new WeakHashMap<>();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片到 ImageView
     */
    public void displayImageForView(ImageView imageView, Object url) {
        load(imageView, url, MODE_VIEW, 0, 0, null);
    }

    /**
     * 加载图片到 ImageView，加载中显示 placeholderResId
     *
     * @param errorDrawable shown when loading fails; null: the placeholder stays
     */
    public void displayImageForView(ImageView imageView, Object url, Drawable errorDrawable, int placeholderResId) {
        load(imageView, url, MODE_VIEW, 0, placeholderResId, errorDrawable);
    }

    /**
     * 加载圆形图片（头像等）
     */
    public void displayImageForCircle(ImageView imageView, Object url) {
        load(imageView, url, MODE_CIRCLE, 0, 0, null);
    }

    /**
     * 加载圆角图片
     *
     * @param radius corner radius in px
     */
    public void displayImageForRoundedCorners(ImageView imageView, Object url, int radius) {
        load(imageView, url, MODE_ROUNDED, radius, 0, null);
    }

    private void load(ImageView imageView, Object source, int mode, int radius, int placeholderResId, Drawable errorDrawable) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        Drawable placeholder = placeholderResId != 0 ? ContextCompat.getDrawable(context, placeholderResId)
                : defaultPlaceholder(mode, radius);
        Drawable error = errorDrawable != null ? errorDrawable : placeholder;
        if (source == null || source instanceof String && TextUtils.isEmpty((String) source)) {
            requests.remove(imageView);
            imageView.setImageDrawable(error);
            return;
        }
        if (source instanceof Integer) {
            // A resource is at hand at once; a drawable that is not a bitmap is shown as it is.
            requests.remove(imageView);
            Bitmap bitmap = mode == MODE_VIEW ? null : BitmapFactory.decodeResource(context.getResources(), (Integer) source);
            if (bitmap != null) {
                show(imageView, bitmap, mode, radius);
            } else {
                imageView.setImageResource((Integer) source);
            }
            return;
        }
        String key = source.toString();
        Bitmap cached = cache.get(key);
        if (cached != null) {
            requests.remove(imageView);
            show(imageView, cached, mode, radius);
            return;
        }
        requests.put(imageView, source);
        imageView.setImageDrawable(placeholder);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(appContext, key);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            Bitmap result = bitmap;
            if (result != null) {
                cache.put(key, result);
            }
            mainHandler.post(() -> {
                if (requests.get(imageView) != source) {
                    return;
                }
                requests.remove(imageView);
                if (result != null) {
                    show(imageView, result, mode, radius);
                } else {
                    imageView.setImageDrawable(error);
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
            width = height = Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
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
    private static Bitmap decode(Context context, String source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = open(context, source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Context context, String source) throws IOException {
        String lower = source.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " " + source);
            }
            return connection.getInputStream();
        }
        if (lower.startsWith("content://") || lower.startsWith("file://") || lower.startsWith("android.resource://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            return in;
        }
        return new FileInputStream(new File(source));
    }
}
