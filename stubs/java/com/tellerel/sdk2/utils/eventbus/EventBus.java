/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 EventBus，仅含本项目调用的成员；接收事件的渠道窗口不在本项目内，post 只记日志。 */
package com.tellerel.sdk2.utils.eventbus;

import android.util.Log;

/**
 * 渠道窗口之间的事件总线。
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** 发出事件：记一条日志（tag EventBus）。 */
    public void post(Object event) {
        Log.d("EventBus", String.valueOf(event));
    }
}
