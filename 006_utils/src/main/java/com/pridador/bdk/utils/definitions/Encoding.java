/*
 * Names a fixed set of character encodings by their label text; toString returns the label and
 * fromString maps a label back to its constant.
 */
package com.pridador.bdk.utils.definitions;

import java.util.HashMap;
import java.util.Map;

public enum Encoding {

    DEFAULT ("DEFAULT"),
    ASCII ("ASCII"),
    GB2312("GB2312"),
    GBK("GBK"),
    ISO88591("ISO-8859-1"),
    UTF16("UTF-16"),
    UTF8("UTF-8");

    private String Name;

    private String getName() {
        return Name;
    }

    Encoding(String encodingName) {
        this.Name = encodingName;
    }

    private static final Map<String, Encoding> stringToEnum = new HashMap<>();
    static {
        for (Encoding encoding : values())
            stringToEnum.put(encoding.toString(), encoding);
    }

    @Override
    public String toString(){
        return this.Name;
    }

    /**
     * Match is exact and case-sensitive on the label, e.g. "UTF-8" not "UTF8"; an unknown label or
     * null yields null.
     */
    public static Encoding fromString(String encodingName){
        return stringToEnum.get(encodingName);
    }
}
