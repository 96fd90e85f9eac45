/*
 * Handles the end of an outbound connect attempt that ConnectProxyHandler.handleRequest starts.
 * Each finished attempt is recorded in the owner's traffic recorder. On success it starts the
 * request handshake over the new connection, makes the result the owner's active channel, and
 * wakes any thread waiting on waitLock in messageReceived. On failure it either handles the same
 * request again against a newly resolved target, or reports the failure to the owner.
 */
package com.meldeza.android.welink.proxy;

final class ConnectCompleteListener implements FutureListener {
	private ConnectProxyHandler owner;
    private ConnectRequestHandler requestHandler;
    private ProxyConnection pendingChannel;
    final HttpRequest request;
    final HandlerContext context;
    private NetChannel clientChannel;
    private MessageEvent requestEvent;
    private final String hostAndPort;

    ConnectCompleteListener(ConnectProxyHandler handler, String hostAndPort, ConnectRequestHandler requestHandler, ProxyConnection pendingChannel, HttpRequest request, HandlerContext context, NetChannel clientChannel, MessageEvent event) {
        this.owner = handler;
        this.requestHandler = requestHandler;
        this.pendingChannel = pendingChannel;
        this.request = request;
        this.context = context;
        this.clientChannel = clientChannel;
        this.requestEvent = event;
        this.hostAndPort = hostAndPort;
    }

    @Override
    public final void operationComplete(ProxyConnection future) throws Exception {
        NetChannel channel = future.getChannel();
        // The channel is recorded whether or not the connect succeeded.
        if(this.owner.trafficRecorder != null) {
            this.owner.trafficRecorder.add(channel);
        }

        if(future.isSuccess()) {
            ProxyConnection connFuture = this.requestHandler.handleHandshake(this.pendingChannel);
            // Clears the owner's active channel once this handshake connection completes, but only
            // if it is still the active one. A newer connection set meanwhile is left in place.
            connFuture.addListener(new FutureListener() {
				@Override
				public void operationComplete(ProxyConnection future) throws Exception {
					if(owner.activeChannel != null && owner.activeChannel == future) {
						owner.activeChannel = null;
					}
				}
             });
            // Set before syncResponse, so a thread woken in messageReceived finds this connection
            // instead of null.
            this.owner.activeChannel = connFuture;
            syncResponse();
        } else {
            this.nextConnection();
        }

        if (DebugSwitch.isEnabled()) {
            ConnectProxyHandler.ensureInit();
        }

    }

    private void syncResponse() {
        synchronized(this.owner.waitLock) {
            this.owner.waitLock.notifyAll();
        }
    }

    /**
     * A retry happens only when the resolver gives a different target. With no resolver the target
     * is the one that just failed, so the failure is reported with count 1 and force true, which
     * puts the owner into shutdown. Otherwise the failed host's queue is dropped and the original
     * request event goes through handleRequest again.
     */
    private void nextConnection() {
    	String newHostPort = null;
        if(this.owner.targetResolver == null) {
        	newHostPort = this.hostAndPort;
        } else {
            newHostPort = this.owner.targetResolver.resolve();
        }

        if(this.hostAndPort.equals(newHostPort)) {
            this.owner.onConnectionFailed(this.clientChannel, this.hostAndPort, 1, true);
        } else {
            this.owner.removeHostQueue(this.hostAndPort);
            this.owner.handleRequest(this.context, this.requestEvent);
        }
    }
}
