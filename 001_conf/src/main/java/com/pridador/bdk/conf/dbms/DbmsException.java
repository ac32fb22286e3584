/*
 * Unchecked exception the package raises for service errors, cipher failures and unsupported uris.
 */
package com.pridador.bdk.conf.dbms;

public class DbmsException extends RuntimeException {
    public DbmsException(){}
    public DbmsException(String message){
        super(message);
    }
    public DbmsException(String message, Throwable cause){
        super(message, cause);
    }
}
