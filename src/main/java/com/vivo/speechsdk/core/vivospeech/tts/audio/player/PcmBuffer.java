/*
 * Holds synthesized PCM audio in a MemoryFile sized for 1800 seconds, appended by write and read
 * back at any offset for playback. writeAudioInfo records contiguous AudioInfo ranges that map
 * byte offsets to text spans and progress, and getPlayBufferInfo finds the range holding the
 * current read position. An optional IFileStore gets a copy of each written chunk; save attaches
 * one later and replays what was already written. writtenSize is the append offset and
 * readPosition the playback offset, both atomic so writer and player threads can share them.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

import android.os.MemoryFile;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.store.ByteInfo;
import com.vivo.speechsdk.core.internal.store.IFileStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class PcmBuffer implements IBuffer {

    public final MemoryFile memoryFile;

    /**
     * Bytes appended so far; also the offset where the next write lands and the upper bound for
     * reads.
     */
    public final AtomicInteger writtenSize = new AtomicInteger();

    public final ArrayList<AudioInfo> audioInfos;

    /**
     * Playback offset; read moves it past the bytes returned, setPosition and reset move it
     * directly.
     */
    public final AtomicInteger readPosition = new AtomicInteger();

    public IFileStore fileStore;

    /**
     * Set by every write; isBuffering reports true until a write passes complete as true.
     */
    public volatile boolean complete;

    /**
     * Tail of audioInfos, so each new range starts where the previous one ended.
     */
    public AudioInfo lastAudioInfo;

    public PcmBuffer(int sampleRate, int audioFormat, int channelCount)
            throws IOException {
        this(sampleRate, audioFormat, channelCount, null);
    }

    public PcmBuffer(int sampleRate, int audioFormat, int channelCount,
            IFileStore store) throws IOException {
        // 1800 秒的buffer大小
        final int audioBuffSize = (audioFormat / 8) * sampleRate * channelCount * 1800;
        // audioFormat is in bits: 16-bit, 16000 Hz mono gives 2 × 16000 × 1 × 1800 = 57,600,000
        // bytes, created at full size up front.
        LogUtil.d("PcmBuffer", "Memory Buffer Size " + audioBuffSize);
        this.memoryFile = new MemoryFile(null, audioBuffSize);
        this.audioInfos = new ArrayList<AudioInfo>();
        this.fileStore = store;
    }

    @Override
    public int getSize() {
        return writtenSize.get();
    }

    @Override
    public void setPosition(int pos) {
        this.readPosition.set(pos);
    }

    @Override
    public int getPosition() {
        return this.readPosition.get();
    }

    @Override
    public void reset() {
        this.readPosition.set(0);
    }

    @Override
    public AudioInfo getPlayBufferInfo() {
        // The binary search relies on audioInfos being ordered by byte offset, which
        // writeAudioInfo keeps by chaining ranges. Both ends are inclusive, so a boundary position
        // matches whichever neighbour is reached first: with [0,100] and [100,250], position 100
        // returns the first. Null means no range holds the position.
        synchronized (audioInfos) {
            AudioInfo info = null;
            int mid = 0;
            int pos = getPosition();
            int low = 0;
            int high = audioInfos.size() - 1;
            while (low <= high) {
                mid = (low + high) >>> 1;
                info = audioInfos.get(mid);
                if (info.mEndBufferIndex < pos) {
                    low = mid + 1;
                } else if (info.mStartBufferIndex > pos) {
                    high = mid - 1;
                } else {
                    return info;
                }
            }
            return null;
        }
    }

    @Override
    public void writeAudioInfo(int bufferLength, int endTextIndex, int reserved, int percent) {
        synchronized (audioInfos) {
            // Byte ranges chain from the previous end: last [0,3200] plus 1600 bytes gives
            // [3200,4800]. A repeated endTextIndex keeps the previous text span; a new one starts
            // where the last ended, so [0,12] followed by end 20 gives [12,20].
            AudioInfo last = this.lastAudioInfo;
            AudioInfo info = new AudioInfo();
            if (last == null) {
                info.mStartBufferIndex = 0;
                info.mEndBufferIndex = bufferLength;
                info.mStartTextIndex = 0;
                info.mEndTextIndex = endTextIndex;
                info.mPercent = percent;
            } else {
                info.mStartBufferIndex = last.mEndBufferIndex;
                info.mEndBufferIndex = last.mEndBufferIndex + bufferLength;
                info.mPercent = percent;

                if (last.mEndTextIndex == endTextIndex) {
                    info.mStartTextIndex = last.mStartTextIndex;
                    info.mEndTextIndex = last.mEndTextIndex;
                } else {
                    info.mStartTextIndex = last.mEndTextIndex;
                    info.mEndTextIndex = endTextIndex;
                }
            }
            this.lastAudioInfo = info;
            audioInfos.add(info);
        }
    }

    @Override
    public int read(byte[] buffer, int pos, int written) throws IOException {
        if (memoryFile != null && buffer != null) {
            // Clamps to bytes written after pos: with 1000 written, pos 800 and 4096 requested,
            // 200 bytes land at index 0 of buffer and readPosition becomes 1000.
            int size = writtenSize.get() - pos;
            if (size < written) {
                written = size;
            }
            memoryFile.readBytes(buffer, pos, 0, written);
            this.readPosition.set(pos);
            this.readPosition.addAndGet(written);
            return written;
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (buffer != null) {
            // Continues from the current play position, filling at most the whole array.
            return read(buffer, getPosition(), buffer.length);
        }
        return 0;
    }

    @Override
    public boolean isBuffering() {
        return !complete;
    }

    @Override
    public void write(byte[] buffer, int position, int percent, boolean complete) throws IOException {
        IOException error = null;
        try {
            if (buffer != null && memoryFile != null) {
                // position is the byte count, not an offset; the chunk is appended at writtenSize.
                memoryFile.writeBytes(buffer, 0, writtenSize.get(), position);
                writtenSize.addAndGet(position);
            }
        } catch (IOException e) {
            error = e;
        }
        // After a failed memory write the flag and store copy are still updated, with the store
        // chunk marked last so it can finish, before the error is rethrown unchecked.
        this.complete = complete;
        if (fileStore != null) {
            final ByteInfo info = ByteInfo.obtain();
            if (buffer != null) {
                // The store gets its own copy of just the written bytes, so the caller may reuse
                // buffer.
                info.data = Arrays.copyOf(buffer, position);
                info.length = position;
            }
            info.isLast = (error != null) || complete;
            info.percent = percent;
            fileStore.write(info);
        }
        if (error != null) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public void save(IFileStore store) {
        // A store is attached only once; later calls do nothing. With nothing written yet, the
        // store is just attached and receives later writes.
        if (this.fileStore != null) {
            return;
        }
        this.fileStore = store;
        if (memoryFile != null && writtenSize.get() != 0) {
            if (fileStore == null) {
                return;
            }
            try {
                // Existing data is forwarded in chunks of at most 4 KB, followed by an empty chunk
                // marked isLast once synthesis is complete.
                final int BUFFER_SIZE = 1024 * 4; // 最大4kb
                byte[] buffer = new byte[BUFFER_SIZE];
                int total = writtenSize.get();
                int pos = 0;
                while (pos < total) {
                    int length = total - pos;
                    if (length > BUFFER_SIZE) {
                        length = BUFFER_SIZE;
                    }
                    // The count readBytes returns is what advances pos; for 10000 bytes the chunks
                    // are 4096, 4096 and 1808.
                    length = memoryFile.readBytes(buffer, pos, 0, length);
                    final ByteInfo info = ByteInfo.obtain();
                    info.data = Arrays.copyOf(buffer, length);
                    info.length = length;
                    fileStore.write(info);
                    pos += length;
                }
                // Without completion the end is marked later, by a write passing complete as true.
                if (complete) {
                    final ByteInfo info = ByteInfo.obtain();
                    info.isLast = true;
                    fileStore.write(info);
                }
            } catch (Exception e) {
                LogUtil.e("PcmBuffer", e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        // Frees the shared memory and clears counters and ranges; fileStore stays attached and
        // memoryFile still refers to the closed file.
        if (memoryFile != null) {
            memoryFile.close();
        }
        if (audioInfos != null) {
            audioInfos.clear();
        }
        writtenSize.set(0);
        readPosition.set(0);
        complete = false;
    }

    /** rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception propagates undeclared; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * One entry per writeAudioInfo call, linking a byte range of the buffer to a text span and the
     * progress reported with it.
     */
    public static class AudioInfo {

        /** start buffer index in pcm buffer */
        public int mStartBufferIndex;

        /** end buffer index in pcm buffer */
        public int mEndBufferIndex;

        /** start index in text */
        public int mStartTextIndex;

        /** end index in text */
        public int mEndTextIndex;

        public int mPercent;
    }

}
