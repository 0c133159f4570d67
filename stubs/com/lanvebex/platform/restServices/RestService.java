/*
 * Plain stand-in for the platform's RestService, which can't be had. The platform's sign-in is not
 * rebuilt: every request gets a context, whose tenant is the request's "tenant" parameter (empty
 * when absent, as on premise).
 */
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Locale;

import matrix.db.Context;
import matrix.util.MatrixException;

public class RestService {

	/**
	 * Returns a context for the request, with the request's locale.
	 */
	protected Context getAuthenticatedContext(HttpServletRequest vHSR, boolean vKeepAlive) throws MatrixException, IOException {
		return newContext(vHSR, vHSR.getLocale());
	}

	/**
	 * Returns a context for the request, with the default locale.
	 */
	protected Context authenticate(HttpServletRequest vHSR) throws MatrixException, IOException {
		return newContext(vHSR, Locale.getDefault());
	}

	private Context newContext(HttpServletRequest vHSR, Locale vLocale) throws MatrixException {
		Context lContext = new Context(vHSR.getRequestURL().toString());
		String lTenant = vHSR.getParameter("tenant");
		lContext.setTenant(lTenant == null ? "" : lTenant);
		lContext.setLocale(vLocale);
		lContext.connect();
		return lContext;
	}
}
