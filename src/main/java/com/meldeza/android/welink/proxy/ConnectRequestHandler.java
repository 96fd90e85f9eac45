/*
 * Sends a proxied client request over an upstream connection that already exists. A plain request
 * is written upstream, and the owner's activeChannel is cleared when that write completes. A
 * CONNECT request switches the client pipeline from HTTP codec handling to a ProxyRelayHandler
 * bound to the upstream channel. If the owner's targetResolver returns a target, the CONNECT
 * request itself is encoded and sent upstream. Otherwise the client gets a 200 reply from here.
 */
package com.meldeza.android.welink.proxy;

final class ConnectRequestHandler {
	final ConnectProxyHandler owner;
    final HttpRequest request;
    private HandlerContext context;

    ConnectRequestHandler(ConnectProxyHandler handler, HttpRequest request, HandlerContext context) {
        this.owner = handler;
        this.request = request;
        this.context = context;
    }

    /**
     * Returns the future of the upstream write for a plain request, or the given connection future
     * unchanged for CONNECT.
     */
    public final ProxyConnection handleHandshake(ProxyConnection connFuture) {
        if(this.request.getMode() != ProxyMode.CONNECT) {
            connFuture = connFuture.getChannel().write(this.request);
            connFuture.addListener(new FutureListener() {
                @Override
                public final void operationComplete(ProxyConnection future) throws Exception {
                    // The field is cleared only while it still holds this write's future, so a
                    // value set later elsewhere is kept.
                    if(ConnectRequestHandler.this.owner.activeChannel != null && ConnectRequestHandler.this.owner.activeChannel == future) {
                        ConnectRequestHandler.this.owner.activeChannel = null;
                    }

                }
            });
            return connFuture;
        } else {
            final NetChannel channel = connFuture.getChannel();
            int remotePort = ProxyUtils.resolvePort(request);
            final NetChannel clientChannel = this.context.getChannel();
            // A negative port from resolvePort makes the client get a 502 reply and its channel
            // closed.
            if(remotePort < 0) {
                ProxyUtils.writeRawResponse(clientChannel, "HTTP/1.1 502 Proxy Error\r\n", ProxyUtils.RESPONSE_END_ERROR);
                ProxyUtils.closeChannel(clientChannel);
            } else {
                // Client reads stay paused while the pipeline is rebuilt, so no bytes reach the
                // HTTP decoder being removed.
                clientChannel.setReadable(false);
                // 去掉HTTP编解码，改为直接转发
                this.context.getPipeline().remove("encoder");
                this.context.getPipeline().remove("decoder");
                this.context.getPipeline().replace("handler", new ProxyRelayHandler(channel, this.owner.trafficRecorder));
            }

            String target = null;
            if(this.owner.targetResolver != null) {
                target = this.owner.targetResolver.resolve();
                if(target != null) {
                    // The encoder is added only so the CONNECT request can be written upstream.
                    // The listener removes it when activeChannel still matches this write.
                    channel.getPipeline().addBefore("handler", "encoder", new HttpRequestEncoder());
                    channel.write(request).addListener(new FutureListener() {
                        @Override
                        public void operationComplete(ProxyConnection future) throws Exception {
                            if(ConnectRequestHandler.this.owner.activeChannel != null && ConnectRequestHandler.this.owner.activeChannel == future) {
                                ConnectRequestHandler.this.owner.activeChannel = null;
                                channel.getPipeline().remove("encoder");
                            }

                        }
                    });
                }
            }

            // A 200 is written only when no target was resolved, since a resolved target means the
            // request was forwarded upstream instead.
            if(target == null) {
                ProxyUtils.writeRawResponse(clientChannel, "HTTP/1.1 200 Connection established\r\n", ProxyUtils.RESPONSE_END_OK);
            }

            clientChannel.setReadable(true);

            return connFuture;
        }
    }
}
