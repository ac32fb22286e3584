package com.pridador.bdk.conf.delegates;

/**
 * 值修改事件处理函数
 */
public interface ValueChangedEventHandler {

    /**
     * 值变更及触发事件
     */
    void valueChanged();
}
