// Plain stand-in at the native boundary of android-gif-drawable 1.2.15 (its libpl_droidsonroids_gif.so cannot load on the JVM): shows the first frame, decoded by BitmapFactory, as a one-frame GIF that plays once for FRAME_DURATION, then tells its listeners it has completed. It replaces the library's own GifInfoHandle on the class path.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

final class GifInfoHandle {

    /**
     * How long the one frame shows, in ms.
     */
    static final int FRAME_DURATION = 1000;

    private Bitmap frame;
    private int renders;
    private long sourceLength;
    /**
     * Starts at 1 whatever the file holds, whereas the library reads the count from the GIF, where
     * 0 means endless.
     */
    private int loopCount = 1;
    private boolean completed;
    private boolean recycled;

    GifInfoHandle() {
    }

    GifInfoHandle(FileDescriptor fd) throws GifIOException {
        this(readAll(new FileInputStream(fd)));
    }

    GifInfoHandle(byte[] bytes) throws GifIOException {
        sourceLength = bytes.length;
        // Any image that BitmapFactory decodes is accepted, a PNG or JPEG too, whereas the library
        // takes only GIF data and reports NOT_GIF_FILE otherwise; of an animated GIF only the
        // first frame is kept.
        frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame == null) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
        }
    }

    GifInfoHandle(ByteBuffer buffer) throws GifIOException {
        this(toArray(buffer));
    }

    GifInfoHandle(String path) throws GifIOException {
        this(readFile(path));
    }

    GifInfoHandle(InputStream stream) throws GifIOException {
        this(readAll(stream));
    }

    GifInfoHandle(AssetFileDescriptor afd) throws IOException {
        this(readAll(afd.createInputStream()));
        afd.close();
    }

    static GifInfoHandle openUri(ContentResolver resolver, Uri uri) throws IOException {
        InputStream stream = resolver.openInputStream(uri);
        if (stream == null) {
            throw new IOException("no stream for " + uri);
        }
        return new GifInfoHandle(stream);
    }

    private static byte[] toArray(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    private static byte[] readFile(String path) throws GifIOException {
        try {
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, path);
        }
    }

    private static byte[] readAll(InputStream stream) throws GifIOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new GifIOException(GifError.READ_FAILED.errorCode, null);
        }
    }

    /**
     * The first render shows the frame for FRAME_DURATION; the second ends the loop, which the
     * renderer tells the listeners (0: at once); after that, -1 tells it that no frame follows.
     */
    synchronized long renderFrame(Bitmap bitmap) {
        if (completed) {
            return -1;
        }
        draw(bitmap);
        completed = renders++ > 0;
        return completed ? 0 : FRAME_DURATION;
    }

    private void draw(Bitmap bitmap) {
        if (frame != null && bitmap != null && !bitmap.isRecycled()) {
            new Canvas(bitmap).drawBitmap(frame, 0, 0, null);
        }
    }

    /**
     * Nothing is drawn to the surface, unlike the library, which renders frames into it.
     */
    void bindSurface(Surface surface, long[] savedState) {
    }

    synchronized void recycle() {
        recycled = true;
        frame = null;
    }

    synchronized long restoreRemainder() {
        return -1;
    }

    synchronized boolean reset() {
        completed = false;
        renders = 0;
        return true;
    }

    synchronized void saveRemainder() {
    }

    synchronized String getComment() {
        return null;
    }

    synchronized int getLoopCount() {
        return loopCount;
    }

    void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    synchronized long getSourceLength() {
        return sourceLength;
    }

    synchronized int getNativeErrorCode() {
        return 0;
    }

    /**
     * The factor is ignored, so speed does not change how long the frame shows.
     */
    void setSpeedFactor(float factor) {
    }

    /**
     * Always 0, even though the one frame shows for FRAME_DURATION; the library sums the delays of
     * its frames.
     */
    synchronized int getDuration() {
        return 0;
    }

    synchronized int getCurrentPosition() {
        return 0;
    }

    synchronized int getCurrentFrameIndex() {
        return 0;
    }

    synchronized int getCurrentLoop() {
        return completed ? 1 : 0;
    }

    synchronized void seekToTime(int position, Bitmap buffer) {
        draw(buffer);
    }

    synchronized void seekToFrame(int frameIndex, Bitmap buffer) {
        draw(buffer);
    }

    synchronized long getAllocationByteCount() {
        return frame == null ? 0 : frame.getAllocationByteCount();
    }

    synchronized long getMetadataByteCount() {
        return 0;
    }

    synchronized boolean isRecycled() {
        return recycled;
    }

    synchronized void postUnbindSurface() {
    }

    synchronized boolean isAnimationCompleted() {
        return completed;
    }

    synchronized long[] getSavedState() {
        return new long[]{completed ? 1 : 0};
    }

    synchronized int restoreSavedState(long[] savedState, Bitmap bitmap) {
        draw(bitmap);
        return 0;
    }

    synchronized int getFrameDuration(int index) {
        return 0;
    }

    void setOptions(char sampleSize, boolean isOpaque) {
    }

    synchronized int getWidth() {
        return frame == null ? 0 : frame.getWidth();
    }

    synchronized int getHeight() {
        return frame == null ? 0 : frame.getHeight();
    }

    synchronized int getNumberOfFrames() {
        return 1;
    }

    synchronized boolean isOpaque() {
        return frame != null && !frame.hasAlpha();
    }

    void glTexImage2D(int target, int level) {
    }

    void glTexSubImage2D(int target, int level) {
    }

    void startDecoderThread() {
    }

    void stopDecoderThread() {
    }

    void initTexImageDescriptor() {
    }

    void seekToFrameGL(int index) {
    }
}
