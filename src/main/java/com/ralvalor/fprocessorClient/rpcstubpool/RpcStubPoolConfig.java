/*
 * Maps the setter names maxActive, maxIdle and maxWait onto commons-pool2's keyed config, where
 * both limits apply per key rather than to the whole pool.
 */
package com.ralvalor.fprocessorClient.rpcstubpool;

import java.time.Duration;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

/**
 * @brief : rpc连接池配置，其余配置项沿用 commons-pool2 的同名设置
 */
public class RpcStubPoolConfig extends GenericKeyedObjectPoolConfig<RpcClientInfo<?>> {

	/**
	 * @brief : 每类连接的最大连接数
	 */
	public void setMaxActive(int maxActive) {
		setMaxTotalPerKey(maxActive);
	}

	/**
	 * @brief : 每类连接的最大空闲连接数
	 */
	public void setMaxIdle(int maxIdle) {
		setMaxIdlePerKey(maxIdle);
	}

	/**
	 * @brief : 获取连接的最大等待时间（毫秒）
	 */
	public void setMaxWait(long maxWaitMillis) {
		// Resolves to the inherited Duration overload, so 2000 becomes a wait of two seconds.
		setMaxWait(Duration.ofMillis(maxWaitMillis));
	}
}
