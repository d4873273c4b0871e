package com.example.game;

import com.nortavo.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's example: starts the stand-in platform server (which knows the player
 * "player1" / "secret1"), points the game at it and plays one GameSession with the steps given
 * as -Dexample="...".
 */
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        server.addAccount("player1", "secret1", null);
        // These must be set before GameSession runs, because GameApplication.onCreate reads them
        // when Robolectric creates the application.
        System.setProperty("platform.baseUrl1", server.base + "/config");
        System.setProperty("platform.baseUrl2", server.base + "/config");
        System.setProperty("platform.socketUrl", server.socket.url());
        System.setProperty("platform.clickEndpoint", server.base + "/clickEndpoint");
        System.setProperty("example.steps", System.getProperty("example",
                "login player1 secret1; role 2 1; role 4 2; pay 6 alipay; logout"));
        // Failures are printed, not rethrown, so the example ends normally; the server is stopped
        // either way.
        try {
            Result result = JUnitCore.runClasses(GameSession.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("example stopped: " + failure.getMessage());
            }
        } finally {
            server.stop();
        }
    }
}
