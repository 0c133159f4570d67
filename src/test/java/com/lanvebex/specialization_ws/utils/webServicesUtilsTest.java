/*
 * Unit-tests two static helpers of webServicesUtils without a server: the JSON error body and
 * status built by returnError, and the language chosen by getLanguage from Accept-Language values,
 * a Context locale or a default. request fakes an HttpServletRequest with a dynamic proxy, and
 * context builds a Context carrying a chosen locale.
 */
package com.lanvebex.specialization_ws.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

class webServicesUtilsTest {

	private static JsonObject error(Response vResponse) {
		String lText = ((JsonObject) vResponse.getEntity()).getString("error");
		// The error entry holds JSON text rather than an object, so it is parsed a second time.
		return Json.createReader(new StringReader(lText)).readObject();
	}

	private static HttpServletRequest request(String... vHeaders) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class},
				(lProxy, lMethod, lArgs) -> Collections.enumeration(List.of(vHeaders)));
	}

	private static Context context(Locale vLocale) {
		Context lContext = new Context("http://localhost/");
		lContext.setLocale(vLocale);
		return lContext;
	}

	@Test
	void returnErrorBuildsTheJsonErrorBody() {
		Response lResponse = webServicesUtils.returnError("boom", "err", "IOException", new IOException("disk\\nfull"), 404);
		assertEquals(404, lResponse.getStatus());
		JsonObject lError = error(lResponse);
		assertEquals("100", lError.getString("code"));
		assertEquals("boom", lError.getString("Message"));
		assertEquals("err", lError.getString("MessageException"));
		assertEquals("IOException", lError.getString("ExceptionType"));
		// The message holds one backslash before n, and the stack trace is expected to show it
		// doubled.
		assertTrue(lError.getString("StackTrace").startsWith("java.io.IOException: disk\\\\nfull"));

		lResponse = webServicesUtils.returnError("plain");
		// Without an explicit status, the result is 500 with code 100 and an empty StackTrace.
		assertEquals(500, lResponse.getStatus());
		lError = error(lResponse);
		assertEquals("100", lError.getString("code"));
		assertEquals("", lError.getString("StackTrace"));

		// In the three-argument form the first argument becomes the code.
		assertEquals("7", error(webServicesUtils.returnError("7", "m", 400)).getString("code"));
	}

	@Test
	void getLanguagePicksASupportedLanguage() {
		// fr-CA is matched on its language part, fr.
		assertEquals("fr", webServicesUtils.getLanguage(null, request("fr-CA,en;q=0.8"), true));
		// The unknown xx is skipped, and zh becomes zh-cn only when the third argument is true.
		assertEquals("zh-cn", webServicesUtils.getLanguage(null, request("xx, zh"), true));
		assertEquals("zh", webServicesUtils.getLanguage(null, request("xx, zh"), false));
		// Separate header values are tried in order: de is passed over and it is taken.
		assertEquals("it", webServicesUtils.getLanguage(null, request("de", "it"), true));
		// With no usable header, the context's locale decides.
		assertEquals("ja", webServicesUtils.getLanguage(context(Locale.JAPANESE), request("xx"), true));
		assertEquals("en", webServicesUtils.getLanguage(null, request(""), true));
		// A Chinese context locale gives zh-cn even when the third argument is false.
		assertEquals("zh-cn", webServicesUtils.getLanguage(context(Locale.CHINESE), null, false));
		// With neither context nor request, the answer falls back to en.
		assertEquals("en", webServicesUtils.getLanguage(null, null, true));
	}
}
