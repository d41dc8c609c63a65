/*
 * Static helpers over the default EventBus instance. An object registered here receives posted
 * EventMessages until it is unregistered, and postCode wraps a bare code in an EventMessage whose
 * extras are 0 and whose payload is null.
 */
package com.zaltatro.dalvatec.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 操作EventBus的抽象层类,使用EventBus发送信息
 */
public class EventPoster {

    /**
     * 只发送一个状态码
     *
     * @param code 状态码
     */
    public static void postCode(int code) {
        EventMessage message = new EventMessage(code);
        EventBus.getDefault().post(message);
    }

    /**
     * 发送完整的EventMessage
     */
    public static void postMessage(EventMessage eventMessage) {
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * 注册方法,使用EventBus进行对象注册
     */
    public static void register(Object object) {
        EventBus.getDefault().register(object);
    }

    /**
     * 解除注册,使用EventBus接触对象注册
     */
    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }
}
