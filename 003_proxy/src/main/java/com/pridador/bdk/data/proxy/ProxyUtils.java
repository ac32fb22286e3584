/*
 * Masks password values in a data source URL before it is exposed in events.
 */
package com.pridador.bdk.data.proxy;

import java.util.regex.Pattern;

/**
 * 数据源代理相关的公共工具类。
 */
public class ProxyUtils {
    public static String hideSecurityInfo(String dataSourceURL) {
        try {
            // Replaces each value up to the next & or ;, so other parameters are kept.
            Pattern securityPattern = Pattern.compile("password=([^&;]+)");
            dataSourceURL = securityPattern.matcher(dataSourceURL).replaceAll("password=***");
        } catch (Exception ignored) { }

        // If matching throws, for example on null input, the input is returned unchanged.
        return dataSourceURL;
    }
}
