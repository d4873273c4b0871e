package com.nortavo.standin;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the platform's heartbeat socket: a Socket.IO server (io.socket:socket.io-server on
 * Jetty) that records each "status" and "heartbeatmonitor" event as "event {json}", and each
 * client's "disconnect" as "disconnect reason".
 */
public class SocketServer {
    public final List<String> events = new ArrayList<>();
    private final Server jetty = new Server();
    private final ServerConnector connector = new ServerConnector(jetty);

    SocketServer() {
        final EngineIoServer engineIo = new EngineIoServer(EngineIoServerOptions.newFromDefault()
                .setAllowedCorsOrigins(EngineIoServerOptions.ALLOWED_CORS_ORIGIN_ALL).setAllowSyncPolling(true));
        SocketIoServer socketIo = new SocketIoServer(engineIo);
        SocketIoNamespace namespace = socketIo.namespace("/");
        namespace.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            for (final String event : new String[]{"status", "heartbeatmonitor", "disconnect"}) {
                socket.on(event, data -> {
                    synchronized (events) {
                        events.add(event + " " + data[0]);
                    }
                });
            }
        });
        connector.setHost("localhost");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engineIo.handleRequest(new HttpServletRequestWrapper(request) {
                    @Override
                    public boolean isAsyncSupported() {
                        return false;
                    }
                }, response);
            }
        }), "/socket.io/*");
        NativeWebSocketServletContainerInitializer.configure(context, (servletContext, container) ->
                container.addMapping("/socket.io/*", (request, response) -> new JettyWebSocketHandler(engineIo)));
        try {
            WebSocketUpgradeFilter.configure(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        jetty.setHandler(context);
    }

    void start() throws Exception {
        jetty.start();
    }

    void stop() throws Exception {
        jetty.stop();
    }

    public String url() {
        return "http://localhost:" + connector.getLocalPort();
    }

    /** The events received so far whose name is event. */
    public List<String> events(String event) {
        List<String> found = new ArrayList<>();
        synchronized (events) {
            for (String line : events) {
                if (line.startsWith(event + " ")) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
