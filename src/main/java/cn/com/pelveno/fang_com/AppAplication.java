/*
 * Sets up shared services once per app start. In onCreate it resolves the current process name,
 * and only in the process named "cn.com.pelveno.fang_com" does it install the crash handler,
 * configure the global image loader, and initialize the map SDK, the gesture-lock helper, the
 * authenticator dependencies and the native libraries. In that process it also starts a native
 * service on a background thread and registers this object with the call SDK as its notification
 * listener. Static fields expose the application and its context to other code, and incoming call
 * notifications fan out to a static listener list managed by the add and remove methods. Helpers
 * build location options and choose a cache directory for the native service.
 */
package cn.com.pelveno.fang_com;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternUtils;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.gensee.room.RtSdk;
import com.google.android.apps.authenticator.DependencyInjector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvivo.zxchat.utils.AppManager;
import com.solvivo.zxchat.utils.CrashHandler;
import com.tencent.TIMManager;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.ilivesdk.ILiveSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solvivo.zcb.jni.ProService;

public class AppAplication extends Application implements ILVCallNotificationListener
{
    private static final String TAG = "AppAplication";

    /**
     * Assigned in onCreate before the process-name check, so getSelf works in every process of the
     * app once onCreate has run.
     */
    private static AppAplication mApp;
    public static Context context;
    public static Context appContext;
    public static Activity mAcitivity;

    public static boolean isGoMainActivity = false;
    public static boolean isInInviting = false;

    public boolean downloading;
    public Intent intent;

    /**
     * This is a plain static ArrayList. Register and remove listeners outside onReceive, because
     * changing the list during the for-each dispatch in onRecvNotification throws
     * ConcurrentModificationException.
     */
    private static List<OnNotificationReceiveListener> listeners = new ArrayList<OnNotificationReceiveListener>();

    public List<Activity> activityList = new ArrayList<Activity>();

    public NotificationManager notifiManager;
    public DisplayImageOptions mImageOptions;

    private CrashHandler crashHandler = CrashHandler.getInstance();

    private LockPatternUtils mLockPatternUtils;

    /**
     * 组件创建后自动执行
     */
    @Override
    public void onCreate()
    {
        ILVCallConfig callConfig;
        super.onCreate();
        // context and mApp are set before the process check, so getContext and getSelf return
        // values even in processes that skip the rest of initialization.
        context = getApplicationContext();
        mApp = (AppAplication) getApplicationContext();
        // If getProcessName returns null, or the name differs from the main package name, none of
        // the initialization below runs.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = processName.equals("cn.com.pelveno.fang_com");
            if(defaultProcess){
                crashHandler.init(this);
                initLoaderPic(mApp);
                // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
                SDKInitializer.initialize(context);
                mLockPatternUtils = new LockPatternUtils(this);
                initAuthenticSetting();

                try {
                    // Loads and initializes the AsyncTask class on the main thread, so its static
                    // setup happens here rather than on whichever thread first touches it. Any
                    // failure is ignored.
                    Class.forName("android.os.AsyncTask");
                } catch (Exception ignore) {
                    // ignored
                }
                RtSdk.loadLibrarys();

                // Returns at once, because the native service is started on a separate thread.
                startPreService(context);
                //初始化ILiveSDK
                ILiveSDK.getInstance().initSdk(getApplicationContext(), 1400014792, 7495 );
                // Because this object is the notification listener, every call notification
                // arrives in onRecvNotification and is relayed to the registered listeners.
                callConfig = new ILVCallConfig()
                        // 设置呼叫监听回调
                        .setNotificationListener(this)
                        // 开启多人音视频房间成员情况监听
                        .setMemberStatusFix(true);


                ILVCallManager.getInstance().init(callConfig);
                // 禁止拉取TIMRecentContact历史会话
                TIMManager.getInstance().disableRecentContact();
                // 关闭消息通知(关闭则SDK不弹出通知栏消息，也不再触发onNewMessage回调)
                TIMManager.getInstance().disableRecentContactNotify();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate and before any class from a secondary
        // dex file is loaded.
        MultiDex.install(this);
    }

    /**
     * 获取acitivity列表
     *
     * @return
     */
    public List<Activity> getActivityList()
    {
        // Reads the stack kept by AppManager.
        return AppManager.getAppManager().getActivityStack();
    }

    private void initAuthenticSetting()
    {
        DependencyInjector.configureForProductionIfNotConfigured(getApplicationContext());
    }

    /**
     * 组件销毁时,执行<br>
     * 该方法一般不会执行到,因为本组件会存活到系统杀死本进程为止<br>
     * 但是异常安全性问题，还是要记住放资源释放代码
     */
    public void onTerminate()
    {
        // Android invokes onTerminate only in emulated environments, so on real devices this
        // release step does not run.
        DependencyInjector.close();
        super.onTerminate();
    }

    /**
     * 获取组件运行时候的application context 而不能使用NULL<br>
     * 该方法不存在内存泄露隐患(因为Context组件为本组件)
     */
    public static Context getContext()
    {
        return context;
    }

    /**
     * 获得本Application的instance
     *
     * @return
     */
    public static AppAplication getSelf()
    {
        return mApp;
    }

    private void initLoaderPic(Context context)
    {
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zxchat_chat_not_load_or_upload)
                .showImageForEmptyUri(R.drawable.zxchat_chat_not_load_or_upload)
                .showImageOnFail(R.drawable.zxchat_chat_not_load_or_upload)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // The memory cache is 4 * 1024 * 1024 = 4,194,304 bytes. The disk cache is 50 MiB, capped
        // at 100 files. LIFO ordering loads the most recently requested images first.
        ImageLoaderConfiguration mConfiguration = new ImageLoaderConfiguration.Builder(context).threadPriority(5)
                .denyCacheImageMultipleSizesInMemory().memoryCacheSize(4 * 1024 * 1024) // 4M
                .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(mImageOptions)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .build();
        ImageLoader.getInstance().init(mConfiguration);
    }

