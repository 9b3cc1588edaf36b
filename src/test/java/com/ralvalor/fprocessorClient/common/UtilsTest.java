/*
 * JUnit 4 checks that pin the boundary and empty-input results of Utils: port and send-mode
 * ranges, whole-string regex matching, JSON parsing, null or empty strings and collections, and
 * stack-trace text for null.
 */
package com.ralvalor.fprocessorClient.common;

import java.util.Collections;
import java.util.regex.PatternSyntaxException;

import org.junit.Assert;
import org.junit.Test;

public class UtilsTest {

	@Test
	public void checkPortBounds() {
		// Accepted ports run from 1024 to 65535 inclusive.
		Assert.assertFalse(Utils.checkPort(1023));
		Assert.assertTrue(Utils.checkPort(1024));
		Assert.assertTrue(Utils.checkPort(65535));
		Assert.assertFalse(Utils.checkPort(65536));
	}

	@Test
	public void checkSendMode() {
		// Accepted send modes run from 1 to 4.
		Assert.assertFalse(Utils.SendMode.checkSendMode(0));
		Assert.assertTrue(Utils.SendMode.checkSendMode(1));
		Assert.assertTrue(Utils.SendMode.checkSendMode(4));
		Assert.assertFalse(Utils.SendMode.checkSendMode(5));
	}

	/**
	 * The first two assertions must hold, since an AssertionError does not match the expected
	 * type; only the unclosed group "(" may throw.
	 */
	@Test(expected = PatternSyntaxException.class)
	public void checkStringValueMatchesWholeStringOnly() {
		Assert.assertTrue(Utils.checkStringValue("abc", "a.c"));
		// "abcd" fails against "a.c", so a prefix match is not enough.
		Assert.assertFalse(Utils.checkStringValue("abcd", "a.c"));
		Utils.checkStringValue("abc", "(");
	}

	@Test
	public void str2Json() {
		Assert.assertEquals(1, Utils.str2Json(1, "{\"a\":1}").getIntValue("a"));
		// Text that is not JSON gives null rather than an exception.
		Assert.assertNull(Utils.str2Json(1, "not json"));
	}

	@Test
	public void emptyChecksAndStackTrace() {
		Assert.assertFalse(Utils.checkString(null));
		Assert.assertFalse(Utils.checkString(""));
		Assert.assertTrue(Utils.checkString("a"));
		Assert.assertFalse(Utils.checkCollection(null));
		Assert.assertFalse(Utils.checkCollection(Collections.emptyList()));
		Assert.assertTrue(Utils.checkCollection(Collections.singletonList(1)));
		Assert.assertEquals("", Utils.getStackTrace(null));
	}
}
