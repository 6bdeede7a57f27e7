/*
 * Fragment counterpart of BaseActivity without view injection: it registers a receiver with
 * MessageProxy, forwards messages to an overridable handleMessage and unregisters in onDestroy.
 * Toasts and the network check use the hosting activity, or the application context when the
 * fragment is detached, and do nothing when neither exists.
 */
package com.zenrira.dddh.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment 基类: 登记消息, 提示, 网络判断 (视图注入由子类自己做).
 */
public class BaseFragment extends Fragment {

    private final Handler.Callback receiver = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return BaseFragment.this.handleMessage(msg);
        }
    };

    protected void registerMessages(int... whats) {
        MessageProxy.register(receiver, whats);
    }

    /**
     * 收到登记过的消息(主线程). 子类覆盖后调用 super.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    private Context context() {
        // getActivity is null before attach and after detach, so the application context is the
        // fallback; the result is null only if the application has not been created yet.
        return getActivity() != null ? getActivity() : DrinkApplication.getContext();
    }

    public void ShowToast(String text) {
        Context context = context();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isNetworkConnected() {
        Context context = context();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onDestroy() {
        // Same order as BaseActivity: messages stop arriving before the fragment is torn down.
        MessageProxy.unregister(receiver);
        super.onDestroy();
    }
}
