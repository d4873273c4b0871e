package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortavo.standin.PlatformServer;

import org.junit.Test;

public class InitTest extends PlatformTestBase {

    @Test
    public void initReportsSuccessToTheHost() {
        startInitialized();
        assertEquals(1, server.requests("/config").size());
        assertEquals("onInitResult 1 onInitSuccess", host.results.get(0));
        assertTrue(!server.requests("/apiUrl/stat/active").isEmpty());
    }

    @Test
    public void savedAccountLogsIn() {
        PlatformServer.Account account = startLoggedIn();
        assertTrue(host.results.get(1).contains(account.uid));
    }
}
