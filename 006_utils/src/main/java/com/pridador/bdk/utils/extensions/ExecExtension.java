/*
 * Runs a caller-supplied action again and again until it succeeds, bounded either by elapsed time
 * or by a number of attempts. The two Callable variants count a true result as success and return
 * false once the bound is used up. The two Runnable variants count a normal return as success and,
 * once the bound is used up, rethrow the last exception or failed assertion caught. Every attempt
 * is logged, and the thread sleeps between attempts.
 */
package com.pridador.bdk.utils.extensions;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;

import java.util.Date;
import java.util.concurrent.Callable;

public class ExecExtension {

    private static Logger logger = LogInfo.getLogger(ExecExtension.class);

    /**
     * 在指定的超时时间内，一直重试执行某个方法，达到最终成功
     * callable的Boolean的值为false时，则方法的结果为有问题，将继续重试
     * callable的Boolean的值为true时，则方法的结果为正常返回表示成功
     * 适合查询结果不稳定的情况下，进行结果的校对
     *
     * @param callable 方法
     * @param timeout  执行方法的超时时间，时间单位为ms
     * @throws Exception 异常
     */
    public static boolean retryUntilTrueWithTimeout(Callable<Boolean> callable, long timeout, int milliseconds) throws Exception {

        logger.infoFormat(" retry run method with timeout:%s's", timeout / 1000);

        // start time
        final long startTimeMs = System.currentTimeMillis();

        // A non-positive pause falls back to 500 ms between attempts.
        milliseconds = milliseconds <= 0 ? 500 : milliseconds;

        long remainingMs;
        // The callable runs at least once even when timeout is zero or negative; remaining time is
        // measured after the pause, so with timeout 1000 and pause 500 it runs about twice before
        // returning false.
        do {
            logger.infoFormat("%tT\t retry run method", new Date());

            if (callable.call())
                return true;
            Thread.sleep(milliseconds);
            final long currentTimeMs = System.currentTimeMillis();
            final long elapsedTime = currentTimeMs - startTimeMs;
            remainingMs = timeout - elapsedTime;
        } while (remainingMs > 0);
        return false;
    }

    /**
     * 在指定的重试次数内，一直重试执行某个方法，达到最终成功
     * 适合查询结果不稳定的情况下，进行结果的校对
     *
     * @param callable      方法
     * @param retryMaxCount 重试的最大次数
     * @throws Exception 异常
     */
    public static boolean retryUntilTrueTWithRetryCount(Callable<Boolean> callable, int retryMaxCount, int milliseconds) throws Exception {

        logger.infoFormat(" retry run method with retry max count:%s", retryMaxCount);

        int retryCount = 0;

        milliseconds = milliseconds <= 0 ? 500 : milliseconds;

        // With retryMaxCount zero or less the callable never runs and false is returned; otherwise
        // it runs at most retryMaxCount times, with a pause even after the last failure.
        while (retryCount < retryMaxCount) {
            retryCount++;
            logger.infoFormat("%tT\t retry run method,the retry count:%s", new Date(), retryCount);

            if (callable.call())
                return true;
            Thread.sleep(milliseconds);
        }
        return false;
    }


    /**
     * 在指定的超时时间内，一直重试执行某个方法，达到最终成功
     * 只能处理方法不抛出异常的情况
     * 适合断言未成功的方式
     *
     * @param runnable 方法
     * @param timeout  执行方法的超时时间，时间单位为ms
     * @throws Exception 异常
     */
    public static void retryUntilSuccessWithTimeout(Runnable runnable, long timeout) throws Exception {

        logger.infoFormat(" retry run method with timeout:%s's", timeout / 1000);

        // start time
        final long startTimeMs = System.currentTimeMillis();
        Throwable exception = null;
        long remainingMs = timeout;
        do {
            logger.infoFormat("%tT\t retry run method", new Date());
            try {
                runnable.run();
                return;
            } catch (Exception | AssertionError ex) {
                exception = ex;
                Thread.sleep(1000);
                final long currentTimeMs = System.currentTimeMillis();
                final long elapsedTime = currentTimeMs - startTimeMs;
                remainingMs = timeout - elapsedTime;
            }
        } while (remainingMs > 0);
        // Only reached after the time is used up, so this rethrows the last exception or failed assertion caught.
        if (exception instanceof AssertionError)
            throw (AssertionError) exception;
        if (exception != null)
            throw (Exception) exception;
    }

    /**
     * 在指定的重试次数内，一直重试执行某个方法，达到最终成功
     * 只能处理方法不抛出异常的情况
     * 适合断言未成功的方式
     *
     * @param runnable      方法
     * @param retryMaxCount 重试的次数
     * @throws Exception 异常
     */
    public static void retryUntilSuccessWithRetryCount(Runnable runnable, int retryMaxCount) throws Exception {

        logger.infoFormat(" retry run method with retry max count:%s", retryMaxCount);

        Throwable exception = null;

        int retryCount = 0;

        // With retryMaxCount zero or less the runnable never runs, exception stays null and the
        // method returns normally.
        while (retryCount < retryMaxCount) {
            retryCount++;
            logger.infoFormat("%tT\t retry run method,the retry count:%s", new Date(), retryCount);

            try {
                runnable.run();
                return;
            } catch (Exception | AssertionError ex) {
                exception = ex;
                Thread.sleep(1000);
            }

        }

        // AssertionError is not an Exception, so it needs its own rethrow to keep its type.
        if (exception instanceof AssertionError) {
            throw (AssertionError) exception;
        }
        if (exception != null) {
            throw (Exception) exception;
        }
    }

}
