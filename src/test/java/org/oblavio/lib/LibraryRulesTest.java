/*
 * Plain JUnit checks of library utilities that run without Android: phone-number and ID-number
 * validation, money formatting and the user-facing texts for Volley errors. Each case pairs one
 * input with its exact expected result.
 */
package org.oblavio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Collections;

import org.junit.Test;
import org.oblavio.lib.utils.IDCardUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.utils.network.VolleyErrorHelper;

/** Rules of the library layer that need no Android: number checks, money format, error texts. */
public class LibraryRulesTest {

	@Test
	public void mobileNumberIsElevenDigitsStartingOneThreeToNine() {
		assertTrue(StringUtil.isMobileNo("13800000000"));
		assertTrue(StringUtil.isMobileNo("19912345678"));
		// Only the digits 3 to 9 may follow the leading 1. So 128… fails, while 138… and 199…
		// pass.
		assertFalse("second digit 2", StringUtil.isMobileNo("12800000000"));
		assertFalse("ten digits", StringUtil.isMobileNo("1380000000"));
		assertFalse("twelve digits", StringUtil.isMobileNo("138000000001"));
		assertFalse(StringUtil.isMobileNo("1380000000a"));
		assertFalse(StringUtil.isMobileNo(null));
	}

	@Test
	public void idNumberNeedsProvinceDateAndCheckCharacter() {
		// The last character must match the check computed from the first 17. Changing the final 1
		// of …1231 to 2 fails, and X is accepted in either case.
		assertTrue(IDCardUtil.verify("11010519491231002X"));
		assertTrue("lower-case x", IDCardUtil.verify("11010519491231002x"));
		assertTrue(IDCardUtil.verify("440106199003071231"));
		assertFalse("wrong check character", IDCardUtil.verify("440106199003071232"));
		assertFalse("unknown province", IDCardUtil.verify("990106199003071239"));
		// The date part must be a real calendar date and must not lie in the future.
		assertFalse("no 31 February", IDCardUtil.verify("44010619900231123X"));
		assertFalse("born in the future", IDCardUtil.verify("44010629900307123X"));
		assertFalse("17 characters", IDCardUtil.verify("44010619900307123"));
		assertFalse(IDCardUtil.verify(null));
	}

	@Test
	public void moneyHasTwoDecimalsRoundedHalfUpWithoutExponent() {
		assertEquals("1234.50", StringUtil.formatMoney(1234.5));
		assertEquals("0.00", StringUtil.formatMoney(0));
		// The double 2.675 is stored slightly below 2.675. Rounding its exact binary value would
		// give 2.67, so the expected 2.68 requires the decimal form to be rounded half up.
		assertEquals("2.68", StringUtil.formatMoney(2.675));
		// 1e7 must print in plain digits, not as 1.0E7 as Double.toString would print it.
		assertEquals("10000000.00", StringUtil.formatMoney(1e7));
		assertEquals("-3.10", StringUtil.formatMoney(-3.1));
	}

	@Test
	public void volleyErrorsGetTheirTexts() {
		NetworkResponse status500 = new NetworkResponse(500, new byte[0], Collections.<String, String>emptyMap(), false);
		assertEquals("连接或响应超时", VolleyErrorHelper.getMessage(new TimeoutError()));
		assertEquals("数据解析错误", VolleyErrorHelper.getMessage(new ParseError()));
		// A ServerError that carries a response shows its status code. Without one, the text ends
		// in 未知.
		assertEquals("服务器错误：500", VolleyErrorHelper.getMessage(new ServerError(status500)));
		assertEquals("服务器错误：未知", VolleyErrorHelper.getMessage(new ServerError()));
		assertEquals("连接服务失败", VolleyErrorHelper.getMessage(new NoConnectionError()));
		// A plain VolleyError falls back to its own message. Anything that is not a VolleyError
		// gets the fixed 其他未知错误.
		assertEquals("socket closed", VolleyErrorHelper.getMessage(new VolleyError("socket closed")));
		assertEquals("其他未知错误", VolleyErrorHelper.getMessage("not an error"));
	}
}
