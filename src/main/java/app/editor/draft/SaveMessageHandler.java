/*
 * Runs the export as a message-driven state machine on the saver's looper. Each what code triggers
 * one VideoSaver step, and steps move forward by posting further codes to this same handler. Video
 * steps stop once the saver's frame-ready flag is set. The end of video (276) and the end of audio
 * mixing (279 or 280) meet under mixLock, so that whichever arrives second sends 281 to encode
 * audio. Paths end at 289, which releases codecs and reports finish, or at 277, which releases
 * codecs and reports a stop.
 */
package app.editor.draft;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SaveMessageHandler extends Handler {
    public final VideoSaver saver;

    public SaveMessageHandler(VideoSaver videoSaver, Looper looper) {
        super(looper);
        this.saver = videoSaver;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        int what = message.what;
        Log.i("marlo VideoSaver", "handle msg value is:" + what);
        // Once the saver is no longer running, any message is handled as a stop request
        if (!VideoSaver.isRunning(this.saver)) {
            what = 277;
        }
        // Each case's logged label names its step; 282-287, 290 and any unknown code are accepted
        // and ignored.
        switch (what) {
            case 272:
                Log.i("marlo VideoSaver", "msg is:HandlerStartDeal");
                VideoSaver.runStartEncoding(this.saver);
                return;
            case 273:
                Log.i("marlo VideoSaver", "msg is:HandlerNextRes");
                // Once the frame-ready flag is set, the video messages 273, 274, 275 and 276
                // become no-ops, so stale ones still in the queue do nothing.
                if (!VideoSaver.isFrameReady(this.saver)) {
                    VideoSaver.handleNextResource(this.saver);
                    return;
                }
                return;
            case 274:
                Log.i("marlo VideoSaver", "msg is:HandlerCurTrans");
                if (!VideoSaver.isFrameReady(this.saver)) {
                    VideoSaver.sendDecodeError(this.saver);
                    return;
                }
                return;
            case 275:
                Log.i("marlo VideoSaver", "msg is:HandlerNextVideoFrame");
                if (!VideoSaver.isFrameReady(this.saver)) {
                    VideoSaver.runDecodeFrame(this.saver);
                    return;
                }
                return;
            case 276:
                Log.i("marlo VideoSaver", "msg is:HandlerVideoFinish");
                if (VideoSaver.isFrameReady(this.saver)) {
                    return;
                }
                // Audio is encoded only when both an audio format and an audio encoder exist;
                // otherwise the end of video goes straight to 289 to complete the save.
                if (VideoSaver.getAudioEncodeFormat(this.saver) != null && VideoSaver.getAudioEncoder(this.saver) != null) {
                    this.saver.retryCount = 0;
                    VideoSaver.drainVideoEncoderOf(this.saver, true);
                    int mixResult = 0;
                    // Reading audioMixResult and setting the flag under one lock pairs with cases
                    // 279 and 280. If the mix has already ended (result 1 or 2), this case sends
                    // 281. If it is still 0, the later mix message sees the flag and sends 281
                    // itself, so 281 follows whichever side finishes second.
                    synchronized (this.saver.mixLock) {
                        mixResult = this.saver.audioMixResult;
                        VideoSaver.setFrameReady(this.saver, true);
                    }
                    if (mixResult > 0) {
                        Log.e("marlo VideoSaver", "Handler HandlerVideoFinish HandlerAudioEncoder!");
                        VideoSaver.setFrameReady(this.saver, true);
                        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(281);
                        return;
                    }
                    return;
                }
                VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(289);
                return;
            case 277:
                Log.i("marlo VideoSaver", "msg is:HandlerStop");
                // On the stop path, codecs are released before the stop is reported, and a null
                // listener simply skips the report.
                VideoSaver.runReleaseCodecs(this.saver);
                if (VideoSaver.getProcessListener(this.saver) != null) {
                    VideoSaver.getProcessListener(this.saver).onMyRecorderProcessStoped();
                    return;
                }
                return;
            case 278:
                Log.i("marlo VideoSaver", "msg is:HandlerAudio");
                VideoSaver.runHandleAudio(this.saver);
                return;
            case 279:
                Log.i("marlo VideoSaver", "msg is:HandlerAudioMixFinish");
                Log.e("marlo VideoSaver", "Handler HandlerAudioMixFinish !");
                synchronized (this.saver.mixLock) {
                    // 2 marks the mix as finished and 1 (case 280) as stopped. Either value is
                    // above 0, which case 276 reads as mix done.
                    this.saver.audioMixResult = 2;
                    if (VideoSaver.isFrameReady(this.saver)) {
                        Log.e("marlo VideoSaver", "Handler HandlerAudioMixFinish HandlerAudioEncoder!");
                        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(281);
                    }
                }
                return;
            case 280:
                Log.i("marlo VideoSaver", "msg is:Handler AudioMixStop");
                synchronized (this.saver.mixLock) {
                    this.saver.audioMixResult = 1;
                    if (VideoSaver.isFrameReady(this.saver)) {
                        Log.e("marlo VideoSaver", "Handler Handler AudioMixStop HandlerAudioEncoder!");
                        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(281);
                    }
                }
                return;
            case 281:
                Log.i("marlo VideoSaver", "msg is:HandlerAudioEncoder");
                VideoSaver.runAudioMixFinish(this.saver);
                return;
            case 282:
            case 283:
            case 284:
            case 285:
            case 286:
            case 287:
            case 290:
            default:
                return;
            case 288:
                Log.i("marlo VideoSaver", "msg is:HandlerAudioFinish");
                // The audio-finish step has no work of its own and forwards to 289.
                VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(289);
                return;
            case 289:
                Log.i("marlo VideoSaver", "msg is:HandlerFinish");
                Log.e("marlo VideoSaver", "HandlerFinish handleMessage !");
                Log.e("marlo VideoSaver", "OutPutPath:" + VideoSaver.getOutputPath(this.saver));
                // Codecs are released before the finish is reported; a null listener just skips
                // the report.
                VideoSaver.runReleaseCodecs(this.saver);
                if (VideoSaver.getProcessListener(this.saver) != null) {
                    VideoSaver.getProcessListener(this.saver).onMyRecorderProcessFinish();
                    return;
                }
                return;
            case 291:
                Log.i("marlo VideoSaver", "msg is:HandlerCreateDecoderFailure");
                Log.e("marlo VideoSaver", "------HandlerCreateDecoderFailure------");
                // A decoder failure is retried only while the current index is below 1 and the
                // computed output size is above 10 on both sides. For example, index 0 at 1280x720
                // sets the index to -1, releases codecs and restarts at 272, while index 2 or a
                // 0x0 size falls through to 277 and stops.
                if (VideoSaver.getCurrentIndex(this.saver) < 1) {
                    VideoSaver.computeOutputSize(this.saver);
                    Log.e("marlo VideoSaver", "------HandlerCreateDecoderFailure------w:" + this.saver.outputWidth + " h:" + this.saver.outputHeight);
                    if (this.saver.outputWidth > 10 && this.saver.outputHeight > 10) {
                        if (VideoSaver.getCurrentIndex(this.saver) == 0) {
                            VideoSaver.setCurrentIndex(this.saver, -1);
                        }
                        VideoSaver.runReleaseCodecs(this.saver);
                        Log.e("marlo VideoSaver", "------HandlerCreateDecoderFailure------");
                        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(272);
                        return;
                    }
                }
                VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(277);
                return;
            case 292:
                Log.i("marlo VideoSaver", "msg is:HandlerReleaseCodec");
                VideoSaver.runReleaseCodecs(this.saver);
                return;
        }
    }
}
