/*
 * Wraps Fresco's image pipeline in static calls: decode to a bitmap, save the encoded bytes to a
 * file, prefetch, and show an image blurred in a drawee view. The two fetching calls subscribe on
 * UiThreadImmediateExecutorService. That executor runs the subscriber inline when already on the
 * UI thread and posts to it otherwise, so ImageCallback methods run on the main thread. prefetch
 * and setBlurredImage report nothing back to the caller.
 */
package com.dalvatec.fresco;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image requests through the Fresco pipeline (Fresco must be initialised first).
 */
public class ImageLoader {

    /**
     * Passed to BlurPostProcessor as its blur radius.
     */
    private static final int BLUR_RADIUS = 25;

    /**
     * Decodes the image and hands a copy of the bitmap to the callback, or null on failure.
     */
    public static void fetchBitmap(final ImageCallback callback, Uri uri) {
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), null);
        // BaseBitmapDataSubscriber takes the bitmap out of the decoded image and hands over null
        // when the result is not a bitmap. That null case reaches the callback unchanged.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap when the request closes, so the caller gets a copy.
                callback.onBitmapLoaded(bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onBitmapLoaded(null);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Saves the encoded bytes of the image to path, then tells the callback whether it worked.
     */
    public static void downloadImage(final ImageCallback callback, Uri uri, final String path) {
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results are skipped, so on the success path the callback is told
                // once, with the final result.
                if (!dataSource.isFinished()) {
                    return;
                }
                // getResult gives a reference that the caller must close, so it is closed in the
                // finally block even if saving fails.
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                boolean saved = false;
                // A finished source with no result is reported as a failed save, not skipped.
                if (ref != null) {
                    try {
                        saved = save(ref.get(), path);
                    } finally {
                        CloseableReference.closeSafely(ref);
                    }
                }
                callback.onDownloadComplete(path, saved);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                callback.onDownloadComplete(path, false);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Creates any missing parent directories first; if that fails, opening the FileOutputStream
     * throws, and the method returns false.
     */
    private static boolean save(PooledByteBuffer buffer, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = new PooledByteBufferInputStream(buffer);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8192-byte chunks; a 20000-byte image is written as 8192, 8192 and 3616
            // bytes, then read returns -1.
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Any I/O or stream error becomes false, which downloadImage passes to the callback as
            // the status.
            return false;
        }
    }

    /**
     * Loads the image ahead of its view: into the bitmap cache when toBitmapCache, else onto disk.
     */
    public static void prefetch(Uri uri, boolean toBitmapCache) {
        ImageRequest request = ImageRequest.fromUri(uri);
        if (toBitmapCache) {
            // The caller context is null here as well, and nothing reports whether the prefetch
            // finished.
            Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
        } else {
            Fresco.getImagePipeline().prefetchToDiskCache(request, null);
        }
    }

    /**
     * Shows the image blurred in a drawee view.
     */
    public static void setBlurredImage(View view, String url) {
        // Views that are not drawee views, and a null url, are ignored without any error.
        if (!(view instanceof SimpleDraweeView) || url == null) {
            return;
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) view;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostProcessor(BLUR_RADIUS, draweeView.getContext()))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building a new one for each
        // call.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }
}
