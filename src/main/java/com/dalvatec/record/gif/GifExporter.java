/*
 * Turns a file of raw, fixed-size ARGB frames into a 240×240 GIF and, alongside it, a
 * comma-separated run of Base64 PNG thumbnails. createGif reads one frame at a time into a shared
 * byte buffer and copies it into a reusable bitmap. It saves some frames as thumbnails, scales
 * each frame, draws the optional text and image overlays, and passes the frame to the native
 * encoder. Progress and completion are posted to DialogUtils.mainHandler, so the listener runs on
 * that handler's thread. Any exception makes it close whatever is open and return false.
 */
package com.dalvatec.record.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Base64;

import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.utils.DialogUtils;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 用ndk导出成gif
 */

public class GifExporter {
    public interface ProgressListener {
        void onProgress(int progress);

        void onComplete();
    }

    /**
     * Returns true only if no exception was thrown; percent scales the reported progress, so 0.5
     * makes a full run report at most 50.
     */
    public static boolean createGif(GifObject object, Bitmap overlayBitmap, String overlayString, final ProgressListener listener, float percent, Context context) {
        int shadowcolor = Color.rgb(102, 102, 102);
        int color = Color.rgb(255, 254, 254);
        boolean created = true;
        GifEncoder encoder = null;
        FileInputStream input = null;
        FileOutputStream outputStream = null;
        try {
            // Reused for every frame; each read overwrites source, and copyPixelsFromBuffer copies
            // it in.
            Bitmap bmp = Bitmap.createBitmap(GifConfig.WIDTH, GifConfig.HEIGHT, Bitmap.Config.ARGB_8888);
            final Canvas mCanvas = new Canvas();


            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(25);
            // Loaded from app assets through context, so if gif_text.ttf is missing this throws
            // and the export returns false.
            textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "gif_text.ttf"));

            // Where overlayBitmap lands in the 240×240 frame: a 60×33 area near the top-right
            // corner.
            RectF targetRect = new RectF(173f, 7f, 233f, 40f);

            byte[] source = new byte[GifConfig.WIDTH * GifConfig.HEIGHT * 4];
            GifEncoder e = new GifEncoder();
            // Output is always 240×240 at getBuildPath, whatever GifConfig holds, which is why
            // each frame is scaled before encodeFrame.
            e.init(240, 240, object.getBuildPath(), GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY);
            e.setDither(false);
            e.setThreadCount(3);
            // Kept so the catch block can close it; cleared after the normal close so it is not
            // closed twice.
            encoder = e;

            input = new FileInputStream(object.getSrcPath());
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            outputStream = new FileOutputStream(object.getBase64PicPath());
            // Progress denominator is the byte count available at open, and currentCount adds up
            // each read's length.
            float totalCount = input.available();
            float currentCount = 0;

            int n = input.read(source);
            // Every base64count-th frame becomes a thumbnail. A duration of 3000 gives 3000/200/5
            // = 3. Below 1000 the result is at least 1, so every frame becomes a thumbnail.
            int base64count = Math.max(1, object.getDuration() / 200 / 5);

            int index = 0;
            while (n > 0) {
                currentCount += n;

                bmp.copyPixelsFromBuffer(ByteBuffer.wrap(source));


                // Index 0 always qualifies, so the first frame is always a thumbnail.
                if (index % base64count == 0) {
                    // Compressed from the full-size frame before scaling and overlays, so
                    // thumbnails carry no overlay.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bo);
                    byte[] bytes = bo.toByteArray();
                    outputStream.write(Base64.encode(bytes, Base64.DEFAULT));
                    // Reset so the next PNG doesn't append to this one; every entry, the last
                    // included, is followed by a comma.
                    bo.reset();
                    outputStream.write(",".getBytes());
                }
                index++;

                Bitmap b = Bitmap.createScaledBitmap(bmp, 240, 240, true);

                if (overlayString != null || overlayBitmap != null) {
                    mCanvas.setBitmap(b);
                    if (overlayString != null) {
                        // First pass draws a 3-pixel grey stroke, then the same text is drawn
                        // near-white with stroke 0 on top, giving an outline; x 120 centres it in
                        // the 240 width.
                        textPaint.setStrokeWidth(3f);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setColor(shadowcolor);
                        mCanvas.drawText(overlayString, 120, 225, textPaint);
                        textPaint.setStrokeWidth(0f);
                        textPaint.setColor(color);
                        mCanvas.drawText(overlayString, 120, 225, textPaint);
                    }
                    if (overlayBitmap != null) {
                        mCanvas.drawBitmap(overlayBitmap, null, targetRect, textPaint);
                    }
                }
                if (listener != null) {
                    // Example: percent 1 with 30 of 120 bytes read gives 25; the final copy lets
                    // the posted task see this frame's value.
                    final int progress = (int) (currentCount / totalCount * 100f * percent);
                    DialogUtils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
                e.encodeFrame(b, object.getDelay());
                n = input.read(source);
            }

            // Encoder and streams are closed before onComplete is posted, so the listener sees
            // finished files.
            e.close();
            encoder = null;

            outputStream.flush();
            outputStream.close();
            bo.flush();
            bo.close();
            input.close();

            if (listener != null) {
                DialogUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        } catch (Exception exx) {
            created = false;
            exx.printStackTrace();
            try {
                // Each close has its own try so one failure does not skip the others.
                if (encoder != null) encoder.close();
            } catch (Exception ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
        }

        return created;
    }

}
