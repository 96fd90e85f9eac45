/*
 * Runs a local HTTP/HTTPS proxy stage for one client connection. A first request is checked for a
 * same-host client, a CONNECT-style ":443" URI, an allow-listed host and a matching
 * Proxy-Authorization value, and is answered 403 if any check fails. Accepted requests either
 * reuse a queued upstream connection for the target or open a new one, with
 * ConnectCompleteListener taking over when it completes. While a keep-alive request is in flight,
 * later messages are written to the active upstream channel instead of being treated as new
 * requests. Counters of forwarded and finished requests decide when the client channel is closed.
 */
package com.meldeza.android.welink.proxy;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP/HTTPS proxy handler.
 */
public class ConnectProxyHandler extends AbstractProxyHandler implements ProxyEventListener {
    private static final ProxyLogger logger = new ProxyLogger();
    /**
     * While true, incoming messages continue the current request and are written to activeChannel
     * instead of going through handleRequest.
     */
    private volatile boolean connectionClosing;
    private final AtomicInteger liveConnectionCount = new AtomicInteger(0);
    /**
     * Static, so it counts open channels across every handler instance, unlike
     * liveConnectionCount.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    /**
     * Upstream connection for the current request. ConnectCompleteListener sets and clears it, and
     * messageReceived reads it without a lock.
     */
    ProxyConnection activeChannel;
    /**
     * Per-target FIFO queues of upstream connections. Compound get-then-put steps still lock on
     * the map itself.
     */
    private final Map<String, Queue<ProxyConnection>> pendingByHost = new ConcurrentHashMap();
    private final AtomicInteger requestCount = new AtomicInteger(0);
    private final AtomicInteger forwardedCount = new AtomicInteger(0);
    final AtomicInteger completedCount = new AtomicInteger(0);
    private final AtomicInteger closedCount = new AtomicInteger(0);
    private final Set<String> loggedRequestKeys = new HashSet();
    final Set<String> pendingRequestKeys = new HashSet();
    final Set<HttpRequest> activeRequests = new HashSet();
    private final Set<ProxyConnection> openChannels = Collections.synchronizedSet(new HashSet());
    /**
     * Monitor that messageReceived waits on and that ConnectCompleteListener notifies once
     * activeChannel is set.
     */
    final Object waitLock = new Object();
    /**
     * Switched to true at most once, by getAndSet, so the client channel is closed only once.
     * After that, every message is dropped.
     */
    private final AtomicBoolean closing = new AtomicBoolean(false);
    private volatile boolean shuttingDown = false;
    /**
     * When set, the rest of a rejected keep-alive request is discarded instead of being forwarded.
     */
    private boolean forceClose = false;
    private final ProxyServerConfig serverConfig;
    private final ConnectFilter connectFilter;
    final TrafficRecorder trafficRecorder;
    final TargetResolver targetResolver;
    private final ProxyHandlerFactory handlerFactory;
    private ProxyBootstrapConfig mBootstrapConfig;

    protected static void ensureInit() {
    }

    private final Set<ResponseListener> listeners = Collections.synchronizedSet(new HashSet<ResponseListener>());
    private ArrayList<String> allowedHosts = new ArrayList();
    private String proxyAuthorization = "";

    public ConnectProxyHandler(ProxyServerConfig serverConfig, ConnectFilter connectFilter, TrafficRecorder trafficRecorder, TargetResolver targetResolver, ProxyHandlerFactory handlerFactory, ProxyBootstrapConfig bootstrapConfig) {
        this.mBootstrapConfig = bootstrapConfig;
        this.serverConfig = serverConfig;
        this.connectFilter = connectFilter;
        this.trafficRecorder = trafficRecorder;
        this.targetResolver = targetResolver;
        this.handlerFactory = handlerFactory;

        DebugSwitch.isEnabled();
    }

