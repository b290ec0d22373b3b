/*
 * Runs one piece of work off the main thread and returns its result on the main thread. run starts
 * a new thread that calls Progress.doProgress, wraps the returned object in a Message and posts it
 * to a Handler on the main looper, whose handleMessage passes it to Completed.doCompleted. Both
 * listeners must be set before run is called. The target object is held only weakly, so either
 * callback may receive null once it has been collected.
 */
package com.g4b.shiminrenzheng.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Async<T> {
    private Progress  progress;
    private Completed completed;
    private WeakReference<T> weakSelf;

    public Async(T self) {
        weakSelf = new WeakReference<T>(self);
    }

    public Async onProgressing(Progress lsn) {
        progress = lsn;
        return this;
    }

    public Async onCompleted(Completed lsn) {
        completed = lsn;
        return this;
    }

    public void run() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                completed.doCompleted(weakSelf.get(), msg.obj);
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                Object sr = progress.doProgress(weakSelf.get());
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                msg.obj = sr;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    public interface Progress<T, R> {
        /**
         * 执行耗时操作
         *
         * @param self
         * @return result
         */
        public R doProgress(final T self);
    }

    public interface Completed<T, R> {
        /**
         * 更新UI
         *
         * @param self
         * @param result 耗时操作返回的Object结果
         */
        public void doCompleted(final T self, R result);
    }
}
