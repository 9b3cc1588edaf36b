/*
 * Pairs a pooled RPC client with the transport it was built on, so the pool factory can check or
 * close the connection while callers use the client.
 */
package com.ralvalor.fprocessorClient.rpcstubpool;

import org.apache.thrift.transport.TTransport;

/**
 * @brief : 连接池中的一个连接，rpc客户端及其传输层
 */
public class RpcClientInfo<T> {
	private T client;
	private TTransport transport;

	public RpcClientInfo(T client, TTransport transport) {
		this.client = client;
		this.transport = transport;
	}

	public T getClient() {
		return client;
	}

	public TTransport getTransport() {
		return transport;
	}
}
