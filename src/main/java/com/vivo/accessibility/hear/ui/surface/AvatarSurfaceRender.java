/*
 * Plays a looping frame animation from numbered PNG assets under avatar/recordIcon, one frame per
 * draw call. onRenderCreate reads the size of frame 0 and allocates one Bitmap that later decodes
 * reuse through inBitmap. onRenderChanged sets the destination rectangle, and onRenderDraw decodes
 * the current frame, scales it into that rectangle and advances the counter. onRenderCreate must
 * run before any draw, since decodeOptions is null until then and again after onRenderDestroy.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import vivo.util.VLog;

public class AvatarSurfaceRender extends SurfaceRenderImpl {
    private static final String TAG = "FrameRenderAnimator";
    /**
     * Formatted with the frame number, so 12 gives hear_record_12.png.
     */
    public final String framePattern = "hear_record_%d.png";
    public final AssetManager assets;
    public BitmapFactory.Options decodeOptions = null;
    public Bitmap bitmap;
    public Rect drawRect;
    public Paint paint;
    /**
     * Number of the next frame to decode; only onRenderDraw advances it.
     */
    public int frameIndex = 0;
    public boolean visible = true;

    public AvatarSurfaceRender(Context context, String name) {
        super(context, name);
        assets = context.getAssets();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onRenderChanged(int width, int height) {
        // Covers the whole surface, so frames are stretched to its size; setDrawRect can replace
        // it until the next size change.
        drawRect = new Rect(0, 0, width, height);
        VLog.i(TAG, "onRenderChanged  " + drawRect);
    }

    @Override
    public void onRenderCreate() {
        // Build a Bitmap we can reuse for all subsequent frames; it is only freed after we leave
        // this view, so subsequent animations should not trigger an allocation
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        try (InputStream in = assets.open("avatar/recordIcon/" + String.format(framePattern, 0))) {
            // Set inJustDecodeBounds to true so that the decode operation avoids allocating
            // memory just so that we can obtain the bounds
            BitmapFactory.decodeStream(
                    in,
                    null, decodeOptions);
        } catch (IOException e) {
            VLog.e(TAG, "createInBitmap exception " + e.getMessage());
        }
        // Prepare to decode the next frame
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = 1;
        // Later frames decode into this buffer, so they must fit within the dimensions read from
        // frame 0.
        bitmap = Bitmap.createBitmap(decodeOptions.outWidth, decodeOptions.outHeight,
                decodeOptions.inPreferredConfig);
        decodeOptions.inBitmap = bitmap;
    }

    @Override
    public void onRenderDestroy() {
        // Recycle any bitmaps we may have allocated
        if (bitmap != null) {
            // SurfaceAnimView joins its render thread before calling this, so no draw is still
            // using the buffer when it is recycled.
            bitmap.recycle();
        }
        decodeOptions = null;
    }

    @Override
    public void onRenderDraw(Canvas canvas) {
        if (visible) {
            try (InputStream in = assets.open("avatar/recordIcon/"
                    + String.format(framePattern, frameIndex))) {
                // With inBitmap set, the decoder writes into the existing buffer instead of
                // allocating; an exception from opening, decoding or drawing is logged and the
                // counter still advances.
                bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
                canvas.drawBitmap(bitmap, null, drawRect, paint);
            } catch (Exception e) {
                VLog.e(TAG, "drawAnimation exception " + e.getMessage());
            }

            // Frame 480 is the last drawn; the counter then resets to 0 and is incremented at
            // once, so later passes run 1 through 480.
            if (frameIndex >= 480) {
                frameIndex = 0;
            }
            frameIndex ++;
        } else {
            try {
                // The view's loop has already cleared the canvas, so a hidden render shows an
                // empty frame and frameIndex keeps its place.
                canvas.drawColor(Color.TRANSPARENT);
            } catch (Exception e) {
                VLog.e(TAG, "drawAnimation exception " + e.getMessage());
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(int alpha) {
        // Out-of-range values fall back to fully opaque: 300 or -1 both give 255.
        if (alpha < 0 || alpha > 255) {
            alpha = 255;
        }
        paint.setAlpha(alpha);
    }

    public void setDrawRect(Rect rect) {
        drawRect = rect;

    }
}
