// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

/** Software codecs first, then the hardware H264 decoder when an EGL context is given. */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final VideoDecoderFactory softwareFactory = new SoftwareVideoDecoderFactory();
    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        VideoDecoder decoder = softwareFactory.createDecoder(info);
        if (decoder == null && eglContext != null && "H264".equalsIgnoreCase(info.name)) {
            decoder = new VideoDecoder(info);
        }
        return decoder;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return softwareFactory.getSupportedCodecs();
    }
}
