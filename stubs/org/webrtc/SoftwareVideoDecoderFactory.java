// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

/** Software decoders: VP8 and VP9. */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        for (VideoCodecInfo codec : getSupportedCodecs()) {
            if (codec.name.equalsIgnoreCase(info.name)) {
                return new VideoDecoder(codec);
            }
        }
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[]{new VideoCodecInfo("VP8", null), new VideoCodecInfo("VP9", null)};
    }
}
