/*
 * Decoder factory that serves only software decoders, so the hardware path of
 * DefaultVideoDecoderFactory is not used by these two methods. Both createDecoder and
 * getSupportedCodecs ask the WebRTC software factory first and the platform software factory
 * second.
 */
package com.vivo.accessibility.hear.util;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PlatformSoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;

/**
 * 重写DefaultVideoDecoderFactory, 禁止使用硬件解码的能力
 */
public class OnlySoftwareVideoDecoderFactory extends DefaultVideoDecoderFactory {
    public final VideoDecoderFactory softwareDecoderFactory = new SoftwareVideoDecoderFactory();
    /**
     * Built from the same EGL context passed to the superclass, and used only as the fallback
     * source.
     */
    public final VideoDecoderFactory platformDecoderFactory;

    public OnlySoftwareVideoDecoderFactory(@Nullable EglBase.Context eglContext) {
        super(eglContext);
        this.platformDecoderFactory = new PlatformSoftwareVideoDecoderFactory(eglContext);
    }

    @Override
    @Nullable
    public VideoDecoder createDecoder(VideoCodecInfo codecType) {
        // A null result means the software factory lacks this codec, so the platform factory is
        // tried next; a null from both is returned as null.
        VideoDecoder decoder = this.softwareDecoderFactory.createDecoder(codecType);
        if (null != decoder) {
            return decoder;
        } else {
            return this.platformDecoderFactory != null ? this.platformDecoderFactory.createDecoder(codecType) : null;
        }
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // Insertion order keeps software codecs ahead of platform ones, and codecs that compare
        // equal are listed once even when both factories report them.
        LinkedHashSet<VideoCodecInfo> supportedCodecInfos = new LinkedHashSet();
        supportedCodecInfos.addAll(Arrays.asList(this.softwareDecoderFactory.getSupportedCodecs()));

        if (this.platformDecoderFactory != null) {
            supportedCodecInfos.addAll(Arrays.asList(this.platformDecoderFactory.getSupportedCodecs()));
        }

        return (VideoCodecInfo[])supportedCodecInfos.toArray(new VideoCodecInfo[supportedCodecInfos.size()]);
    }
}
