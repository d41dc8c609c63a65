/*
 * Carrier posted on EventBus; only what is set by the constructor, so the extras stay 0 and
 * payload stays null until assigned.
 */
package com.zaltatro.dalvatec.event;

/**
 * EventBus传递的消息
 */
public class EventMessage {

    public int what;//标示EventBus的行为
    public int extra1;//额外参数1
    public int extra2;//额外参数2
    public Object payload;//Object类型的信息

    public EventMessage(int what) {
        this.what = what;
    }
}
