package com.zalsalio.oldfix;

import com.elnodex.eapp.TestSupport;
import com.zalsalio.oldfix.engine.OldFixEngine;

import org.junit.Before;
import org.junit.BeforeClass;

/** The engine is process-wide: every test starts with the server up and care mode off. */
abstract class EngineTestBase {

    protected final OldFixEngine engine = (OldFixEngine) OldFixEngine.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void careModeOff() {
        engine.closeOldFix();
    }
}
