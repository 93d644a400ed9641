/*
 * Keeps one process-wide boolean behind a lazily created singleton: getInstance builds the
 * instance under a class lock, while setFlag and getFlag go to a static field.
 */
package com.welnevik.config.cache;

import org.springframework.stereotype.Component;

@Component
public class SyncFlag {

    private static SyncFlag syncFlag = null;

    /**
     * Static, so every SyncFlag instance reads and writes this same value, whichever instance is
     * used.
     */
    private static boolean flag = false;

    private SyncFlag(){}

    /**
     * 获取唯一可用对象
     */
    public static SyncFlag getInstance()
    {
        // 添加同步锁，只运行一个线程操作
        synchronized (SyncFlag.class)
        {
            // 如果还没有实例化，则进行实例化
            if (null == syncFlag)
            {
                syncFlag = new SyncFlag();
            }
        }
        return syncFlag;
    }

    public void setFlag(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag(){
        return this.flag;
    }
}
