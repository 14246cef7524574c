/*
 * Stores PCM audio as a WAV file. onOpen writes a 44-byte RIFF/WAVE header with zero sizes, or
 * detects an existing header when appending; the base worker then writes the samples, and onClose
 * patches the RIFF size at offset 4 and the data size at offset 40. Format fields come from
 * AudioFormat, defaulting to 16-bit mono at 16 kHz, and all multi-byte values are written
 * little-endian by the helpers here.
 */
package com.vivo.speechsdk.core.internal.store;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class WavFileStore extends AbsFileStore {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface FormatType {}

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ChannelType {}

    public static final int PCM_8BIT    = 8;
    public static final int PCM_16BIT   = 16;

    public static final int CHANNEL_MOMO    = 1;    //单通道
    public static final int CHANNEL_STEREO  = 2;    //立体声,双声道(左右声道)

    public int         sampleRate;

    public short       bitsPerSample;
    public short       channelCount;

    /**
     * Set by writeWavHeader; true means the file already began with "RIFF", so onClose adds to the
     * stored sizes instead of writing new ones.
     */
    public boolean     hasHeader = false;

    public WavFileStore(String filePath, boolean append, AudioFormat audioFormat) {
        this(filePath, append, null, audioFormat);
    }

    public WavFileStore(String filePath, boolean append,
                        IFileStoreListener listener,
                        AudioFormat audioFormat) {
        super(filePath, append, listener);

        //默认16bit
        bitsPerSample   = (short) PCM_16BIT;
        //默认单通道
        channelCount    = (short) CHANNEL_MOMO;
        //默认16k
        sampleRate      = 16000;

        if (null != audioFormat) {
            // encoding is used directly as bits per sample, so it holds the bit count itself (8 or
            // 16).
            bitsPerSample   = (short) audioFormat.encoding;
            channelCount    = (short) audioFormat.channelCount;
            sampleRate      = audioFormat.sampleRate;
        }
    }

    @Override
    public int getSize() {
        // Adds the 44-byte header to the bytes written through this store, not to any content that
        // was already in the file.
        return super.getSize() + 44;
    }

    @Override
    public final void onOpen() {
        try {
            writeWavHeader();
        } catch (IOException e) {
            LogUtil.e("WavFileStore", e.getMessage());
        }
    }

    @Override
    public final void onClose() {
        try {
            if (hasHeader) {
                // A fresh header gets RIFF size = data + 36 (file length minus 8): 32000 data
                // bytes give 32036 here and 32000 at offset 40. With an existing header, this
                // session's bytes are added to each stored value, so 32000 plus 16000 appended
                // gives 48000.
                file.seek(4);
                int RIFFSize = readInt();
                file.seek(4);
                writeInt(RIFFSize + super.getSize());
            } else {
                file.seek(4);
                writeInt(super.getSize() + 36);
            }

            if (hasHeader) {
                file.seek(40);
                int dataSize = readInt();
                file.seek(40);
                writeInt(dataSize + super.getSize());
            } else {
                file.seek(40);
                writeInt(super.getSize());
            }
        } catch (IOException e) {
            LogUtil.e("WavFileStore", e.getMessage());
        }
    }

    public final void writeWavHeader() throws IOException {
        hasHeader = false;
        // A file counts as having a header only if it is at least 44 bytes long and starts with
        // "RIFF"; no other header field is checked.
        if (file.length() >= 44) {
            file.seek(0);

            byte r = file.readByte();
            byte i = file.readByte();
            byte f = file.readByte();
            byte f2 = file.readByte();

            if (r == "RIFF".charAt(0)
                    && i == "RIFF".charAt(1)
                    && f == "RIFF".charAt(2)
                    && f2 == "RIFF".charAt(3)) {
                hasHeader = true;
            }
        }

        if (!hasHeader) {
            file.seek(0);
            writeString("RIFF");
            // Placeholder that onClose overwrites with the real RIFF size.
            writeInt(0);
            writeString("WAVE");
            writeString("fmt ");
            // fmt chunk length 16, followed by format tag 1 for integer PCM.
            writeInt(16);
            writeShort((short) 1);
            writeShort(channelCount);
            writeInt(sampleRate);
            // Byte rate = bytes per sample × sample rate × channels: 16-bit mono at 16 kHz gives 2
            // × 16000 × 1 = 32000, and block align below gives 2.
            writeInt(bitsPerSample / 8 * sampleRate * channelCount);
            writeShort((short) (channelCount * bitsPerSample / 8)); //块对齐
            writeShort(bitsPerSample);
            writeString("data");
            // Placeholder that onClose overwrites with the data byte count.
            writeInt(0);
        }
    }

    public final int readInt() throws IOException {
        // read() returns each byte as 0 to 255, so the bytes combine little-endian without sign
        // extension.
        int a = file.read();
        int b = file.read() << 8;
        int c = file.read() << 16;
        int d = file.read() << 24;
        int ret = a + b + c + d;

        return ret;
    }

    public final void writeShort(short s) throws IOException {
        // write(int) keeps only the low 8 bits, so the low byte goes first, then the high byte.
        file.write(s);
        file.write(s >> 8);
    }

    public final void writeInt(int i) throws IOException {
        file.write(i);
        file.write(i >> 8);
        file.write(i >> 16);
        file.write(i >> 24);
    }

    public final void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Writes only the low byte of each char, which matches the ASCII chunk tags used here.
            file.write(s.charAt(i));
        }
    }

    /**
     * PCM音频格式参数：采样率、样本精度与通道数
     */
    public static class AudioFormat {

        public final int sampleRate;
        public final int encoding;
        public final int channelCount;

        /**
         * channelConfig is stored as the channel count itself (1 or 2).
         */
        public AudioFormat(int sampleRateInHz, int encoding, int channelConfig) {
            this.encoding       = encoding;
            this.channelCount   = channelConfig;
            this.sampleRate     = sampleRateInHz;
        }

        public static class Builder {

            /**
             * Stays 0 unless set, unlike the 16000 used when no AudioFormat is given.
             */
            public int sampleRate; //采样率

            public int encoding    = PCM_16BIT; //PCM样本精度

            public int channelCount = CHANNEL_MOMO; //通道个数

            public WavFileStore.AudioFormat build() {
                return new WavFileStore.AudioFormat(sampleRate, encoding, channelCount);
            }

            public WavFileStore.AudioFormat.Builder setAudioEncoding(@FormatType int audioEncoding) {
                this.encoding = audioEncoding;
                return this;
            }

            public WavFileStore.AudioFormat.Builder setChannelCount(@ChannelType int channelCount) {
                this.channelCount = channelCount;
                return this;
            }

            public WavFileStore.AudioFormat.Builder setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
                return this;
            }
        }
    }
}
