/*
 * Holds one process-wide EasyThread built with EasyThread.Builder.createScheduled(20). The nested
 * Instance holder creates it when the class is first used, which is on the first getInstance call.
 */
package com.zalsalio.oldfix.engine;

import com.zalsalio.oldfix.pool.easythread.EasyThread;

public class RequestEngine {

    private EasyThread easyThread;

    private RequestEngine() {
        easyThread = EasyThread.Builder.createScheduled(20).build();
    }

    public static RequestEngine getInstance() {
        return RequestEngine.Instance.instance;
    }

    public EasyThread getEasyThread() {
        return easyThread;
    }

    public static class Instance {
        public static RequestEngine instance = new RequestEngine();
    }
}
