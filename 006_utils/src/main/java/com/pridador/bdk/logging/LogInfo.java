/*
 * Hands out Logger instances that write through java.util.logging under the given class's name.
 * JdkLogger maps info to INFO, warn to WARNING, and error to SEVERE along with the throwable.
 */
package com.pridador.bdk.logging;

import com.pridador.bdk.logging.spi.Logger;

import java.util.logging.Level;

/**
 * 日志入口，日志写入 java.util.logging
 */
public class LogInfo {

    public static Logger getLogger(Class<?> clazz) {
        return new JdkLogger(java.util.logging.Logger.getLogger(clazz.getName()));
    }

    private static class JdkLogger implements Logger {
        private final java.util.logging.Logger logger;

        private JdkLogger(java.util.logging.Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String message) {
            logger.info(message);
        }

        @Override
        public void infoFormat(String format, Object... args) {
            // The level check skips String.format while INFO is off. When INFO is on, a bad format
            // still throws from String.format.
            if (logger.isLoggable(Level.INFO)) {
                logger.info(String.format(format, args));
            }
        }

        @Override
        public void warn(String message) {
            logger.warning(message);
        }

        @Override
        public void error(String message, Throwable throwable) {
            logger.log(Level.SEVERE, message, throwable);
        }
    }
}
