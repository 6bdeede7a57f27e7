/*
 * Base activity that injects xUtils3 view fields and events after every setContentView variant. It
 * routes MessageProxy messages to an overridable handleMessage and offers toasts and a
 * connectivity check. The receiver callback is registered through registerMessages and
 * unregistered in onDestroy, so a subclass only lists the whats it wants and overrides
 * handleMessage, which runs on the main thread.
 */
package com.zenrira.dddh.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.xutils.x;

/**
 * 界面基类: setContentView 后注入 xUtils3 视图, 登记消息, 提示, 网络判断.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * True only while x.view().inject runs and reset in finally even if injection throws, so a
     * nested setContentView during injection does not inject a second time.
     */
    private boolean injecting;

    // 交给 MessageProxy 的接收者, 在主线程调用 handleMessage
    private final Handler.Callback receiver = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returns the subclass's result, though MessageProxy's dispatch does not use the
            // returned value.
            return BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inject();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        inject();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        inject();
    }

    private void inject() {
        if (injecting) {
            return;
        }
        injecting = true;
        try {
            // Injection runs after super.setContentView so the views it looks up already exist in
            // the content hierarchy.
            x.view().inject(this);
        } finally {
            injecting = false;
        }
    }

    /**
     * 登记要接收的消息 what.
     */
    protected void registerMessages(int... whats) {
        // Registering the same whats again is harmless, because MessageProxy skips a receiver
        // already listed for a what.
        MessageProxy.register(receiver, whats);
    }

    /**
     * 收到登记过的消息(主线程). 子类覆盖后调用 super.
     */
    protected boolean handleMessage(Message msg) {
        // Default: the message is not handled.
        return false;
    }

    public void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void ShowToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /** ShowToast from any thread: a worker's toast is shown from the main thread. */
    protected void toast(final String text) {
        // runOnUiThread runs the toast at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowToast(text);
            }
        });
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Reports false when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops delivery to a destroyed screen, and MessageProxy then routes
        // each what to the next latest registered receiver.
        MessageProxy.unregister(receiver);
        super.onDestroy();
    }
}
