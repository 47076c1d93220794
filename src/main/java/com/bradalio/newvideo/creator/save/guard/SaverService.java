/*
 * Runs one video save job as a foreground Android service and reports its progress and outcome by
 * broadcast. onStartCommand reads a ShareParam from the "param" extra, and startDeal builds a
 * VideoSaver whose listener turns progress into "step" broadcasts and each outcome into a terminal
 * "state" broadcast. Terminal outcomes are posted to mHandler, set isStopService and call
 * stopSelf. onDestroy then stops any remaining saver, sends SERVER_FINISH only if no terminal
 * state was announced, and kills the process. bcIntent and the progress counters are shared
 * between these paths.
 */
package com.bradalio.newvideo.creator.save.guard;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import app.editor.draft.ShareParam;
import app.editor.draft.VideoSaver;

import com.bradalio.newvideo.creator.VideoApplication;
import com.bradalio.newvideo.creator.save.audio.guard.AudioNativeUtils;

public class SaverService extends Service {
    public static final String TAG = "jdoe SaverService";

    /**
     * Action of every broadcast this service sends. Receivers read the "state" extra, plus "step"
     * for progress updates.
     */
    public static String ACTION_INTENT_RECEIVER = "com.bradalio.newvideo.creator.save.guard.SaverService";
    /**
     * Values carried in the "state" extra. 0 marks a progress update and the others mark how the
     * job or service ended; 7 comes only from onDestroy.
     */
    public static int INTENT_RECEIVER_STATE_FINISHED = 1;
    public static int INTENT_RECEIVER_STATE_STOPED = 2;
    public static int INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY = 3;
    public static int INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY = 4;
    public static int INTENT_RECEIVER_STATE_DOING = 0;
    public static int INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC = 5;
    public static int INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC = 6;
    public static int INTENT_RECEIVER_STATE_SERVER_FINISH = 7;



    /**
     * Counts starts that arrive with a null intent. It is static, so it is shared by service
     * instances in one process, and it resets when onDestroy kills the process.
     */
    public static int reStartCnt = 0;

    /**
     * The active save job, set by startDeal. onDestroy and most terminal callbacks quit it and set
     * it to null, so onDestroy only stops a job that is still referenced.
     */
    public VideoSaver videoSaver = null;

    public static final boolean isShowDebug = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int scaleType = 0;


    /**
     * Reused broadcast intent whose extras persist between sends. A terminal broadcast sent after
     * progress therefore still carries the last "step" value. Only onStartCommand replaces it with
     * a fresh intent.
     */
    public Intent bcIntent = null;

