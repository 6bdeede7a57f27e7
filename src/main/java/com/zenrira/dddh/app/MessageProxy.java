/*
 * Static message bus: screens register a Handler.Callback for message whats, any thread calls
 * sendMessage, and a Handler on the main looper passes each message to the callback registered
 * last for its what. The receivers map is guarded by locking on itself because sendMessage may run
 * on worker threads while registration happens on the main thread. The handler is created lazily
 * and rebuilt if its looper is no longer the main looper.
 */
package com.zenrira.dddh.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中转: 任意线程 sendMessage, 在主线程交给最后登记了该 what 的界面.
 */
public class MessageProxy {

    // what -> 接收者(BaseActivity / BaseFragment 的回调)
    private static final Map<Integer, List<Handler.Callback>> receivers = new HashMap<>();
    /**
     * Created and returned only through getHandler.
     */
    private static Handler mainHandler;

    private MessageProxy() {
    }

    public static void register(Handler.Callback receiver, int... whats) {
        // A null receiver or null whats array is ignored, and an empty array registers nothing.
        if (receiver == null || whats == null) {
            return;
        }
        synchronized (receivers) {
            for (int what : whats) {
                List<Handler.Callback> list = receivers.get(what);
                if (list == null) {
                    list = new ArrayList<>();
                    receivers.put(what, list);
                }
                // Each receiver appears at most once per what; registering again keeps its old
                // place in the list, so it does not become the latest receiver.
                if (!list.contains(receiver)) {
                    list.add(receiver);
                }
            }
        }
    }

    public static void unregister(Handler.Callback receiver) {
        synchronized (receivers) {
            for (List<Handler.Callback> list : receivers.values()) {
                // Empty lists stay in the map; dispatch treats an empty list like a missing one.
                list.remove(receiver);
            }
        }
    }

    static void clear() {
        synchronized (receivers) {
            receivers.clear();
        }
    }

    public static void sendMessage(int what, int arg1, Object obj) {
        // arg2 is always 0, and the target is the main handler, so delivery is queued even when
        // called on the main thread.
        Message msg = Message.obtain(getHandler(), what, arg1, 0, obj);
        msg.sendToTarget();
    }

    private static synchronized Handler getHandler() {
        Looper main = Looper.getMainLooper();
        // Checking the looper as well as null rebuilds the handler if the main looper has changed;
        // synchronized keeps two threads from creating competing handlers.
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main) {
                @Override
                public void handleMessage(Message msg) {
                    dispatch(msg);
                }
            };
        }
        return mainHandler;
    }

    // 主线程: 交给送达时最后登记该 what 的接收者(最上面的界面); 它关闭后, 下面的界面重新收到
    private static void dispatch(Message msg) {
        Handler.Callback receiver;
        synchronized (receivers) {
            List<Handler.Callback> list = receivers.get(msg.what);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The lock is released before the callback runs, so a slow handler does not block
            // register or unregister on other threads.
            receiver = list.get(list.size() - 1);
        }
        // A copy is handed over because the Looper recycles the original once handleMessage
        // returns; the copy keeps what, arg1 and obj.
        receiver.handleMessage(Message.obtain(msg));
    }
}
