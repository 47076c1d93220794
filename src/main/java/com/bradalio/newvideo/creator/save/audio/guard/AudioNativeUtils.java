package com.bradalio.newvideo.creator.save.audio.guard;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import app.editor.draft.VideoSaver;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The audio side of a save: reads a source's audio (getAudioInfo), decodes a span of it to 16-bit
 * PCM, brings it to the mix's rate and channel count, and adds it into the mix file, a raw
 * little-endian 16-bit PCM file, with clipping. stopRun ends a decode that is under way.
 */
public class AudioNativeUtils {
    private static final String TAG = "AudioNativeUtils";
    private static final long TIMEOUT_US = 10000;

    /** Reports how far the current decode has got, 0..1. */
    public interface DecodeProgress {
        void onProgress(float p);
    }

    public final int sampleRate;
    public final int channels;
    private volatile boolean stopRequested;

    public AudioNativeUtils(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** Asks the decode under way, and every later one, to stop. The code is logged only. */
    public void stopRun(int code) {
        Log.i(TAG, "stopRun " + code);
        stopRequested = true;
    }

    public boolean isStopped() {
        return stopRequested;
    }

    /** Adds count samples of src, from srcOffset, into mix from mixOffset, clamping to 16 bits. */
    public static void mix(short[] mix, int mixOffset, short[] src, int srcOffset, int count) {
        for (int i = 0; i < count; i++) {
            int sum = mix[mixOffset + i] + src[srcOffset + i];
            mix[mixOffset + i] = (short) (sum > Short.MAX_VALUE ? Short.MAX_VALUE : sum < Short.MIN_VALUE ? Short.MIN_VALUE : sum);
        }
    }

    /** The first audio track of a file, or an AudioInfo with isCanDecode false when there is none. */
    public AudioInfo getAudioInfo(String path) {
        AudioInfo info = new AudioInfo();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = findAudioTrack(extractor);
            if (track >= 0) {
                MediaFormat format = extractor.getTrackFormat(track);
                info.format = format.getString(MediaFormat.KEY_MIME);
                info.sample_rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                info.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                info.channel_layout = info.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                info.sample_format_i = AudioFormat.ENCODING_PCM_16BIT;
                info.sample_format = "s16";
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    info.duration = format.getLong(MediaFormat.KEY_DURATION);
                }
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info.bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                info.isCanDecode = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "no audio in " + path, e);
        } finally {
            extractor.release();
        }
        return info;
    }

    private static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes path's audio from startMs to endMs (source time), at volume 0..100, slowed to speed
     * (0..1, 1 = as recorded), and adds it into the mix file from frame mixFrame on, up to
     * mixEndFrame. A file without audio adds nothing. Returns false when stopped.
     */
    public boolean decodeInto(String path, long startMs, long endMs, int volume, float speed,
                              RandomAccessFile mixFile, long mixFrame, long mixEndFrame,
                              DecodeProgress progress) throws IOException {
        AudioInfo info = getAudioInfo(path);
        if (!info.isCanDecode || volume <= 0) {
            return !stopRequested;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = findAudioTrack(extractor);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(info.format);
            decoder.configure(format, null, null, 0);
            decoder.start();
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long endUs = endMs > startMs ? endMs * 1000 : Long.MAX_VALUE;
            int srcRate = info.sample_rate;
            int srcChannels = info.channels;
            Resampler resampler = new Resampler(channels, srcRate * (double) speed / sampleRate);
            MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long frame = mixFrame;
            while (!stopRequested && frame < mixEndFrame) {
                if (!inputDone) {
                    inputDone = VideoSaver.queueSample(extractor, decoder, endUs);
                }
                int out = decoder.dequeueOutputBuffer(bi, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat of = decoder.getOutputFormat();
                    srcRate = of.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    srcChannels = of.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    resampler = new Resampler(channels, srcRate * (double) speed / sampleRate);
                } else if (out >= 0) {
                    ByteBuffer buf = decoder.getOutputBuffer(out);
                    if (bi.size > 0 && buf != null) {
                        ((Buffer) buf).position(bi.offset);
                        ((Buffer) buf).limit(bi.offset + bi.size);
                        ShortBuffer pcm = buf.order(ByteOrder.nativeOrder()).asShortBuffer();
                        int frames = pcm.remaining() / srcChannels;
                        // Samples before the start or after the end of the span are dropped.
                        int skip = (int) Math.max(0, (startMs * 1000 - bi.presentationTimeUs) * srcRate / 1000000);
                        int keep = endUs == Long.MAX_VALUE ? frames
                                : (int) Math.min(frames, (endUs - bi.presentationTimeUs) * srcRate / 1000000);
                        if (keep > skip) {
                            short[] chunk = toChannels(pcm, srcChannels, skip, keep, volume);
                            short[] res = resampler.run(chunk, keep - skip);
                            int n = (int) Math.min(res.length / channels, mixEndFrame - frame);
                            addToFile(mixFile, frame, res, n * channels);
                            frame += n;
                            if (progress != null) {
                                progress.onProgress((frame - mixFrame) / (float) (mixEndFrame - mixFrame));
                            }
                        }
                    }
                    decoder.releaseOutputBuffer(out, false);
                    if ((bi.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    Log.e(TAG, "decoder stop", e);
                }
                decoder.release();
            }
            extractor.release();
        }
        return !stopRequested;
    }

    /** Frames from..to of pcm as this mix's channel count, at volume 0..100. */
    private short[] toChannels(ShortBuffer pcm, int srcChannels, int from, int to, int volume) {
        short[] out = new short[(to - from) * channels];
        for (int f = from; f < to; f++) {
            for (int c = 0; c < channels; c++) {
                int v;
                if (srcChannels == 1) {
                    v = pcm.get(f);
                } else if (channels == 1) {
                    v = (pcm.get(f * srcChannels) + pcm.get(f * srcChannels + 1)) / 2;
                } else {
                    v = pcm.get(f * srcChannels + Math.min(c, srcChannels - 1));
                }
                out[(f - from) * channels + c] = (short) (v * volume / 100);
            }
        }
        return out;
    }

    /** Adds count samples into the mix file at frame, clamping as mix() does. */
    private void addToFile(RandomAccessFile file, long frame, short[] samples, int count) throws IOException {
        long pos = frame * channels * 2;
        byte[] bytes = new byte[count * 2];
        file.seek(pos);
        int read = Math.max(0, file.read(bytes));
        short[] current = new short[count];
        ByteBuffer.wrap(bytes, 0, read - read % 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(current, 0, read / 2);
        mix(current, 0, samples, 0, count);
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(current);
        file.seek(pos);
        file.write(bytes);
    }

    /** Linear-interpolating resampler over interleaved frames; keeps its place across chunks. */
    static final class Resampler {
        final int ch;
        final double step;
        /** Read position; frame 0 is the last frame of the previous chunk. */
        double pos = 1;
        short[] last;

        Resampler(int ch, double step) {
            this.ch = ch;
            this.step = step;
        }

        short[] run(short[] in, int frames) {
            if (last == null) {
                last = new short[ch];
                System.arraycopy(in, 0, last, 0, ch);
            }
            short[] out = new short[(int) ((frames - pos + 1) / step + 2) * ch];
            int n = 0;
            while (pos <= frames - 1e-9 && n < out.length) {
                int i = (int) pos;
                double f = pos - i;
                for (int c = 0; c < ch; c++) {
                    int a = i == 0 ? last[c] : in[(i - 1) * ch + c];
                    int b = in[i * ch + c];
                    out[n++] = (short) Math.round(a + (b - a) * f);
                }
                pos += step;
            }
            pos -= frames;
            System.arraycopy(in, (frames - 1) * ch, last, 0, ch);
            short[] result = new short[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        }
    }
}