    @Override
    public final void messageReceived(HandlerContext context, MessageEvent event) {
        // After shutdown has closed the channel, late messages are ignored without being counted.
        if(this.closing.get()) {
            return;
        }

        this.requestCount.incrementAndGet();
        if(!this.connectionClosing) {
        	this. handleRequest(context, event);
        } else {
            final HttpMessage mesage = (HttpMessage)event.getMessage();
            // The final chunk ends the continuation phase, so the next message is handled as a new
            // request.
            if(mesage.isEndOfMessage()) {
                this.connectionClosing = false;
            }

            if(this.activeChannel == null) {
                // A rejected request has no upstream, so its chunks are dropped. The flag clears
                // on the final chunk.
                if(this.forceClose) {
                    if(mesage.isEndOfMessage()) {
                        this.forceClose = false;
                    }

                    return;
                }

                // The connect may still be running. This waits up to 4000 ms for
                // ConnectCompleteListener's notifyAll, and checks again under the lock so a notify
                // that already happened is not waited for.
                synchronized(this.waitLock) {
                    if(this.activeChannel == null) {
                        try {
                            this.waitLock.wait(4000L);
                        } catch (InterruptedException e) {
                            ;
                        }
                    }
                }
            }

            // Still no upstream after the wait, so the chunk is dropped.
            if(this.activeChannel == null) {
                return;
            }

            // If the upstream channel is not open yet, the write is deferred until the connection
            // completes.
            if(this.activeChannel.getChannel().isOpen()) {
                this.activeChannel.getChannel().write(mesage);
            } else {
                this.activeChannel.addListener(new FutureListener() {
                    @Override
                    public final void operationComplete(ProxyConnection future) throws Exception {
                        // the upstream connection is ready now, pass the message on
                        future.getChannel().write(mesage);
                    }
                });
            }
        }
    }

    /**
     * Also called again by ConnectCompleteListener after a failed connect, with the same context
     * and event, to try a new target.
     */
    void  handleRequest(HandlerContext context, MessageEvent event) {
        HttpRequest request = (HttpRequest)event.getMessage();
        NetChannel mFromChannel = event.getChannel();
        String localAddress = mFromChannel.getLocalAddress().toString();
        String remoteAddress = mFromChannel.getRemoteAddress().toString();
        // Starts as forbidden. It is cleared only if local and remote addresses normalize to the
        // same host, the URI passes the :443 test, both the URI and the Host header pass the allow
        // list, and Proxy-Authorization equals the configured value exactly.
        boolean forbidden = true;

        // 本地与远端主机一致才允许
        if (ProxyUtils.normalizeHost(localAddress).equals(ProxyUtils.normalizeHost(remoteAddress))) {
            // https代理
            String uri = request.getUri();
            if (!(uri.startsWith("http://") || !uri.endsWith(":443"))) {
                // 仅允许白名单中的主机
                String host = request.getHeader("Host");
                boolean hostAllowed = isAllowedHost(uri) && isAllowedHost(host);
                if (hostAllowed) {
                    String proxyAuth = request.getHeader("Proxy-Authorization");
                    // The matched credential is removed from the request before it is processed
                    // further.
                    if (!TextUtils.isEmpty(proxyAuth) && proxyAuthorization.equals(proxyAuth)) {
                        //鉴权通过
                        request.removeHeader("Proxy-Authorization");
                        forbidden = false;
                    }
                }
            }

        }

        // A refusal answers 403 with Connection: close and a body naming the URI. It returns
        // before any counter or connection state changes.
        if(forbidden){
            HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN);
            response.setHeader("Connection", "close");
            String msg = "Forbidden: " + request.getUri();
            response.setContent(ChannelBuffers.copiedBuffer(msg, Charset.forName("UTF-8")));
            response.setHeader("Content-Length", Integer.valueOf(msg.length()));
            mFromChannel.write(response);
            return;
        }


        // Every accepted request is counted here, including ones the connect filter later rejects.
        // onRequestCompleted and onConnectionFailed count it back down.
        this.forwardedCount.incrementAndGet();

