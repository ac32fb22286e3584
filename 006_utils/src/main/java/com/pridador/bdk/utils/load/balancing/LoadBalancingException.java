/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.pridador.bdk.utils.load.balancing;

/**
 * 负载均衡异常
 */
public class LoadBalancingException extends RuntimeException {

    public LoadBalancingException(String message) {
        super(message);
    }
}