    /**
     * Last percentage handled by the progress listener, used to skip repeated values.
     */
    public int curProc = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Enters the foreground at creation with notification id 1. On API 26 and later the
        // notification uses the application's save channel; below that it is created with the
        // plain constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, VideoApplication.SAVE_CHANNEL_ID).build();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(1, notification);
        } else {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            startForeground(1, notification);
        }

    }




    @Override
    public void onDestroy() {
        // Tears the job down before any broadcast. It clears running, marks the audio composer
        // stopped and asks its native helper to stop, then calls quitSaving and drops the saver.
        stopForeground(true);
        scaleType = 0;

        if(videoSaver != null){
            videoSaver.running = false;
            if(videoSaver.audioComposer != null){
                Log.i("jdoe VideoSaver","audio composer stop deal");
                videoSaver.audioComposer.stopped = true;
                AudioNativeUtils nativeUtils = videoSaver.audioComposer.nativeUtils;
                if(nativeUtils != null) nativeUtils.stopRun(0);
                videoSaver.audioComposer = null;
            }

            videoSaver.quitSaving();
            videoSaver = null;
        }


        if(bcIntent == null) {
            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
        }

        // Only a shutdown that no terminal path announced (isStopService still false) reports
        // SERVER_FINISH. A receiver that already got STOPED, FINISHED or a format error is
        // therefore not sent a second final state.
        if(!isStopService)
        {
            if(bcIntent == null) {
                bcIntent = new Intent(ACTION_INTENT_RECEIVER);
            }
            bcIntent.putExtra("state", INTENT_RECEIVER_STATE_SERVER_FINISH);
            sendBroadcast(bcIntent);
        }

        stopForeground(true);
        super.onDestroy();

        // Ends the whole process after teardown, which also discards static state such as
        // reStartCnt and procBak.
        Process.killProcess(Process.myPid());
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public boolean isStopService = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeats the foreground call on every start for API 26 and later. Any exception is logged
        // and the start continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new Notification.Builder(this, VideoApplication.SAVE_CHANNEL_ID).build();
                notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                startForeground(1, notification);
            }
        }catch (Exception e){
            Log.e(TAG, "startForeground", e);
        }

        // A null intent means the system restarted the service without one. For the first three
        // such starts, START_REDELIVER_INTENT is passed as the flags argument to the superclass
        // and its result is returned. The fourth broadcasts STOPED and stops the service.
        if(intent == null){
            reStartCnt++;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if(reStartCnt < 4) return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);


            Intent stopIntent = new Intent(ACTION_INTENT_RECEIVER);
            stopIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);
            sendBroadcast(stopIntent);

            isStopService = true;
            stopSelf();
            return START_STICKY;
        }else{
            isStopService = false;
        }

        // A fresh intent per start drops "step" and "state" extras left over from an earlier job.
        bcIntent = new Intent(ACTION_INTENT_RECEIVER);

        ShareParam param = intent.getParcelableExtra("param");

        // Without a "param" extra there is nothing to save, so the service reports STOPED and
        // stops itself.
        if(param == null)
        {
            bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);
            sendBroadcast(bcIntent);
            isStopService = true;
            stopSelf();
        }else {

            scaleType = 0;

            startDeal(param);
        }

        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY keeps the system from recreating the service if it is killed during a
        // job that was started normally.
        return Service.START_NOT_STICKY;
    }

    /**
     * Highest step broadcast so far. It starts at -1 so that step 0 is sent, and it is not reset
     * when a new job starts in the same process.
     */
    public int procBak = -1;

    private void processing(int proc){
        // Only rising steps are broadcast. For example, steps 5, 7, 6 send 5 and 7 and drop 6.
        if(proc > procBak) {
            procBak = proc;

            if(bcIntent == null) {
                bcIntent = new Intent(ACTION_INTENT_RECEIVER);
            }

            if(bcIntent != null ){
                bcIntent.putExtra("step",proc);
                bcIntent.putExtra("state",INTENT_RECEIVER_STATE_DOING);
                sendBroadcast(bcIntent);
            }
        }
    }

    /**
     * The Handler is created with the looper of the thread that constructs the service, so posted
     * outcome runnables broadcast and call stopSelf on that thread.
     */
    public Handler mHandler = new Handler();

    /**
     * Each outcome helper posts the same steps: set the state extra, broadcast, set isStopService
     * so onDestroy adds no SERVER_FINISH, then call stopSelf. This one reports state 1.
     */
    private void procFinish(){

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(bcIntent == null) {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }

                if(bcIntent != null) {
                    bcIntent.putExtra("state",INTENT_RECEIVER_STATE_FINISHED);
                    sendBroadcast(bcIntent);

                    releaseWakeLock();

                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    private void releaseWakeLock() {

      
    }

    /**
     * Reports state 5 when the saver cannot handle the video format.
     */
    private void notSupportVideoFormat(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(bcIntent == null) {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if(bcIntent != null) {
                    bcIntent.putExtra("state",INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();

                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Reports state 6 when the saver cannot handle the audio format.
     */
    private void notSupportAudioFormat(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(bcIntent == null) {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if(bcIntent != null) {
                    bcIntent.putExtra("state",INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();
                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Reports state 2. It is used both when the job stops and when decoder creation fails.
     */
    private void procStop(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(bcIntent == null) {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if(bcIntent != null) {
                    bcIntent.putExtra("state",INTENT_RECEIVER_STATE_STOPED);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();

                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }




    /**
     * Builds the saver on the application context and assigns its listener before startSaveFlow is
     * called. beginConvert is captured so the finish callback can log the elapsed time.
     */
    private void startDeal(ShareParam shareParam){
        Log.e(TAG, "convert begin");
        final long beginConvert = System.currentTimeMillis();
        videoSaver = new VideoSaver(getApplicationContext(), shareParam);

        videoSaver.processListener = new VideoSaver.ProcessListener() {
            @Override
            public void onMyRecorderProcessing(float p) {

                // Converts the fraction to a percent capped at 99, so progress alone never shows
                // 100 and completion is signalled only by state 1. For example, p=0.996 gives 99,
                // p=1.2 gives 99 and p=-0.1 gives 0.
                int proc = (int) (p * 100);
                if (proc < 0) proc = 0;
                if (proc >= 100) proc = 99;
                // Skips repeated percentages here; processing also drops any value that is not
                // above procBak.
                if (proc != curProc) {
                    curProc = proc;
                    processing(curProc);
                }
            }

            @Override
            public void onMyRecorderProcessFinish() {
                long endConvert = System.currentTimeMillis();
                Log.i(TAG, "convert finished " + (endConvert - beginConvert));
                // Quits and clears the saver before the finish broadcast is posted, so onDestroy
                // later finds no saver to stop.
                if(videoSaver != null){
                    videoSaver.quitSaving();
                    videoSaver = null;
                }


                procFinish();
            }

            @Override
            public void onMyRecorderProcessStoped() {
                if(videoSaver != null) {
                    videoSaver.quitSaving();
                    videoSaver = null;
                }
                procStop();

            }

            // Reports state 3 directly instead of through a helper, after quitting the saver.
            public void onMyRecorderNoVideoTrack() {

                if(videoSaver != null){
                    videoSaver.quitSaving();
                    videoSaver = null;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(bcIntent == null) {
                            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                        }
                        if(bcIntent != null) {
                            bcIntent.putExtra("state",INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
                            sendBroadcast(bcIntent);
                            releaseWakeLock();

                            isStopService = true;
                            stopSelf();
                        }
                    }
                });
            }

            public void onMyRecorderNoAudioTrack() {
            }

            @Override
            public void onMyRecorderCreateDecoderFailure(){
                // Unlike the other stop paths, this does not call quitSaving here. videoSaver
                // stays set until onDestroy releases it.
                procStop();
            }

            public void onMyRecorderNotSupportVideoFormat(){
                // Quits and clears the saver, then reports state 5 through notSupportVideoFormat.
                if(videoSaver != null){
                    videoSaver.quitSaving();
                    videoSaver = null;
                }

                notSupportVideoFormat();
            }

            public void onMyRecorderNotSupportAudioFormat(){
                // Quits and clears the saver, then reports state 6 through notSupportAudioFormat.
                if(videoSaver != null){
                    videoSaver.quitSaving();
                    videoSaver = null;
                }
                notSupportAudioFormat();
            }
        };


        // Starts the save; progress and the outcome come back through the listener assigned above.
        if(videoSaver != null){
            videoSaver.startSaveFlow();
        }


    }

}
