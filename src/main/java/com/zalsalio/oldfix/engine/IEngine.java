/*
 * Adds the engine's worker thread pool to the public OldProvider API.
 */
package com.zalsalio.oldfix.engine;

import com.zalsalio.oldfix.pool.easythread.EasyThread;

public interface IEngine extends OldProvider {
    EasyThread getThreadEngine();
}
