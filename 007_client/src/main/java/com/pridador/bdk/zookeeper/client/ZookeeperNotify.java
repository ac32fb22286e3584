/*
 * Writes data to a ZooKeeper node, first creating it as a persistent node if absent, and reuses
 * one cached ZookeeperClient per server string.
 */
package com.pridador.bdk.zookeeper.client;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.zookeeper.CreateMode;

public class ZookeeperNotify {

    /**
     * Keyed by the exact zkServers string; entries are never removed.
     */
    private static Map<String,ZookeeperClient> zkClients =  new ConcurrentHashMap<>();
    
    private static Logger logger = LogInfo.getLogger(ZookeeperNotify.class);
    
    public static void notify(String zkServers, String path ){
        notify(zkServers, path, null);
    }
    
    public static void notify(String zkServers, String path, Object data ){
        // Atomic, so two first calls for the same servers share one client.
        ZookeeperClient zookeeperClient = zkClients.computeIfAbsent(zkServers, ZookeeperClient::new);
        
        // A failed existence check or create is only logged, and the write below still runs.
        try{
            if(!zookeeperClient.getZkClient().exists(path)){
                zookeeperClient.getZkClient().create(path, null, CreateMode.PERSISTENT);
            }
        }catch(Exception e){
            logger.error("Notify Create waring",e);
        }
        
        // Through the two-argument overload, data is null and overwrites the node's content.
        zookeeperClient.getZkClient().writeData(path, data);
    }
}
