package com.pridador.bdk.zookeeper.client;

import com.pridador.bdk.conf.ConfigManager;
import com.pridador.bdk.conf.RegistService;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.I0Itec.zkclient.serialize.SerializableSerializer;
import org.I0Itec.zkclient.serialize.ZkSerializer;

/**
 * zookeeper 操作类
 */
public class ZookeeperClient {

    /**
     * zkClient
     */
    private ZkClient zkClient;
    /**
     * 序列化对象
     */
    private ZkSerializer zkSerializer;
    /**
     * zookeeper server string[ip:port,ip2:port]
     */
    private String zkServers;
    /**
     * connection time out
     */
    private int connectionTimeout;
    /**
     * session time out
     */
    private int sessionTimeout;
    
    /**
     * zkServer
     * @param zkServers 
     */
    public ZookeeperClient(String zkServers) {
        this(zkServers, new SerializableSerializer(), 6000, 6000);
    }
    
    /**
     * zookeeperClient
     * @param zkSerializer 序列化对象
     * @param sessionTimeout seesionTimeout
     * @param connectionTimeout connectTimeout
     */
    public ZookeeperClient(ZkSerializer zkSerializer, int sessionTimeout, int connectionTimeout) {
        this("pridador://zookeeper.benlaishiji.cn", zkSerializer, sessionTimeout, connectionTimeout);
    }
    
    /**
     * zookeeper
     * @param zkServers zookeeper server ip:port, multi join with ','
     * @param zkSerializer 序列化对象
     * @param sessionTimeout seesionTimeout
     * @param connectionTimeout connectTimeout
     */
    public ZookeeperClient(String zkServers, ZkSerializer zkSerializer, int sessionTimeout, int connectionTimeout) {
        if(zkServers.startsWith("pridador://")){ // resolve the registry address into a comma-separated server list
            String registServer = ConfigManager.getString("RegistryServiceDomain");
            zkServers = RegistService.toServerString(RegistService.getServerInfo(registServer, zkServers), null, ",", true);
        }
        
        this.zkServers = zkServers;
        this.connectionTimeout = connectionTimeout;
        this.sessionTimeout = sessionTimeout;
        
        ZkConnection connection = new ZkConnection(this.zkServers, this.sessionTimeout);
        this.zkSerializer = zkSerializer;
        this.zkClient = new ZkClient(connection, this.connectionTimeout, this.zkSerializer);
    }
    
    public ZkClient getZkClient() {
        return zkClient;
    }

    public ZkSerializer getZkSerializer() {
        return zkSerializer;
    }
    
    public void setZkSerializer(ZkSerializer zkSerializer) {
        this.zkSerializer = zkSerializer;
    }

    public String getZkServers() {
        return zkServers;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }
}
