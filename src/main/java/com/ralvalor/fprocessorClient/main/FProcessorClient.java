package com.ralvalor.fprocessorClient.main;

import com.ralvalor.fprocessorClient.common.Utils;
import com.ralvalor.fprocessorClient.rpcstubpool.RpcClientInfo;
import com.ralvalor.fprocessorClient.rpcstubpool.RpcStubPool;
import com.ralvalor.fprocessorClient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.fprocessorClient.rpcstubpool.RpcStubPoolFactory;
import com.ralvalor.fprocessorClient.thriftstub.ConverterStub;
import com.ralvalor.thrift.datatype.ResBytes;
import com.ralvalor.thrift.datatype.ResStr;

import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief 和相应的接口处理接口
 *        用户客户端模块实现，通过rpc调用流程，
 *        1. 调用前初始化通过rpc连接连接池初始化连接配置内容，
 *        2. 实际服务接口调用
 */
public class FProcessorClient {
	/**
	 * @brief 系统日志
	 */
	private static Logger logger = LoggerFactory.getLogger(FProcessorClient.class);
	
	/**
	 * @brief : 连接池通讯封装类
	 */
	private RpcStubPoolFactory rpcfactory = null;
	
	/**
	 * @brief : 连接池
	 */
	private RpcStubPool rpcstubpool = null;
	
	/**
	 * @brief rpc连接池配置类
	 */
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
	
	/**
	 * @brief : 服务端连接超时
	 */
	private int timeout;
	
	/**
	 * @brief : 服务部署模式，默认为3
	 */
	private int serverMode = 3;
    
	/**
	 * @brief : 服务端地址
	 */
	private String sHost = "";
	
	/**
	 * @brief : 服务端口
	 */
	private int sPort = -1;
	
	/**
	 * @brief : 构造函数
	 * @param[in]
	 * 			serverHost IP地址
	 * 			serverPort 端口号
	 */
	public FProcessorClient(String serverHost, int serverPort) {
		// This constructor leaves timeout at 0 and serverMode at 3.
		sHost = serverHost;
		sPort = serverPort;

		//最大连接数
		config.setMaxActive(100);
		//空闲连接
		config.setMaxIdle(100);
		//最大等待时间 
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		// 60 * 1000 * 60 = 3,600,000 ms, one hour of idleness before a connection may be evicted.
		config.setMinEvictableIdleTimeMillis(60 * 1000 * 60);
		// Each connection is validated when borrowed, never when returned or while idle.
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}

	/**
	 * @brief : 构造函数
	 * @param[in]
	 * 			serverHost : IP地址
	 * 			serverPort : 端口号
	 * 			timeout : 服务端响应超时时间
	 */
	public FProcessorClient(String serverHost, int serverPort, int timeout) {
		sHost = serverHost;
		sPort = serverPort;
		this.timeout = timeout;

		//最大连接数
		config.setMaxActive(100);
		//空闲连接
		config.setMaxIdle(100);
		//最大等待时间 
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		config.setMinEvictableIdleTimeMillis(60 * 1000 * 60);
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}

	/**
	 * @brief : 构造函数
	 * @param[in]
	 * 			serverHost : IP地址
	 * 			serverPort : 端口号
	 * 			serverMode : 服务部署模式
	 *          config : 连接池配置内容
	 *          timeout : 服务端响应超时时间
	 */
	public FProcessorClient(String serverHost, int serverPort, int serverMode, 
				RpcStubPoolConfig config, int timeout) {
		
		//配置连接时间
		this.timeout = timeout;
		// The caller's config is used as given, and none of the defaults set in the other
		// constructors apply.
		this.config = config;
		this.serverMode = serverMode;

		//连接IP和Port地址
		sHost = serverHost;
		sPort = serverPort;
	}

	/**
	 * @brief		: 客户端初始化
	 * @param[in]	: reqId : 日志ID标识
	 * @return		: true : 连接池初始化成功
	 *                false: 连接池初始化失败
	 */
	public boolean init(long reqId) {
		final String logFlag = "FProcessorClient.init";

		logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
			reqId, logFlag, sHost, sPort, serverMode);

