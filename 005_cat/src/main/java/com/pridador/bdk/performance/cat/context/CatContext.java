/*
 * Keeps call-tracing properties as a string-to-string map that CAT can fill and read, and turns it
 * to and from JSON text so it can travel between processes. fromJson rebuilds a context from such
 * text, toString produces it, and responseCatContext builds one that carries this process's CAT
 * domain.
 */
package com.pridador.bdk.performance.cat.context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.dianping.cat.Cat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CatContext implements Cat.Context, Serializable {
    private static final long serialVersionUID = -1960399679149988989L;

    public CatContext() {
    }

    /**
     * Used only by fromJson, to take the parsed map as the backing store.
     */
    private CatContext(Map<String, String> maps) {
        this.m_maps = maps;
    }

    private Map<String, String> m_maps = new HashMap<String, String>();

    /**
     * Returns null rather than throwing when the text does not parse to a map or parsing yields
     * null, so callers must check the result.
     */
    static public CatContext fromJson(String jsonMap) {
        try {
            Map<String, String> maps = JSON.parseObject(jsonMap, new TypeReference<Map<String, String>>() {
            }, Feature.DisableSpecialKeyDetect);
            if (maps == null) {
                return null;
            }
            return new CatContext(maps);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a context with one entry, "ServerDomain", set to the domain the CAT manager reports
     * for this process.
     */
    static public CatContext responseCatContext() {
        CatContext context = new CatContext();
        context.addProperty("ServerDomain", Cat.getManager().getDomain());
        return context;
    }

    @Override
    public void addProperty(String key, String value) {
        m_maps.put(key, value);
    }

    @Override
    public String getProperty(String key) {
        return m_maps.get(key);
    }

    @Override
    public String toString() {
        // Gives the empty string instead of throwing if serialization fails, so the result may not
        // be valid JSON.
        try {
            return JSON.toJSONString(m_maps);
        } catch (Exception e) {
            return "";
        }
    }
}
