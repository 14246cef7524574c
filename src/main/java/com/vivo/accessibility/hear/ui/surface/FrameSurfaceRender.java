/*
 * Draws a looping two-layer animation from numbered PNG assets under recordIcon. For each frame an
 * outer image is decoded and drawn, then the inner image of the same number on top, both scaled
 * into the full surface rectangle. onRenderCreate measures frame 0 of each layer and allocates one
 * reusable Bitmap per layer, which later decodes fill through inBitmap, so no frame may be larger
 * than frame 0 of its layer. onRenderChanged reads the measured inner size, so onRenderCreate must
 * run before it, as SurfaceAnimView's create-then-change callbacks ensure. Frames are paced at 66
 * ms instead of the default 16.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import vivo.util.VLog;

public class FrameSurfaceRender extends SurfaceRenderImpl {
    private static final String TAG = "FrameRenderAnimator";
    public final String innerPattern = "ic_record_inner_%d.png";
    public final String outerPattern = "ic_record_outer_%d.png";
    public final AssetManager assets;
    public BitmapFactory.Options innerOptions = null;
    public BitmapFactory.Options outerOptions = null;
    public Bitmap innerBitmap;
    public Bitmap outerBitmap;
    public Rect innerRect;
    public Rect outerRect;
    /**
     * Shared by both layers, so an inner and an outer image of the same number are drawn together.
     */
    public int frameIndex = 0;
    public boolean visible = true;

    public FrameSurfaceRender(Context context, String name) {
        super(context, name);
        assets = context.getAssets();
    }

    @Override
    public void onRenderChanged(int width, int height) {
        // Left and top centre the inner image: on a 300-pixel-wide surface with a 100-pixel inner
        // frame, left is (300 - 100) >> 1 = 100.
        innerRect = new Rect((width - innerOptions.outWidth) >> 1,
                (height - innerOptions.outHeight) >> 1, innerOptions.outWidth ,
                innerOptions.outHeight );
        outerRect = new Rect(0, 0, width, height);
        VLog.i(TAG, "onRenderChanged  " + innerRect + "; " + outerRect);
    }

    @Override
    public void onRenderCreate() {
        // Build a Bitmap we can reuse for all subsequent frames; it is only freed after we leave
        // this view, so subsequent animations should not trigger an allocation
        innerOptions = new BitmapFactory.Options();
        innerOptions.inJustDecodeBounds = true;
        try (InputStream in = assets.open("recordIcon/" + String.format(innerPattern, 0))) {
            // Set inJustDecodeBounds to true so that the decode operation avoids allocating
            // memory just so that we can obtain the bounds
            BitmapFactory.decodeStream(in, null, innerOptions);
        } catch (IOException e) {
            VLog.e(TAG, "createInBitmap exception " + e.getMessage());
        }
        // Prepare to decode the next frame
        innerOptions.inJustDecodeBounds = false;
        innerOptions.inSampleSize = 1;
        // Each layer has its own options and buffer, since the two images may differ in size.
        innerBitmap = Bitmap.createBitmap(innerOptions.outWidth, innerOptions.outHeight,
                innerOptions.inPreferredConfig);
        innerOptions.inBitmap = innerBitmap;

        outerOptions = new BitmapFactory.Options();
        outerOptions.inJustDecodeBounds = true;
        try (InputStream in = assets.open("recordIcon/" + String.format(outerPattern, 0))) {
            // Set inJustDecodeBounds to true so that the decode operation avoids allocating
            // memory justso that we can obtain the bounds
             BitmapFactory.decodeStream(in, null, outerOptions);
        } catch (IOException e) {
            VLog.e(TAG, "createInBitmap exception " + e.getMessage());
        }
        // Prepare to decode the next frame
        outerOptions.inJustDecodeBounds = false;
        outerOptions.inSampleSize = 1;
        outerBitmap = Bitmap.createBitmap(outerOptions.outWidth, outerOptions.outHeight,
                outerOptions.inPreferredConfig);
        outerOptions.inBitmap = outerBitmap;
    }

    @Override
    public void onRenderDestroy() {
        // Recycle any bitmaps we may have allocated
        if (innerBitmap != null) {
            innerBitmap.recycle();
        }
        if (outerBitmap != null) {
            outerBitmap.recycle();
        }
        innerOptions = null;
        outerOptions = null;
    }

    @Override
    public void onRenderDraw(Canvas canvas) {

        if (visible) {
            try {

                // A failure opening or decoding the outer frame jumps straight to the catch, so
                // the inner layer is skipped for that frame as well.
                try (InputStream outerIn = assets.open("recordIcon/"
                        + String.format(outerPattern, frameIndex))) {
                    outerBitmap = BitmapFactory.decodeStream(outerIn, null, outerOptions);
                }
                canvas.drawBitmap(outerBitmap, null, outerRect, null);

                // Decoded and drawn after the outer layer so that it sits on top of it.
                try (InputStream innerIn = assets.open("recordIcon/"
                        + String.format(innerPattern, frameIndex))) {
                    innerBitmap = BitmapFactory.decodeStream(innerIn, null, innerOptions);
                }
                canvas.drawBitmap(innerBitmap, null, outerRect, null);
            } catch (Exception e) {
                VLog.e(TAG, "drawAnimation exception " + e.getMessage());
            }

            // Frame 90 is the last drawn; the reset to 0 is followed at once by the increment, so
            // later passes run 1 through 90, about 5.9 s at 66 ms per frame when decoding keeps
            // up.
            if (frameIndex >= 90) {
                frameIndex = 0;
            }
            frameIndex ++;
        } else {
            try {
                // The loop in SurfaceAnimView has already cleared the canvas, so this leaves the
                // frame empty; the counter does not advance while hidden.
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

    @Override
    public int getFrameSpaceTime() {
        // About 15 frames per second; SurfaceAnimView waits out whatever part of this interval the
        // draw did not use.
        return 66;
    }
}
