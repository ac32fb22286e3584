/*
 * Holds the domain of the server answering a call, defaulting to this process's CAT domain and
 * settable when read back from JSON.
 */
package com.pridador.bdk.performance.cat.context;

import com.dianping.cat.Cat;

public class CatResponseContext {
    public CatResponseContext() {
        serverDomain = Cat.getManager().getDomain();
    }

    String serverDomain;

    public String getServerDomain() {
        return serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }
}
