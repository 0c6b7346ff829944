/*
 * Process-wide singleton that connects the app to the device service and hands its interface to
 * features. init first looks the service up by name through ServiceManager via reflection; when
 * that yields nothing, it falls back to bindService with an action intent. Either path ends in
 * onServiceBound, which links a death recipient and reports onInitOk. bindState and bindAttempted
 * record which path and stage the connection is in, and destroy uses them to decide what to
 * unbind. Errors are posted to a main-looper handler that forwards them to InitListener.onError,
 * and features call ensureConnected before use to run init again when the binder has died.
 */
package app.sdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ipc.IWeiposService;
import app.ipc.Stub;
import app.sdk.api.InitListener;
import app.sdk.api.PhotoFeature;
import app.sdk.api.Provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 维宝功能实现类
 * <p/>
 * 提供设备各个模块的初始化，销毁及绑定服务功能
 */

public final class WeiposProvider implements Provider, Handler.Callback {
    /* 维宝功能照相机 */
    private PhotoFeature photoFeature;
    /* 维宝服务接口对象 */
    private IWeiposService service;

    /* 维宝绑定状态，0：未连接或连接断开，1：绑定中，2：已成功绑定 */
    private int bindState = BIND_IDEL;
    /* 维宝未绑定状态 */
    private static final int BIND_IDEL = 0;
    /* 维宝绑定中状态 */
    private static final int BINDING = 1;
    /* 维宝已绑定状态 */
    private static final int BOUND = 2;

    /* 上下文对象 */
    Context context;
    /* 初始化回调接口 */
    InitListener initListener;
    /* 异步处理对象 */
    private Handler handler = null;
    /*
     * 是否通过bindService方式连接服务：ServiceManager中未找到服务时为true
     */
    private boolean bindAttempted = false;

    private IntentFilter intentFilter = null;