        // A filter rejection sends no response from here. It only marks the rest of a keep-alive
        // request to be discarded.
        if(this.connectFilter != null && !this.connectFilter.accept(request, context)) {
            this.flagCloseIfNotKeepAlive(request);
        } else {
            forceClose = false;
            String target = null;

            if(this.targetResolver != null) {
                target = this.targetResolver.resolve();
            }

            // Target priority is resolver result, then the request's own host, then the first Host
            // header. With none of these the client gets 502.
            if(target == null) {
                target = ProxyUtils.getRequestHost(request);
                if(StringUtils.isEmpty(target)) {
                    List<String> hostHeaders = request.getHeaders("Host");
                    if(hostHeaders == null || hostHeaders.isEmpty()) {
                        sendBadGateway(request, mFromChannel);
                        this.flagCloseIfNotKeepAlive(request);
                        return;
                    }

                    target = hostHeaders.get(0);
                }
            }

            final ConnectRequestHandler httpBridgeHandler1 = new ConnectRequestHandler(this, request, context);
            // A queued connection for the same target is reused instead of opening a new socket.
            ProxyConnection connChannelFuture = this.pollConnection(target);
            if(connChannelFuture != null) {
                this.activeChannel = connChannelFuture;
                // A queued connection may still be connecting, so the handshake is deferred to its
                // completion listener.
                if(connChannelFuture.getChannel().isOpen()) {
                    httpBridgeHandler1.handleHandshake(connChannelFuture);
                } else {
                    final ProxyConnection localConnChannelFuture = connChannelFuture;
                    connChannelFuture.addListener(new FutureListener() {
                        @Override
                        public final void operationComplete(ProxyConnection future) throws Exception {
                            httpBridgeHandler1.handleHandshake(localConnChannelFuture);
                        }
                    });
                }
            } else {
                // Reading from the client is paused while the new upstream connection is set up.
                // The UnknownHostException path turns it back on.
                context.getChannel().setReadable(false);
                String address = null;
                int port = 80;

                try {
                    // "example.com:8443" splits into "example.com" and port 8443. A target with no
                    // colon keeps the default port 80.
                    if(target.contains(":")) {
                        address = StringUtils.substringBefore(target, ":");
                        port = Integer.parseInt(StringUtils.substringAfter(target, ":"));
                    } else {
                        address = target;
                    }

                    ConnectBootstrap bootstrap = new ConnectBootstrap(this.mBootstrapConfig);
                    // For CONNECT, the upstream pipeline relays raw bytes back to the client
                    // channel. Other modes use a pipeline built by the factory.
                    if(request.getMode() == ProxyMode.CONNECT) {
                    	bootstrap.setPipelineFactory(new ClientPipelineFactory() {
							@Override
							protected final HandlerContext getRelayHandler() {
								return new ProxyRelayHandler(mFromChannel, trafficRecorder);
							}
						});
                    } else {
                    	bootstrap.setPipelineFactory(this.handlerFactory.create(request, mFromChannel, this));
                    }

                    bootstrap.setOption("connectTimeoutMillis", Integer.valueOf(40000));
                    // The name is resolved to an IP literal here, on the calling thread, before
                    // connecting. An unknown host jumps to the 502 path.
                    String hostAddress = InetAddress.getByName(address).getHostAddress();
                    ProxyConnection connectFuture = bootstrap.connect(new InetSocketAddress(hostAddress, port), (SocketAddress)bootstrap.getOption("localAddress"));
                    // Tracked so that channelClosed can close it once the last client connection
                    // goes away.
                    this.openChannels.add(connectFuture);
                    connectFuture.addListener(new ConnectCompleteListener(this, target, httpBridgeHandler1, connectFuture, request, context, mFromChannel, event));
                } catch (UnknownHostException e) {
                    sendBadGateway(request, mFromChannel);
                    this.flagCloseIfNotKeepAlive(request);
                    context.getChannel().setReadable(true);
                    return;
                }
            }

            // Keep-alive requests switch messageReceived into continuation mode, so following
            // chunks go to activeChannel.
            if(request.isKeepAlive()) {
                this.connectionClosing = true;
            }

        }
    }

    /**
     * Matches case-insensitively after trimming and removing everything from the last colon.
     * "api.example.com:443" matches the entry "example.com" through the dot-suffix rule, but
     * "badexample.com" does not, because a leading dot is required. Blank entries are skipped, and
     * an empty list allows nothing.
     */
    private boolean isAllowedHost(String hostPort) {
        if (TextUtils.isEmpty(hostPort)) {
            return false;
        }
        String host = hostPort.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        String name = colon >= 0 ? host.substring(0, colon) : host;
        for (String allowedHost : allowedHosts) {
            if (TextUtils.isEmpty(allowedHost)) {
                continue;
            }
            String allowed = allowedHost.trim().toLowerCase(Locale.ROOT);
            if (host.equals(allowed) || name.equals(allowed) || name.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    private static void sendBadGateway(HttpRequest request, NetChannel fromChannel) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY);
        response.setHeader("Connection", "close");
        String msg = "Bad Gateway: " + request.getUri();
        response.setContent(ChannelBuffers.copiedBuffer(msg, Charset.forName("UTF-8")));
        response.setHeader("Content-Length", Integer.valueOf(msg.length()));
        fromChannel.write(response);
    }

    /**
     * Despite the name, it acts only on keep-alive requests. It sets both flags so messageReceived
     * discards the remaining chunks of this request.
     */
    private void flagCloseIfNotKeepAlive(HttpRequest request) {
        if(request.isKeepAlive()) {
            this.forceClose = true;
            this.connectionClosing = true;
        }

    }

    @Override
    public final void offerConnection(String hostKey, ProxyConnection future) {
        // Locked because the get-then-put pair must be atomic even on a ConcurrentHashMap.
        // Otherwise two callers could each create a queue and one queue would be lost.
        synchronized(this.pendingByHost) {
            Object connFutureQue = (Queue)this.pendingByHost.get(hostKey);
            if(connFutureQue == null) {
                connFutureQue = new LinkedList();
                this.pendingByHost.put(hostKey, (Queue<ProxyConnection>)connFutureQue);
            }

            ((Queue) connFutureQue).add(future);
        }
    }

    private ProxyConnection pollConnection(String hostKey) {
        synchronized(this.pendingByHost) {
            Queue tqueue = (Queue)this.pendingByHost.get(hostKey);
            if(tqueue == null) {
                return null;
            } else if(tqueue.isEmpty()) {
                return null;
            } else {
                ProxyConnection connChannelFuture = (ProxyConnection)tqueue.remove();
                // A head that finished connecting but whose channel is now closed makes the whole
                // host queue stale. The queue is dropped and null is returned so the caller opens
                // a fresh connection. A head that is still pending is returned as is.
                if(connChannelFuture != null && connChannelFuture.isSuccess() && !connChannelFuture.getChannel().isOpen()) {
                    this.removeHostQueue(hostKey);
                    return null;
                } else {
                    return connChannelFuture;
                }
            }
        }
    }

    @Override
    public final void channelInterestChanged(HandlerContext context, ResponseEvent event) throws Exception {
        if(event.getChannel().isWritable()) {
            // Iterating a synchronizedSet must hold its lock by hand, or a concurrent add could
            // break the loop.
            synchronized(this.listeners) {
                for (ResponseListener l : this.listeners) {
                    l.onInterestChanged(event);
                }
            }

        }
    }

    @Override
    public final void channelOpen(HandlerContext context, ResponseEvent event) throws Exception {
        NetChannel channel = event.getChannel();
        openCount.incrementAndGet();
        this.liveConnectionCount.incrementAndGet();
        if(this.trafficRecorder != null) {
            this.trafficRecorder.add(channel);
        }

    }

    @Override
    public final void channelClosed(HandlerContext context, ResponseEvent event) {
        // Any closed channel marks the handler as shutting down, which allows the close checks in
        // onConnectionFailed and onRequestCompleted to fire.
        this.shuttingDown = true;

        openCount.decrementAndGet();
        this.liveConnectionCount.decrementAndGet();
        // Once the last live channel of this handler closes, queued connections are forgotten and
        // every upstream connection opened here is closed.
        if(this.liveConnectionCount.get() == 0) {
            this.pendingByHost.clear();
            synchronized(this.openChannels) {
                for (ProxyConnection cf : this.openChannels) {
                    cf.getChannel().close();
                }

                this.openChannels.clear();
            }
        }

    }

    @Override
    public final void onConnectionFailed(NetChannel channel, String host, int count, boolean force) {
        if(force) {
            this.shuttingDown = true;
        }

        this.removeHostQueue(host);
        // Subtracts count, for example 1 from ConnectCompleteListener. The get and set are two
        // separate steps, not one atomic update.
        this.forwardedCount.set(this.forwardedCount.get() - count);
        // Closes the client channel once shutdown has been flagged and either no queues remain or
        // no forwarded requests are left.
        if(this.shuttingDown && (this.pendingByHost.isEmpty() || this.forwardedCount.get() == 0) && !this.closing.getAndSet(true)) {
            ProxyUtils.closeChannel(channel);
        }

    }

    void removeHostQueue(String host) {
        this.pendingByHost.remove(host);
    }

    @Override
    public final void onRequestCompleted(NetChannel channel, HttpRequest request) {
        if(DebugSwitch.isEnabled()) {
            this.loggedRequestKeys.add(request.toString());
            this.pendingRequestKeys.remove(request.toString());
        }

        this.activeRequests.remove(request);
        this.forwardedCount.decrementAndGet();
        this.closedCount.incrementAndGet();
        // The last outstanding request to finish during shutdown closes the client channel, at
        // most once because of the getAndSet.
        if(this.forwardedCount.get() == 0 && this.shuttingDown && !this.closing.getAndSet(true)) {
            ProxyUtils.closeChannel(channel);
        }

    }

    @Override
    public final void exceptionCaught(HandlerContext context, ChannelEvent event) throws Exception {
        ProxyUtils.closeChannel(event.getChannel());
    }

    /**
     * Returns the internal set itself, not a copy, so callers see and affect live state.
     */
    public final Set<HttpRequest> getActiveRequests() {
        return this.activeRequests;
    }

    @Override
    public final void addResponseListener(ResponseListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Replaces the whole allow list with a copy of the given entries.
     */
    public final void setAllowedHosts(ArrayList<String> allowedHosts) {
        this.allowedHosts.clear();
        this.allowedHosts.addAll(allowedHosts);
    }

    public final void setProxyAuthorization(String auth) {
        // Stored through String.valueOf and later compared by exact string equality with the
        // request header.
        this.proxyAuthorization = String.valueOf(auth);
    }



}
