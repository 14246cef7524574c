// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

/** Platform (MediaCodec) software decoders: H264. */
public class PlatformSoftwareVideoDecoderFactory implements VideoDecoderFactory {
    public PlatformSoftwareVideoDecoderFactory(EglBase.Context sharedContext) {
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        return "H264".equalsIgnoreCase(info.name) ? new VideoDecoder(info) : null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[]{new VideoCodecInfo("H264", null)};
    }
}
