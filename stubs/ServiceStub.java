// Stand-in for this company's DBMS service and registry service, which cannot be had here.
// It answers /connection/get, /cipher/encrypt and /registry/get on a loopback port from a data file.
// Run without a build (JDK 11 or newer): java stubs/ServiceStub.java PORT stubs/services.properties

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServiceStub {

    private static final byte[] IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    private static final Properties data = new Properties();

    public static void main(String[] args) throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/connection/get", handler(ServiceStub::connection));
        server.createContext("/cipher/encrypt", handler(ServiceStub::encrypt));
        server.createContext("/registry/get", handler(ServiceStub::registry));
        server.start();
        System.out.println("service stub on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String connection(Map<String, String> query) {
        String name = query.get("name"), dialect = query.get("dialect");
        String sign = md5Hex(name + dialect + query.get("nonce") + query.get("timestamp") + data.getProperty("signKey"));
        if (!sign.equals(query.get("sign"))) {
            return failure(401, "invalid sign");
        }
        String entry = data.getProperty("connection." + dialect + "." + name);
        if (entry == null) {
            return failure(404, "no connection " + dialect + "://" + name);
        }
        String[] f = entry.split("\\|", -1);
        return success("{\"ip\":" + text(f[0]) + ",\"port\":" + (f[1].isEmpty() ? "null" : f[1])
                + ",\"dbName\":" + text(f[2]) + ",\"username\":" + text(f[3])
                + ",\"password\":" + text(des(f[4])) + ",\"extensions\":" + text(f[5]) + "}");
    }

    private static String encrypt(Map<String, String> query) {
        String value = query.get("value");
        return value == null ? failure(400, "value is missing") : success(text(des(value)));
    }

    private static String registry(Map<String, String> query) {
        String servers = data.getProperty("registry." + query.get("name"));
        if (servers == null) {
            return failure(404, "no servers registered under " + query.get("name"));
        }
        StringBuilder list = new StringBuilder();
        for (String server : servers.split(",")) {
            String[] hostPort = server.trim().split(":");
            list.append(list.length() == 0 ? "[" : ",")
                    .append("{\"ip\":").append(text(hostPort[0])).append(",\"port\":").append(hostPort[1]).append('}');
        }
        return success(list.append(']').toString());
    }

    private static HttpHandler handler(Function<Map<String, String>, String> answer) {
        return (HttpExchange exchange) -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = answer.apply(query).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    private static String success(String valueJson) {
        return "{\"code\":0,\"msg\":\"ok\",\"value\":" + valueJson + "}";
    }

    private static String failure(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + text(msg) + "}";
    }

    private static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // DES/CBC/PKCS5Padding under the first 8 bytes of the sign key, Base64 text
    private static String des(String value) {
        try {
            byte[] key = Arrays.copyOf(data.getProperty("signKey").getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
