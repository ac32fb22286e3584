package com.pridador.bdk.logging.spi;

/**
 * 日志接口
 */
public interface Logger {

    void info(String message);

    /**
     * 按 String.format 的格式写 info 日志
     */
    void infoFormat(String format, Object... args);

    void warn(String message);

    void error(String message, Throwable throwable);
}
