/*
 * Contract for one database dialect: recognise a uri, then build connection strings or metadata.
 */
package com.pridador.bdk.conf.dbms;

interface DbBuilder {

    String dialect();

    String buildConnectionString(DbmsConnection connection);

    ConnectionMetadata buildConnectionMetadata(DbmsConnection connection);

    boolean tryParse(String uri, ConnectionInfo connectionInfo);
}
