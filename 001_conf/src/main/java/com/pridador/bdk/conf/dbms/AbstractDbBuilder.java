package com.pridador.bdk.conf.dbms;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractDbBuilder implements DbBuilder {

    protected Map<String, String> getExtensionEntries(String extensions) {
        return getExtensionEntries(extensions, ";");
    }

    /**
     * Items without '=' are dropped, a value is everything after the first '=', nothing is
     * trimmed, and a later duplicate key overwrites an earlier one; splitStr is a regex. For
     * example, "a=1;flag;b=x=y;a=2" gives {a=2, b=x=y}.
     */
    protected Map<String, String> getExtensionEntries(String extensions, String splitStr) {
        Map<String, String> entries = new HashMap<>();

        if (extensions == null || extensions.isEmpty()) {
            return entries;
        }

        String[] list = extensions.split(splitStr);
        for (String item : list) {
            int splitIndex = item.indexOf('=');
            if (splitIndex != -1) {
                String key = item.substring(0, splitIndex);
                String value = item.length() > splitIndex + 1 ? item.substring(splitIndex + 1) : "";

                entries.put(key, value);
            }
        }

        return entries;
    }

    @Override
    public abstract String buildConnectionString(DbmsConnection connection);

    private final String SPLIT_CHARS = "://";

    @Override
    public boolean tryParse(String uri, ConnectionInfo connectionInfo) {
        if (connectionInfo == null) connectionInfo = new ConnectionInfo();
        if (uri == null || uri.isEmpty()) {
            return false;
        }

        String prefix = dialect() + SPLIT_CHARS;
        if (!uri.toLowerCase().startsWith(prefix.toLowerCase())) {
            return false;
        }

        connectionInfo.setDialect(dialect());
        connectionInfo.setName(uri.substring(prefix.length()));
        return true;
    }
}