		//创建连接工厂实例
		rpcfactory = new RpcStubPoolFactory(sHost, sPort, serverMode, timeout);

		//创建连接池实例
		rpcstubpool = new RpcStubPool();

		//结果验证
		if (!rpcstubpool.init(reqId, config, rpcfactory)) {
			logger.error("[lid:{}]  rpcpool init failed!", reqId);
			return false;
		}

		return true;
	}
	
	/**
	 * 
	 * @param reqId 日志ID标识
	 * @param key 表明是什么类型的连接，如"converterOperate"
	 * @return RpcClientInfo<T> 获得的服务连接
	 */
	@SuppressWarnings("unchecked")
	private <T> RpcClientInfo<T> getServiceClient(long reqId, String key) {
		final String logFlag = "FProcessorClient.getServiceClient";
		Object rpcconnect = null;
		try {
			rpcconnect = rpcstubpool.getResource(reqId, key);
			return (RpcClientInfo<T>) rpcconnect;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}",
					reqId, logFlag, Utils.getStackTrace(e));
			//未初始化或已关闭时连接池为空
			if (null != rpcstubpool) {
				rpcstubpool.returnBrokenResource(reqId, key, rpcconnect);
			}
			//因为代码逻辑后面有判空的操作，因此这里直接返回空
			return null;
		}
	}

	/**
	 * @description 将文档转为PDF（PDF转png需要将该接口和“addImageThumbConvertTask()”一起使用）
	 * @param logIndex
	 *            日志ID标识
	 * @param caller
	 *            调用模块
	 * @param sourceFileId
	 *            需要转换的文件id
	 * @param sourceFilePath
	 *            "source"文件夹下的文件路径
	 * @param sourceFileType
	 *            需要转换的文件后缀
	 * @param ext
	 *            预留参数
	 * @return taskId 任务Id，唯一标识
	 */
	public Result<String> addPDFConversionTask(
			long logIndex, String caller, long sourceFileId, String sourceFilePath, String sourceFileType, String ext) {
		final String logFlag = "FProcessorClient.addPDFConversionTask";
		//连接对象
		RpcClientInfo<ConverterStub.Client> ci = null;
		ResStr res = new ResStr();
		
		try {
			//获得连接
			ci = getServiceClient(logIndex, "converterOperate");
			if (ci == null) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client",
						logIndex, logFlag);
				//553 : rpc调用异常
				return new Result<String>(553, null);
			}

			//RPC调用添加任务
			res = ci.getClient().addPDFConversionTask(logIndex, caller, sourceFileId, sourceFilePath, sourceFileType, ext);
			// Only 200 is logged as success. The server's code, value and ext are passed through
			// unchanged either way.
			if (res.res == 200) {
				logger.info("[lid:{}][{}] result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				logger.warn("[lid:{}][{}] failed! errcode:{}",
						logIndex, logFlag, res.res);
			}
			// The connection goes back as healthy whenever the RPC returns, even with a non-200
			// code. Only a TException marks it broken.
			rpcstubpool.returnResource(logIndex, "converterOperate", ci);
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			// ci is never null here, because getServiceClient catches its own exceptions and a
			// null ci has already returned. The connection is reported broken so the pool does not
			// lend it out again.
			rpcstubpool.returnBrokenResource(logIndex, "converterOperate", ci);
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			return new Result<String>(553, null);
		}
	}

	/**
	 * @description 增加缩略图任务
	 * @param logIndex
	 *            日志ID标识
	 * @param caller
	 *            调用模块
	 * @param blockJson
	 *            文件块信息(JSON)
	 * @param suffix
	 *            需要转换的文件后缀
	 * @param fileId
	 *            文件id
	 * @param ext
	 *            预留参数
	 * @return 任务添加结果
	 */
	public Result<String> addThumbConvertTask(
			long logIndex, String caller, String blockJson, String suffix, String fileId, String ext) {
		final String logFlag = "FProcessorClient.addThumbConvertTask";
		ResStr res = new ResStr();
		RpcClientInfo<ConverterStub.Client> ci = null;
		try {
			//获得连接
			ci = getServiceClient(logIndex, "converterOperate");
			if (ci == null) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client",
						logIndex, logFlag);
				//553 : rpc调用异常
				return new Result<String>(553, null);
			}

			//RPC调用添加任务
			res = ci.getClient().addImageThumbConvertTask(logIndex, caller, blockJson, suffix, fileId, ext);
			if (res.res == 200) {
				logger.info("[lid:{}][{}] result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				logger.warn("[lid:{}][{}] failed! errcode:{}",
						logIndex, logFlag, res.res);
			}
			rpcstubpool.returnResource(logIndex, "converterOperate", ci);
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			rpcstubpool.returnBrokenResource(logIndex, "converterOperate", ci);
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			return new Result<String>(553, null);
		}
	}

	/**
	 * @description 获取缩略图
	 * @param logIndex
	 *            日志ID标识
	 * @param caller
     *            调用模块
     * @param userId
     *            用户id
     * @param fileId
     *            文件id
     * @param width
     *            宽度
     * @param height
     *            高度
     * @param extractedCode
     *            图片的提取码
     * @param thumbnailLevel
     *            缩略图等级，图片支持获取不用分辨率
     * @param waterMark 
     *            水印标志
     * @param scaleFactor 
     *            预留参数
     * @param suffix
     *            需要获取的文件后缀
     * @param ext
     *            预留参数
     * @return 缩略图数据
	 */
	public Result<byte[]> getThumImage(
			long logIndex, String caller, long userId, String fileId, String width,String height,String extractedCode, String thumbnailLevel,
			String waterMark, String scaleFactor, String suffix, String ext) {
		final String logFlag = "FProcessorClient.getThumImage";
		RpcClientInfo<ConverterStub.Client> ci = null;
		ResBytes res = null;
		try {
			//获得连接
			ci = getServiceClient(logIndex, "converterOperate");
			if (ci == null) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client",
						logIndex, logFlag);
				//553 : rpc调用异常
				return new Result<byte[]>(553, null);
			}

			//RPC调用获取缩略图
			res = ci.getClient().getThumImage(logIndex, caller, userId, fileId, width,height,extractedCode, thumbnailLevel,
					waterMark, scaleFactor, suffix, ext);
			if (res.res == 200) {
				logger.info("[lid:{}][{}] result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				logger.warn("[lid:{}][{}] failed! errcode:{}",
						logIndex, logFlag, res.res);
			}
			rpcstubpool.returnResource(logIndex, "converterOperate", ci);
			// Bytes that the server leaves unset become null data.
			return new Result<byte[]>(res.res, convert(res.value), res.ext);
		} catch (TException e) {
			rpcstubpool.returnBrokenResource(logIndex, "converterOperate", ci);
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			return new Result<byte[]>(553, null);
		}
	}

	
	/**
	 * @brief : 关闭服务
	 * @param reqId : 日志ID标识
	 */
	public void shutDown(long reqId) {
		final String logFlag = "FProcessorClient.shutDown";
		// Does nothing if init never ran or an earlier shutDown succeeded.
		if (null == rpcstubpool) {
			return;
		}

		try {
			rpcstubpool.destroy(reqId);
			// Cleared only after destroy returns, so a failed destroy leaves the pool set and a
			// later call tries again.
			rpcstubpool = null;
		} catch (Exception ex) {
			logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...",
					reqId, logFlag);
		}
		return;
	}
	
	/**
	 * Copies only the bytes between position and limit, so position 4 and limit 10 gives 6 bytes.
	 * The read advances position to limit, which consumes the buffer. A read-only buffer is read
	 * the same way, and a null buffer yields null.
	 */
	private byte[] convert(ByteBuffer byteBuffer) {
		//服务端未返回数据
		if (null == byteBuffer) {
			return null;
		}
		int len = byteBuffer.limit() - byteBuffer.position();
		byte[] bytes = new byte[len];

		byteBuffer.get(bytes);
		return bytes;
	}
}