    public NotificationManager getNotificationManager()
    {
        // Fetched lazily on the first call and cached, with no synchronization.
        if (notifiManager == null)
        {
            notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifiManager;
    }

    /**
     * 获取手势密码
     *
     * @return
     */
    public LockPatternUtils getLockPatternUtils()
    {
        return mLockPatternUtils;
    }

    public LocationClientOption getLocationClientOption()
    {
        // Each call returns a new option object with bd09ll coordinates, GPS allowed,
        // battery-saving mode, and address, POI list and device direction all turned off.
        LocationClientOption tempOption = new LocationClientOption();
        tempOption.setCoorType("bd09ll");
        tempOption.setOpenGps(true);
        tempOption.setIsNeedAddress(false);
        tempOption.setIsNeedLocationPoiList(false);
        tempOption.setNeedDeviceDirect(false);
        tempOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        return tempOption;
    }

    //---------------------------------发起pre的共用进程start----------------------------------------

    /**
     * pre的共用进程
     */
    public synchronized void startPreService(final Context context)
    {
        Log.e("ZxChatLogInfo", "初始化的时候开启守护进程");
        // synchronized guards only the creation and start of the thread. The native
        // startProService call runs on the new thread without blocking onCreate.
        Thread mStartPreServiceThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                final ProService mProService = ProService.getInstance();
                // The first argument is a "package/service class" component string, for example
                // "cn.com.pelveno.fang_com/com.solvivo.zxchat.service.ZXPreChat_ChatService".
                mProService.startProService(context.getPackageName() + "/"
                        + "com.solvivo.zxchat.service.ZXPreChat_ChatService", AppAplication.createJniRootPath(context));
            }
        });
        mStartPreServiceThread.start();
    }

    /**
     * pre的共用进程
     */
    public static String createJniRootPath(Context mContext)
    {
        String mRootPath;
        // Uses the external cache directory when storage is mounted and that directory is
        // available, and the internal cache directory otherwise.
        if (isSdCardAvailable() && mContext.getExternalCacheDir() != null)
        {
            mRootPath = mContext.getExternalCacheDir().getPath();
        }
        else
        {
            mRootPath = mContext.getCacheDir().getPath();
        }
        return mRootPath;
    }

    /**
     * 检测SD卡
     *
     * @return true:存在 false:不存在
     */
    public static boolean isSdCardAvailable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    //---------------------------------发起pre的共用进程end----------------------------------------


    @Override
    public void onRecvNotification(int callid, ILVCallNotification notification) {
        // Listeners are called in registration order, on whatever thread the call SDK uses for the
        // callback.
        for (OnNotificationReceiveListener listener : listeners) {
            listener.onReceive(callid, notification);
        }
    }

    public interface OnNotificationReceiveListener{
        void onReceive(int callid, ILVCallNotification notification);
    }

    public static void addOnNotificationReceiveListener(OnNotificationReceiveListener listener){
        // Duplicates are allowed. A listener added twice is called twice, and each remove call
        // drops one occurrence.
        listeners.add(listener);
    }

    public static void removeOnNotificationReceiveListener(OnNotificationReceiveListener listener){
        listeners.remove(listener);
    }

    public static String getProcessName(Context context, int pid) {
        // Returns null when the running-process list is null or no entry matches pid. In that case
        // onCreate skips all initialization.
        ActivityManager am = ((ActivityManager) context.getSystemService(
                ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo :
                runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName; }
        }
        return null;
    }


}
