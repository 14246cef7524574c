// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A received video track. No media is decoded here: once the connection is up the track delivers
 * a plain placeholder picture (one solid colour, 15 frames a second) to its sinks.
 */
public class VideoTrack extends MediaStreamTrack {
    static final int WIDTH = 360;
    static final int HEIGHT = 640;

    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService pump;

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    synchronized void start() {
        if (pump != null) {
            return;
        }
        pump = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "placeholder-video"));
        pump.scheduleAtFixedRate(() -> {
            VideoFrame frame = new VideoFrame(new SolidI420Buffer(), 0);
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }, 0, 66, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void dispose() {
        if (pump != null) {
            pump.shutdownNow();
            pump = null;
        }
        sinks.clear();
    }

    /** Light blue-grey: Y 170, U 150, V 110. */
    static final class SolidI420Buffer implements VideoFrame.I420Buffer {
        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public ByteBuffer getDataY() {
            return plane(WIDTH * HEIGHT, 170);
        }

        @Override
        public ByteBuffer getDataU() {
            return plane(WIDTH * HEIGHT / 4, 150);
        }

        @Override
        public ByteBuffer getDataV() {
            return plane(WIDTH * HEIGHT / 4, 110);
        }

        @Override
        public int getStrideY() {
            return WIDTH;
        }

        @Override
        public int getStrideU() {
            return WIDTH / 2;
        }

        @Override
        public int getStrideV() {
            return WIDTH / 2;
        }

        private static ByteBuffer plane(int size, int value) {
            byte[] data = new byte[size];
            Arrays.fill(data, (byte) value);
            return ByteBuffer.wrap(data);
        }
    }
}
