/*
 * Keyed pool of RPC connections built on commons-pool2. init builds the pool from a config and a
 * factory, and callers borrow a connection by key with getResource. They hand it back with
 * returnResource, or with returnBrokenResource after a failure so it is destroyed instead of
 * reused, and destroy closes the pool. init must succeed before any other method, because the pool
 * field stays null until then. reqId only appears in log lines.
 */
package com.ralvalor.fprocessorClient.rpcstubpool;

import com.ralvalor.fprocessorClient.common.Utils;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief : rpc连接池，按连接类型（如"converterOperate"）借出和归还连接
 */
public class RpcStubPool {
	private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

	private GenericKeyedObjectPool<String, RpcClientInfo<?>> pool = null;

	/**
	 * @return : true : 连接池创建成功
	 *           false: 连接池创建失败
	 */
	public boolean init(long reqId, RpcStubPoolConfig config, RpcStubPoolFactory factory) {
		final String logFlag = "RpcStubPool.init";
		try {
			pool = new GenericKeyedObjectPool<String, RpcClientInfo<?>>(factory, config);
			return true;
		} catch (Exception e) {
			logger.error("[lid:{}][{}] create pool failed! detail:\n{}",
					reqId, logFlag, Utils.getStackTrace(e));
			return false;
		}
	}

	/**
	 * @brief : 借出连接，无法获得连接时抛出异常
	 */
	public Object getResource(long reqId, String key) throws Exception {
		// Blocks while the key already has its per-key maximum out, up to the configured max wait,
		// then throws; an exception from the factory's create, such as a refused socket, is thrown
		// from here too.
		return pool.borrowObject(key);
	}

	public void returnResource(long reqId, String key, Object resource) {
		// resource must be an object borrowed earlier under the same key, since the pool rejects
		// objects it did not lend.
		pool.returnObject(key, (RpcClientInfo<?>) resource);
	}

	/**
	 * @brief : 归还已损坏的连接，连接池将其销毁；resource 为空时只记录日志
	 */
	public void returnBrokenResource(long reqId, String key, Object resource) {
		final String logFlag = "RpcStubPool.returnBrokenResource";
		if (null == resource) {
			logger.warn("[lid:{}][{}] no resource to return, key:{}", reqId, logFlag, key);
			return;
		}

		try {
			// The pool calls the factory's destroyObject, which closes the transport, and the
			// key's slot becomes free for a new connection.
			pool.invalidateObject(key, (RpcClientInfo<?>) resource);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}",
					reqId, logFlag, Utils.getStackTrace(e));
		}
	}

	public void destroy(long reqId) {
		// After close, further borrows from this pool fail.
		pool.close();
	}
}
