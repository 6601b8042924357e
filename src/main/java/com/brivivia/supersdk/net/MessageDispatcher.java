/*
 * Gives subclasses two message queues: one handled on the main thread through handleUiMessage, and
 * one handled on a dedicated HandlerThread through handleBackgroundMessage. The constructor starts
 * that thread and binds a handler to its looper, and destroy quits that looper, after which
 * background messages stop being processed. Both handlers reach the dispatcher only through a weak
 * reference, so queued messages do not keep it reachable, and a message that arrives after it is
 * collected is dropped.
 */
package com.brivivia.supersdk.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class MessageDispatcher
{
    private UiHandler mUiHandler;

    private BackgroundHandler mBackgroundHandler;

    private HandlerThread mHandlerThread;

    public MessageDispatcher()
    {
        mUiHandler = new UiHandler(this);
        // The thread name carries the runtime subclass name, so a subclass Foo gives background
        // worker:Foo.
        mHandlerThread = new HandlerThread("background worker:" + getClass().getSimpleName());
        // HandlerThread.getLooper returns null for a thread that has not started, so start must
        // come before the background handler is created.
        mHandlerThread.start();
        mBackgroundHandler = new BackgroundHandler(this, mHandlerThread.getLooper());
    }

    protected void destroy()
    {
        if(mBackgroundHandler != null)
        {
            if(mBackgroundHandler.getLooper() != null)
            {
                // Only the background looper is quit. The UI handler runs on the main looper,
                // which stays running, so UI messages are still delivered after destroy.
                mBackgroundHandler.getLooper().quit();
            }
        }
    }

    /**
     * Empty by default; subclasses override this and handleBackgroundMessage to act on the
     * messages they post.
     */
    public void handleUiMessage(Message msg)
    {

    }

    protected void sendUiMessage(Message msg)
    {
        mUiHandler.sendMessage(msg);
    }

    protected void sendUiMessageDelayed(Message msg, long delay)
    {
        mUiHandler.sendMessageDelayed(msg, delay);
    }

    protected void sendEmptyUiMessage(int what)
    {
        mUiHandler.sendEmptyMessage(what);
    }

    protected void sendEmptyUiMessageDelayed(int what, long delay)
    {
        mUiHandler.sendEmptyMessageDelayed(what, delay);
    }

    protected void removeUiMessages(int what)
    {
        mUiHandler.removeMessages(what);
    }

    protected Message obtainUiMessage()
    {
        return mUiHandler.obtainMessage();
    }

    public void handleBackgroundMessage(Message msg)
    {

    }

    protected void sendBackgroundMessage(Message msg)
    {
        mBackgroundHandler.sendMessage(msg);
    }

    protected void sendBackgroundMessageDelayed(Message msg, long delay)
    {
        mBackgroundHandler.sendMessageDelayed(msg, delay);
    }

    protected void sendEmptyBackgroundMessage(int what)
    {
        mBackgroundHandler.sendEmptyMessage(what);
    }

    protected void sendEmptyBackgroundMessageDelayed(int what, long delay)
    {
        mBackgroundHandler.sendEmptyMessageDelayed(what, delay);
    }

    protected void removeBackgroundMessages(int what)
    {
        mBackgroundHandler.removeMessages(what);
    }

    protected Message obtainBackgroundMessage()
    {
        return mBackgroundHandler.obtainMessage();
    }

    private static class UiHandler extends Handler
    {
        private final WeakReference<MessageDispatcher> owner;

        public UiHandler(MessageDispatcher owner)
        {
            // Bound to the main looper whichever thread constructs the dispatcher.
            super(Looper.getMainLooper());
            this.owner = new WeakReference<MessageDispatcher>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(owner.get() != null)
            {
                owner.get().handleUiMessage(msg);
            }
        }
    }

    private static class BackgroundHandler extends Handler
    {
        private final WeakReference<MessageDispatcher> owner;

        BackgroundHandler(MessageDispatcher owner, Looper looper)
        {
            super(looper);
            this.owner = new WeakReference<MessageDispatcher>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(owner.get() != null)
            {
                owner.get().handleBackgroundMessage(msg);
            }
        }
    }
}
