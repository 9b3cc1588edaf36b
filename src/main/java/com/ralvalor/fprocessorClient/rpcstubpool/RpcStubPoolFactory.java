/*
 * Commons-pool2 factory that the keyed pool calls to open, check and close Thrift connections.
 * create accepts only the key converterOperate. It opens a socket to the configured host and port,
 * adds framing when the server mode is 3, and returns a ConverterStub client over a binary
 * protocol together with its transport. validateObject reports whether that transport is still
 * open, and destroyObject closes it. Host, port, mode and timeout are fixed at construction and
 * shared by every connection.
 */
package com.ralvalor.fprocessorClient.rpcstubpool;

import com.ralvalor.fprocessorClient.thriftstub.ConverterStub;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * @brief : 按连接类型创建、校验和销毁rpc连接
 */
public class RpcStubPoolFactory extends BaseKeyedPooledObjectFactory<String, RpcClientInfo<?>> {
	/**
	 * @brief : 服务部署模式，3 为非阻塞服务（framed 传输）
	 */
	private static final int NONBLOCKING_MODE = 3;

	private String host;
	private int port;
	private int serverMode;
	private int timeout;

	public RpcStubPoolFactory(String host, int port, int serverMode, int timeout) {
		this.host = host;
		this.port = port;
		this.serverMode = serverMode;
		this.timeout = timeout;
	}

	@Override
	public RpcClientInfo<?> create(String key) throws Exception {
		// Any other key fails here, and borrowObject passes the exception on to the caller.
		if (!"converterOperate".equals(key)) {
			throw new IllegalArgumentException("unknown rpc client key: " + key);
		}

		//超时为毫秒，0 为不超时
		TTransport transport = new TSocket(host, port, timeout);
		// Framing must match the server: the test runs mode 3 against a non-blocking server, which
		// reads framed messages, and mode 1 against a thread-pool server without framing.
		if (NONBLOCKING_MODE == serverMode) {
			transport = new TFramedTransport(transport);
		}
		// Connects now, so an unreachable server makes creation fail at borrow time rather than on
		// the first RPC.
		transport.open();
		return new RpcClientInfo<ConverterStub.Client>(
				new ConverterStub.Client(new TBinaryProtocol(transport)), transport);
	}

	@Override
	public PooledObject<RpcClientInfo<?>> wrap(RpcClientInfo<?> clientInfo) {
		return new DefaultPooledObject<RpcClientInfo<?>>(clientInfo);
	}

	@Override
	public boolean validateObject(String key, PooledObject<RpcClientInfo<?>> p) {
		// Consulted by the pool only when its test-on-borrow, test-on-return or test-while-idle
		// settings are on.
		return p.getObject().getTransport().isOpen();
	}

	@Override
	public void destroyObject(String key, PooledObject<RpcClientInfo<?>> p) {
		// Closing a framed transport also closes the socket it wraps.
		p.getObject().getTransport().close();
	}
}
