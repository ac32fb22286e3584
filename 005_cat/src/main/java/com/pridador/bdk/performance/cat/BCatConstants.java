/*
 * Holds the CAT transaction and event type strings for logging a client call; CatHelper uses the
 * call, protocol, server and port types.
 */
package com.pridador.bdk.performance.cat;

/**
 * @ClassName BCatConstants
 * @Description CAT constants
 */
public class BCatConstants {

    /**
     * Transaction type, with the URI path as its name.
     */
    public static final String TYPE_PIGEON_CALL = "PigeonCall";
    public static final String TYPE_PIGEON_PROTOCOL = "PigeonCall.protocol";
    public static final String TYPE_PIGEON_CALL_SERVER = "PigeonCall.server";
    public static final String TYPE_PIGEON_CALL_PORT = "PigeonCall.port";
    public static final String TYPE_PIGEON_APP_ERROR = "PigeonCall.AppFormatError";
    public static final String TYPE_PIGEON_CALL_APP = "PigeonCall.app";
}