    private WeiposProvider() {
        // The handler runs on the main looper whichever thread creates the instance, so
        // InitListener.onError is called on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Reflection is used because ServiceManager is not part of the public SDK. Any reflective
     * failure caught below is logged and yields null, which makes init fall back to bindService.
     */
    private static IBinder getServiceBinder(String serviceName) {
        IBinder ret = null;
        final String SERVER_MANAGER = "android.os.ServiceManager";
        try {
            Class<?> serviceManager = Class.forName(SERVER_MANAGER);
            Method method = serviceManager.getMethod("getService", String.class);
            ret = (IBinder) method.invoke(null, serviceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /* 单例对象 */
    private static WeiposProvider instance = null;

    /**
     * 获取实例
     *
     * @return 维宝功能对象
     */
    public final static Provider getInstance() {
        // The instance is returned as Provider, so callers see only the public API.
        if (instance == null) {
            instance = new WeiposProvider();
        }
        return instance;
    }

    /**
     * Returns the provider to the unconnected state so a later init starts from scratch: the
     * listener is cleared, and the receiver is unregistered and intentFilter nulled so init
     * registers it again. Unregistering when nothing is registered, or before any init has set
     * context, throws and is caught here.
     */
    final void reset() {
        service = null;
        initListener = null;
        intentFilter = null;
        // 设置服务未绑定时状态
        bindState = BIND_IDEL;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断远程服务是否存活
     *
     * @return 返回服务存活状态
     */
    private boolean isServiceAlive() {
        // The binder must both report itself alive and answer a ping; either failing counts as a
        // dead service.
        return service != null && service.asBinder() != null
                && service.asBinder().isBinderAlive()
                && (service.asBinder().pingBinder());
    }

    @Override
    public final void destroy() {
        Log.d("Weipos_SDK", "Weipos Destroy!");
        // 如果onDestroy调用时连接已经断开，则不执行unbind
        if (bindAttempted) {
            try {
                // A bindService connection is unbound, also one still pending. A binder from the
                // service manager was never bound.
                if (bindState == BOUND || bindState == BINDING) {
                    context.unbindService(connection);
                }
                if (bindState == BOUND) {
                    // The death link exists only after onServiceBound has run, which is when the
                    // state becomes BOUND.
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // reset also drops the listener and the receiver, leaving the singleton ready for a fresh
        // init.
        reset();
        bindState = BIND_IDEL;
    }

    private BroadcastReceiver receiver = new LaunchFinishedReceiver(this);

    private ServiceConnection connection = new ServiceConnectionImpl(this);
    private IBinder.DeathRecipient deathRecipient = new DeathRecipientImpl(this);

    /**
     * 绑定服务时调用
     */
    void onServiceBound(IBinder binder) {
        try {
            // Linking lets DeathRecipientImpl reconnect if the service process dies; a failure to
            // link is only logged and binding proceeds.
            binder.linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service = Stub.asInterface(binder);
        if (service != null) {
            bindState = BOUND;
        } else {
            bindState = BIND_IDEL;
        }

        // Both the ServiceManager lookup and the ServiceConnection callback reach here, so
        // onInitOk fires for either path.
        if (initListener != null) {
            initListener.onInitOk();
        }
    }

    @Override
    public final void init(Context context, InitListener listener) {
        // The listener is stored before the context check so that the error posted below can reach
        // it.
        this.initListener = listener;
        if (context == null) {
            postError("Context 不能为空，请传入正确的参数！");
            return;
        }
        // 持有全局Context，防止内存泄露
        this.context = context.getApplicationContext();
        // Once bound, repeat init calls, such as one from the launch broadcast, return here
        // without a new lookup.
        if (bindState == BOUND) {
            Log.w("Weipos_SDK", "weipos服务已经启动！");
            return;
        }

        String packName = this.context.getPackageName();
        IBinder binder = getServiceBinder("WeiposService");
        Log.d("Weipos_SDK", "find Weipos service:" + binder);
        // bindAttempted is recomputed on every init, so it reflects the most recent lookup;
        // destroy relies on it to know whether unbindService applies.
        bindAttempted = (binder == null);
        if (binder != null) {
            onServiceBound(binder);
        } else if (bindAttempted) {
            try {
                // 服务没有在运行或正在绑定中，则尝试对其进行绑定
                if (bindState == BIND_IDEL || bindState == BINDING) {
                    Intent intent = new Intent("cn.weipass.action.bizservice");
                    // bindService returns before the connection exists. onServiceConnected
                    // delivers the binder later on the main thread, so until then the state is
                    // BINDING and service is null.
                    this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    bindState = BINDING;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                postError(e.getMessage());
            }
        }

        // 注册状态改变的广播
        if (this.intentFilter == null) {
            this.intentFilter = new IntentFilter("action.wangpos.LAUNCHFINISHED");
            this.context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 初始化中发送异常消息
     */
    final void postError(String msg) {
        // The text travels in obj with what 0, and handleMessage casts obj to String. Callers on
        // any thread reach the listener on the main thread.
        Message message = handler.obtainMessage(0, msg);
        handler.sendMessage(message);
    }

    @Override
    public PhotoFeature getPhotoFeature() {
        // Created once and kept; its constructor immediately tries to connect and bind the photo
        // sub-service.
        if (photoFeature == null) {
            photoFeature = new PhotoFeatureImpl(this);
        }
        return photoFeature;
    }

    /**
     * 获取维宝AIDL ServiceImpl
     *
     * @return IWeiposService 维宝AIDL IWeiposService
     */
    public final IWeiposService getService() {
        return service;
    }

    /**
     * 确保维宝服务连接，服务不可用时重试连接
     *
     * @return 服务是否可用
     */
    public final boolean ensureConnected() {
        // Setting bindState to idle first makes init skip its BOUND early return and start a new
        // lookup. init runs synchronously, so success is true right away only on the
        // ServiceManager path. On the bindService path the binder arrives later, and this returns
        // false for now.
        boolean success = true;
        if (!isServiceAlive()) {
            bindState = BIND_IDEL;
            init(context, initListener);
            success = isServiceAlive();
        }
        return success;

    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Only postError sends to this handler, so every message is an error text; when there is
        // no listener, for example after reset, the message is dropped.
        if (initListener != null) {
            initListener.onError((String) msg.obj);
        }
        return false;
    }
}
