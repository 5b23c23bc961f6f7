package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

/**
 * Entry point for connections the agent opens itself. Nothing in this project collects
 * measurements, so the connection is handed back as it is.
 */
public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        // The caller gets the same object back and uses it unchanged.
        return connection;
    }
}
