/*
 * Abstract base for ZkClient data listeners: subclasses supply the change and delete callbacks,
 * while the base keeps the ZkClient, a ReentrantLock and a Condition made from that lock. The lock
 * and condition are exposed so code can await or signal data events, and the condition stays tied
 * to the lock created in the constructor.
 */
package com.pridador.bdk.zookeeper.client;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.ZkClient;

public abstract class ZkDefaultDataChange implements IZkDataListener {
    
    private ReentrantLock dataLock;
    private Condition dataExistsOrChanged;
    private ZkClient zkClient;
    
    private static Logger logger = LogInfo.getLogger(ZkDefaultDataChange.class);

    protected ZkDefaultDataChange(ZkClient zkClient) {
        logger.info("init data change...");
        this.zkClient = zkClient;
        this.dataLock = new ReentrantLock();
        // The condition belongs to dataLock, so awaiting or signalling it needs that lock held.
        this.dataExistsOrChanged = dataLock.newCondition();
    }

    @Override
    public abstract void handleDataChange(String dataPath, Object data);

    @Override
    public abstract void handleDataDeleted(String dataPath);
    
    public ZkClient getZkClient() {
        return zkClient;
    }

    public void setZkClient(ZkClient zkClient) {
        this.zkClient = zkClient;
    }


    public ReentrantLock getDataLock() {
        return dataLock;
    }

    /**
     * Replacing the lock leaves dataExistsOrChanged bound to the old lock, so a matching condition
     * must be set as well.
     */
    public void setDataLock(ReentrantLock dataLock) {
        this.dataLock = dataLock;
    }

    public Condition getDataExistsOrChanged() {
        return dataExistsOrChanged;
    }

    public void setDataExistsOrChanged(Condition dataExistsOrChanged) {
        this.dataExistsOrChanged = dataExistsOrChanged;
    }

}
