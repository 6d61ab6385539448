/*
 * Keeps a foreground service running by looping a bundled raw audio resource through a MediaPlayer
 * while a persistent, low-importance notification is shown. onCreate prepares the looping player
 * and reads the login nickname and portrait from the "config" preferences. It then creates the
 * channel on Android O and later and calls startForeground with SysConstant.NOTIFYID_PROTECT.
 * onStartCommand starts playback on a new thread and returns START_STICKY. onDestroy releases the
 * player, then restarts the service when ConstantUrl.protectTaskOn is set, or otherwise ends the
 * whole process with System.exit(0).
 */
package com.elveria.im.utils.keeplive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.elveria.im.R;
import com.elveria.im.constant.ConstantUrl;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.ui.activity.MainActivity;

/**
 * 后台循环播放一首无声音乐
 */

public class PlayerMusicService extends Service {
    private static final String TAG = "PlayerMusicService";
    /**
     * Created in onCreate and set back to null in stopPlayMusic; both play helpers check for null,
     * so a call after release does nothing.
     */
    private MediaPlayer mMediaPlayer;
    private Icon mWithBitmap;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "PlayerMusicService---->onCreate,启动服务");
        // MediaPlayer.create returns an already prepared player, so startPlayMusic can call start
        // without a prepare step; looping keeps it playing until stopPlayMusic.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        mMediaPlayer.setLooping(true);

        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        String loginname = preferences.getString("loginnickname", "");
        //发送至通知栏显示的头像
        String loginPortrait = preferences.getString("loginPortrait", "");

        Bitmap mLargeIcon = null;
        // get() blocks until the portrait bitmap loads or fails; any exception is swallowed, so
        // the notification is built either way.
        try {
            mLargeIcon = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(loginPortrait)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (mLargeIcon != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mWithBitmap = Icon.createWithBitmap(mLargeIcon);
                }
            }
        } catch (Exception e) {
            //头像加载失败时忽略
        }

        // Used as both channel ID and channel name, and passed to the builder below so the
        // notification posts on this channel.
        String PLAYMUSICSERVICE = "进程保活";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //传递id，名字
            NotificationChannel notificationChannel = new NotificationChannel(PLAYMUSICSERVICE, PLAYMUSICSERVICE, NotificationManager.IMPORTANCE_LOW);
            //关闭呼吸灯
            notificationChannel.enableLights(false);
            //设置该频道不显示桌面图标
            notificationChannel.setShowBadge(false);
            //为通知设置响铃，振动，为空，说明震动等不响铃的通知
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{});
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent messageIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification opens MainActivity through this PendingIntent.
        PendingIntent ServicePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PLAYMUSICSERVICE)
                //点击自动删除通知消息
                .setAutoCancel(true)
                //服务类别
                .setCategory(Notification.CATEGORY_SERVICE)
                //一直显示的常驻通知
                .setOngoing(true)
                .setContentIntent(ServicePendingIntent)
                .setContentText(getResources().getString(R.string.app_name) + "正在后台运行")
                .setContentTitle(loginname.isEmpty() ?
                        getResources().getString(R.string.app_name) :
                        loginname)
                // 设置通知小图标
                .setSmallIcon(R.drawable.notification_small_icon)
                .setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification through a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // An exception from startForeground is not caught here and propagates out of onCreate.
        startForeground(SysConstant.NOTIFYID_PROTECT, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each onStartCommand spawns a new thread to start playback; start on a player that is
        // already playing has no effect, so repeated start commands do not stack playback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startPlayMusic();
            }
        }).start();
        //被系统杀死后自动重启
        return START_STICKY;
    }

    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG, "启动后台播放音乐");
            mMediaPlayer.start();
        }
    }

    /**
     * The order stop, release, then null matters: after release the player cannot be reused, and
     * the null field is what makes later start or stop calls skip it.
     */
    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            Log.e(TAG, "关闭后台播放音乐");
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released first so it is freed whether the code below restarts the service
        // or exits the process.
        stopPlayMusic();
        Log.e(TAG, "PlayerMusicService---->onDestroy,停止服务");
        //重启自己
        if (ConstantUrl.protectTaskOn) {
            Log.e(TAG, "PlayerMusicService---->onDestroy，自启动");
            Intent intent = new Intent(getApplicationContext(), PlayerMusicService.class);
            // On Android O and later a start from the background must go through
            // startForegroundService, and the new instance's onCreate then calls startForeground
            // as that path requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                try {
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "PlayerMusicService---->onDestroy，彻底退出");
            // With protection off, destroying this service terminates the whole app process, not
            // only the service.
            System.exit(0);
        }
    }
}
