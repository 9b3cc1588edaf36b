package com.ralvalor.fprocessorClient.main;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FProcessorClientTest {


	public static final String CALLER  = "FProcessorClientTest";
	public static final long longIndex = -1;
	public static FProcessorClient fpClient = null;
	/**
	 * Fills the string arguments of every RPC call.
	 */
	public static final String TICKET = "";

	/*
	 * 在此完成FProcessorClient的初始化
	 */
	@Before
	public void before() throws Exception {
		// testInit is also a test itself, so on its own run it builds and initialises a client
		// twice.
		testInit();
	}

	@After
	public void after() throws Exception {
		testshutDown();
	}

	/*
	 * 测试客户端初始化
	 */
	@Test
	public void testInit() throws Exception
	{
		fpClient = new FProcessorClient("127.0.0.1", 5812);
		boolean res = fpClient.init(longIndex);
		Assert.assertTrue(res);
	}

	@Test
	public void initAgainTest() throws Exception {
		boolean res = fpClient.init(longIndex);
		Assert.assertTrue(res);
	}


	/*
	 * 测试通过addPDFConversionTask()接口调用PDF转换服务。
	 */
	@Test
	public void addPDFConversionTaskTest() throws Exception {
		try {
			// An exception fails the test; the RPC result code itself is not asserted.
			Result resStr = fpClient.addPDFConversionTask(longIndex, CALLER, 1, TICKET, TICKET, null);
			System.out.println("result：" + resStr);

		} catch (Exception e) {
			Assert.fail("出现异常：" + e.getMessage());

		}

		// A second init builds a new factory and pool on the same client, and the new pool is the
		// one that after() destroys.
		boolean res = fpClient.init(longIndex);
		Assert.assertTrue(res);
	}

	/*
	 * 测试通过addThumbConvertTask()接口调用缩略图服务。
	 */
	@Test
	public void addThumbConvertTask() throws Exception {
		try {
			Result<String> resStr = fpClient.addThumbConvertTask(longIndex, CALLER, TICKET, TICKET, TICKET, null);
			System.out.println("result：" + resStr);

		} catch (Exception e) {
			Assert.fail("出现异常：" + e.getMessage());

		}

		boolean res = fpClient.init(longIndex);
		Assert.assertTrue(res);
	}

	/*
	 * 测试通过getThumImage()接口调用获取缩略图服务。
	 */
	@Test
	public void getThumImage() throws Exception {
		try {
			// This passes userId 1 and a null height.
			Result resStr = fpClient.getThumImage(longIndex, CALLER, 1, TICKET, TICKET,null,TICKET, TICKET, TICKET, TICKET, TICKET, TICKET);
			System.out.println("result：" + resStr);

		} catch (Exception e) {
			Assert.fail("出现异常：" + e.getMessage());

		}

		boolean res = fpClient.init(longIndex);
		Assert.assertTrue(res);
	}

	/*
	 * 测试通过shutDown()接口关闭客户端服务
	 */
	@Test
	public void testshutDown() throws Exception {
		// shutDown nulls the pool, so when after() runs following this test its shutDown returns
		// early.
		fpClient.shutDown(longIndex);
		Assert.assertTrue(true);
	}

}
