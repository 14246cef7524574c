/*
 * Starts the Camera2 preview on the activity's camera surface as soon as the TextureView's
 * SurfaceTexture exists, passing its initial size. Size changes and frame updates are ignored.
 */
package com.vivo.accessibility.hear.activity;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.vivo.accessibility.hear.util.CameraUtil;

    public class CameraSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        public final AvatarActivity activity;

        public CameraSurfaceTextureListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Width and height are the surface size when it first becomes available; later size
            // changes are not passed on.
            CameraUtil.getInstance().initCamera2(activity.cameraSurface, activity, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets TextureView release the SurfaceTexture itself, and no rendering
            // should happen on it afterwards.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
