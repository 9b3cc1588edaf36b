/*
 * Stand-in for the FProcessor server, not part of the library: it serves ConverterStub on
 * 127.0.0.1 so that FProcessorClient can run end to end. No document is converted; thumbnails
 * are blank PNG images of the asked size.
 */
package com.ralvalor.fprocessorstub;

import com.ralvalor.fprocessorClient.common.Utils;
import com.ralvalor.fprocessorClient.thriftstub.ConverterStub;
import com.ralvalor.thrift.datatype.ResBytes;
import com.ralvalor.thrift.datatype.ResStr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;

public class FProcessorStubServer implements ConverterStub.Iface {
	/**
	 * @brief : 服务部署模式，3 为非阻塞服务（framed 传输），其余为阻塞服务
	 */
	private static final int NONBLOCKING_MODE = 3;

	/**
	 * @brief : 已添加缩略图任务的文件id
	 */
	private final Set<String> thumbFileIds = ConcurrentHashMap.newKeySet();

	private TServer server = null;

	/**
	 * @brief : 参数 [端口, 服务部署模式]，默认 5812 和 3
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5812;
		int serverMode = args.length > 1 ? Integer.parseInt(args[1]) : NONBLOCKING_MODE;
		new FProcessorStubServer().start(port, serverMode);
		System.out.println("FProcessor stand-in serving on 127.0.0.1:" + port + " mode " + serverMode);
	}

	/**
	 * @brief : 在 127.0.0.1:port 上启动服务，返回时已可接受连接
	 */
	public void start(int port, int serverMode) throws Exception {
		ConverterStub.Processor<FProcessorStubServer> processor = new ConverterStub.Processor<>(this);
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (NONBLOCKING_MODE == serverMode) {
			server = new TNonblockingServer(
					new TNonblockingServer.Args(new TNonblockingServerSocket(address)).processor(processor));
		} else {
			server = new TThreadPoolServer(
					new TThreadPoolServer.Args(new TServerSocket(address)).processor(processor));
		}
		new Thread(server::serve, "fprocessor-stand-in").start();
		while (!server.isServing()) {
			Thread.sleep(10);
		}
	}

	public void stop() {
		server.stop();
	}

	@Override
	public ResStr addPDFConversionTask(long logIndex, String caller, long sourceFileId,
			String sourceFilePath, String sourceFileType, String ext) {
		if (!Utils.checkString(sourceFilePath) || !Utils.checkString(sourceFileType)) {
			return new ResStr(400, "", ext);
		}
		return new ResStr(200, UUID.randomUUID().toString(), ext);
	}

	@Override
	public ResStr addImageThumbConvertTask(long logIndex, String caller, String blockJson,
			String suffix, String fileId, String ext) {
		if (null == Utils.str2Json(logIndex, blockJson) || !Utils.checkString(fileId)) {
			return new ResStr(400, "", ext);
		}
		thumbFileIds.add(fileId);
		return new ResStr(200, UUID.randomUUID().toString(), ext);
	}

	@Override
	public ResBytes getThumImage(long logIndex, String caller, long userId, String fileId,
			String width, String height, String extractedCode, String thumbnailLevel,
			String waterMark, String scaleFactor, String suffix, String ext) {
		if (null == fileId || !thumbFileIds.contains(fileId)) {
			return new ResBytes(404, null, ext);
		}

		int w = positiveInt(width);
		int h = positiveInt(height);
		if (0 >= w || 0 >= h) {
			return new ResBytes(400, null, ext);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		} catch (IOException e) {
			return new ResBytes(500, null, ext);
		}
		return new ResBytes(200, ByteBuffer.wrap(out.toByteArray()), ext);
	}

	/**
	 * @return : 正整数值，不是正整数时为 0
	 */
	private static int positiveInt(String value) {
		try {
			return Math.max(0, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
