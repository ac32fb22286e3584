/*
 * Resolves a registry name to server addresses by calling the registry service with an HTTP GET
 * and unwrapping its SOAResponse. It also formats such lists as strings. getServerInfo queries
 * {registryDomain}/registry/get?name=NAME. It throws IllegalStateException when the call or the
 * parse fails, or when the reply code is non-zero. toServerString joins the entries it returns,
 * for example into a host list for a client.
 */
package com.pridador.bdk.conf;

import com.pridador.bdk.conf.dbms.SOAResponse;
import com.pridador.bdk.json.Json;
import com.pridador.bdk.json.TypeReference;
import com.pridador.bdk.net.HttpClient;
import com.pridador.bdk.net.RequestBuilder;

import java.util.List;

/**
 * 注册服务客户端：按名称（pridador://NAME）查询注册的服务器
 */
public class RegistService {

    private static final String PREFIX = "pridador://";

    public static class ServerInfo {
        private String ip;
        private Integer port;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public Integer getPort() {
            return port;
        }

        public void setPort(Integer port) {
            this.port = port;
        }
    }

    public static List<ServerInfo> getServerInfo(String registryDomain, String uri) {
        String name = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : uri;
        String url = String.format("%s/registry/get", registryDomain);
        String json = HttpClient.get(new RequestBuilder(url).addParameter("name", name));
        // no answer and an unreadable answer both give null
        SOAResponse<List<ServerInfo>> response = Json.deserialize(json, new TypeReference<SOAResponse<List<ServerInfo>>>() {
        });
        if (response == null) {
            throw new IllegalStateException(String.format("Cannot access registry service(url=%s)", url));
        }
        if (response.getCode() != 0) {
            throw new IllegalStateException(String.format("(%d)%s", response.getCode(), response.getMsg()));
        }
        // Returned as parsed, so this can be null if the reply carries no value.
        return response.getValue();
    }

    /**
     * 拼接服务器列表
     *
     * @param prefix    每个服务器前的前缀，null 表示无
     * @param separator 分隔符
     * @param withPort  为 true 时写成 ip:port
     */
    public static String toServerString(List<ServerInfo> servers, String prefix, String separator, boolean withPort) {
        StringBuilder builder = new StringBuilder();
        for (ServerInfo server : servers) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            if (prefix != null) {
                builder.append(prefix);
            }
            builder.append(server.getIp());
            if (withPort) {
                builder.append(':').append(server.getPort());
            }
        }
        return builder.toString();
    }
}
