/*
 * End-to-end JUnit 4 tests of FProcessorClient against an FProcessorStubServer on 127.0.0.1. One
 * server in mode 3 runs on a free port for the whole class. Each test gets a fresh client, which
 * before() initializes and after() shuts down. The tests check success codes and payloads, code
 * 553 with a null value when nothing listens, and server refusal codes passed through unchanged. A
 * second server in mode 1 is also tested with a custom pool config.
 */
package com.ralvalor.fprocessorClient.main;

import com.ralvalor.fprocessorClient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.fprocessorstub.FProcessorStubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of FProcessorClient against the stand-in server, started on 127.0.0.1 at a free port.
 */
public class FProcessorClientJobsTest {
	private static final String CALLER = "FProcessorClientJobsTest";
	private static FProcessorStubServer server = new FProcessorStubServer();
	private static int port;
	private FProcessorClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		// start returns only once the server is serving, so the first test can connect at once.
		server.start(port, 3);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void before() {
		client = new FProcessorClient("127.0.0.1", port);
		Assert.assertTrue(client.init(1));
	}

	@After
	public void after() {
		// Runs even when a test has already shut the client down, so shutDown must tolerate
		// repeated calls.
		client.shutDown(1);
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed before returning so the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void addPDFConversionTask() {
		Result<String> res = client.addPDFConversionTask(1, CALLER, 7, "a/b.docx", "docx", null);
		Assert.assertEquals(200, res.getCode());
		Assert.assertFalse(res.getValue().isEmpty());
	}

	@Test
	public void addThumbConvertTaskThenGetThumImage() throws Exception {
		// Registers file id f1 first; without that, getThumImage below gets 404 from the server.
		Assert.assertEquals(200, client.addThumbConvertTask(1, CALLER, "{\"b\":1}", "png", "f1", null).getCode());
		Result<byte[]> res = client.getThumImage(1, CALLER, 1, "f1", "30", "20", "", "", "", "", "png", null);
		Assert.assertEquals(200, res.getCode());
		// Width "30" and height "20" go as strings, and the decoded PNG must come back 30 by 20.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(res.getValue()));
		Assert.assertEquals(30, image.getWidth());
		Assert.assertEquals(20, image.getHeight());
	}

	@Test
	public void blockingModeWithOwnConfig() throws Exception {
		FProcessorStubServer blocking = new FProcessorStubServer();
		int blockingPort = freePort();
		// Mode 1 starts a thread-pool server, and passing 1 to the client keeps its transport
		// unframed to match.
		blocking.start(blockingPort, 1);
		RpcStubPoolConfig config = new RpcStubPoolConfig();
		// Allows at most 2 connections per key.
		config.setMaxActive(2);
		FProcessorClient own = new FProcessorClient("127.0.0.1", blockingPort, 1, config, 2000);
		try {
			Assert.assertTrue(own.init(1));
			Assert.assertEquals(200, own.addPDFConversionTask(1, CALLER, 7, "a.doc", "doc", null).getCode());
		} finally {
			own.shutDown(1);
			blocking.stop();
		}
	}

	@Test
	public void shutDownTwiceThenInitAgain() {
		// Two shutdowns in a row, then init again, show that the client can be restarted after
		// shutting down.
		client.shutDown(1);
		client.shutDown(1);
		Assert.assertTrue(client.init(1));
		Assert.assertEquals(200, client.addPDFConversionTask(1, CALLER, 7, "a.doc", "doc", null).getCode());
	}

	@Test
	public void noServerGives553() throws Exception {
		FProcessorClient none = new FProcessorClient("127.0.0.1", freePort());
		// init succeeds with nothing listening, so the failure only shows in the calls below.
		Assert.assertTrue(none.init(1));
		Result<String> pdf = none.addPDFConversionTask(1, CALLER, 7, "a.doc", "doc", null);
		Result<String> thumb = none.addThumbConvertTask(1, CALLER, "{}", "png", "f1", null);
		Result<byte[]> image = none.getThumImage(1, CALLER, 1, "f1", "1", "1", "", "", "", "", "png", null);
		Assert.assertEquals(553, pdf.getCode());
		Assert.assertNull(pdf.getValue());
		Assert.assertEquals(553, thumb.getCode());
		Assert.assertNull(thumb.getValue());
		Assert.assertEquals(553, image.getCode());
		Assert.assertNull(image.getValue());
		none.shutDown(1);
	}

	@Test
	public void serverRefusalIsPassedThrough() {
		// An empty source path makes the server answer 400, and the client returns that code
		// unchanged.
		Assert.assertEquals(400, client.addPDFConversionTask(1, CALLER, 7, "", "doc", null).getCode());
		// The server leaves the bytes unset on a refusal.
		Result<byte[]> image = client.getThumImage(1, CALLER, 1, "unknown", "1", "1", "", "", "", "", "png", null);
		// The id "unknown" was never registered, so the server answers 404.
		Assert.assertEquals(404, image.getCode());
		Assert.assertNull(image.getValue());
	}
}
