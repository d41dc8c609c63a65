/*
 * Sets up Fresco for Robolectric with buffer-backed memory, native code off, every executor
 * running work inline and a decoder built on BitmapFactory. It then writes a 12 by 8 red PNG to
 * the cache and loads it twice. The first load goes through ImageLoader.fetchBitmap into a
 * callback, which checks width and pixel colour. The second goes into an ImageDraweeView, whose
 * hierarchy must then hold an image.
 */
package com.dalvatec.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.zaltatro.dalvatec.freso.ImageDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    // Every pipeline stage runs at once on the calling thread, so the test needs no waiting.
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    @Test
    public void imageLoadsIntoDraweeViewThroughImageLoader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoLoader.setInTestMode();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(activity)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setExecutorSupplier(new ExecutorSupplier() {
                    public Executor forLocalStorageRead() { return DIRECT; }
                    public Executor forLocalStorageWrite() { return DIRECT; }
                    public Executor forDecode() { return DIRECT; }
                    public Executor forBackgroundTasks() { return DIRECT; }
                    public Executor forLightweightBackgroundTasks() { return DIRECT; }
                })
                // Robolectric's BitmapFactory ignores inBitmap, which Fresco's own decoder requires,
                // so the encoded bytes are decoded plainly here.
                .setImageDecoder(new ImageDecoder() {
                    @Override
                    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo,
                                                 ImageDecodeOptions options) {
                        // Decodes the whole encoded stream, ignoring the length and decode options
                        // passed in.
                        Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream());
                        // Wraps the bitmap with a releaser that frees it when the image closes;
                        // the 0 is the rotation angle.
                        return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), qualityInfo, 0);
                    }
                });
        // Keeps Fresco off its native code paths, alongside SoLoader's test mode.
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(activity, config.build());

        File file = new File(activity.getCacheDir(), "cover.png");
        // A solid red 12 by 8 source, so a width of 12 and red at (3, 3) identify the decoded
        // result.
        Bitmap source = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixel read back is exactly Color.RED.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);

        // A one-element array so the anonymous callback can hand back the bitmap.
        final Bitmap[] loaded = new Bitmap[1];
        ImageLoader.fetchBitmap(new ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded[0] = bitmap;
            }
        }, uri);
        // Idling runs anything the load posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded[0]);
        assertEquals(12, loaded[0].getWidth());
        assertEquals(Color.RED, loaded[0].getPixel(3, 3));

        ImageDraweeView view = new ImageDraweeView(activity);
        activity.setContentView(view);
        // Set after the view is attached as the activity's content.
        view.setImageURI(uri);
        // Robolectric keeps the window's visibility at GONE, so the view is told it shows.
        view.onVisibilityAggregated(true);
        shadowOf(Looper.getMainLooper()).idle();
        // hasImage is true only once a final image has been set into the view's hierarchy.
        assertTrue(view.getHierarchy().hasImage());
    }
}
