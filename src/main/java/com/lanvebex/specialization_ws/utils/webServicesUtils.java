/*
 * Builds JSON error responses and picks a reply language for the web services. Every returnError
 * overload fills in defaults and hands off to the six-argument form. getLanguage checks
 * Accept-Language headers against the supported-language enum, then falls back to the context
 * locale and finally to English.
 */
package com.lanvebex.specialization_ws.utils;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import matrix.db.Context;

/**
 * The webServicesUtils is a utility class that contains some commons methods used by the web services classes.
 */
public class webServicesUtils {

	/**
	 * Where an argument is missing, the code defaults to "100", the status to 500, err and
	 * exceptionType to empty strings, and the exception to none.
	 */
	public static Response returnError(String message){
		return returnError(message, 500);
	}

	public static Response returnError(String message, int status){
		return returnError("100", message, status);
	}

	public static Response returnError(String topLevelCode, String message, int status){
		return returnError(topLevelCode, message, "", "", null, status);
	}

	public static Response returnError(String message, String err, String exceptionType, Exception e){
		return returnError("100", message, err, exceptionType, e, 500);
	}

	public static Response returnError(String topLevelCode, String message, String err, String exceptionType, Exception e){
		return returnError(topLevelCode, message, err, exceptionType, e, 500);
	}
	public static Response returnError(String message, String err, String exceptionType, Exception e, int status){
		return returnError("100", message, err, exceptionType, e , status);
	}

	/**
	 * message, err and exceptionType must not be null, because the JSON builder rejects null
	 * string values; a null exception only leaves StackTrace empty.
	 */
	public static Response returnError(String topLevelCode, String message, String err, String exceptionType, Exception e, int status){
		JsonBuilderFactory vFactory = Json.createBuilderFactory(null);

		String stackTrace = "";
		if(null != e) {
			StringWriter vSw = new StringWriter();
			PrintWriter vPw = new PrintWriter(vSw);
			e.printStackTrace(vPw);
			stackTrace = vSw.toString();
		}

		JsonObjectBuilder builderResult = vFactory.createObjectBuilder();
		JsonObjectBuilder errorBuilder = vFactory.createObjectBuilder();
		errorBuilder.add("code", topLevelCode);
		errorBuilder.add("Message", message);
		errorBuilder.add("MessageException", err);
		errorBuilder.add("ExceptionType", exceptionType);
		errorBuilder.add("StackTrace", stackTrace.replace("\\n","\\\\n"));

		// The error object is stored as a serialized string, so the body reads like
		// {"error":"{\"code\":\"100\",...}"} and clients must parse the value twice.
		builderResult.add("error", errorBuilder.build().toString());

		return Response.status(status).entity(builderResult.build()).build();
	}

	/**
	 * withCountrySuffix only trims values taken from Accept-Language; a context language is
	 * returned as mapped, so "zh" gives "zh-cn" even when it is false.
	 */
	public static String getLanguage(Context context, HttpServletRequest request, boolean withCountrySuffix)
	{


		String lang = "";
		if (request!=null) {

			Enumeration<String> all = request.getHeaders("Accept-Language");

			String languages = "";
			// There may be multiple headers with this name
			while (all.hasMoreElements()) {
				languages = all.nextElement();
				String[] parts = languages.split(",");

				for (int i = 0; i < parts.length; i++) {
					// The quality weight is dropped, so "fr-CA;q=0.9" becomes "fr-CA"; that
					// matches no constant, and the two-letter retry below returns "fr".
					String locale = parts[i].split(";")[0].trim();
					language l;
					l = language.fromString(locale);
					if (l!=null) {
						lang = l.value;
						break;
					}

					// locale is non supported as is
					String subLocale = "";
					if (locale.length()>=2) {
						subLocale = locale.substring(0,2);
					}
					l = language.fromString(subLocale);
					if (l!=null) {
						lang = l.value;
						break;
					}
				}

				// This runs once per header, so a match in a later header replaces one found in an
				// earlier header.
				if (!withCountrySuffix && lang.length()>=2) {
					lang = lang.substring(0, 2);
				}


			}

			// Here the context language is used as is, without mapping it through the enum.
			if ((lang == null || lang.isEmpty()) && context!=null) {
				lang = context.getLocale().getLanguage();
			}

		} else if (context!=null) {
			lang = context.getLocale().getLanguage();

			language l;
			l = language.fromString(lang);
			if (l!=null) {
				lang = l.value;
			} else {
				// locale is non supported as is
				String subLang = "";
				if (lang.length()>=2) {
					subLang = lang.substring(0,2);
				}
				l = language.fromString(subLang);
				if (l!=null) {
					lang = l.value;
				}
			}

		}

		if (lang == null || lang.isEmpty()) {
			lang = "en";
		}

		return lang;
	}

	public enum language{
		EN("en"),
		FR("fr"),
		DE("de"),
		JA("ja"),
		IT("it"),
		ES("es"),
		ZH_CN("zh-cn");
		private String value;
		language(String lang) {
			this.value = lang;
		}
		@Override
		public String toString() {
			return this.value;
		}
		/**
		 * Returns the first constant, in declaration order, whose value starts with the lowercased
		 * input of two or more characters; "zh" and "ZH-CN" give ZH_CN, while "" or "x" give null.
		 */
		public static language fromString(String remote) {
			int length = remote.length();
			for ( language lang : language.values()) {
				if( lang.value.startsWith(remote.toLowerCase()) && length >= 2){
					return lang;
				}
			}
			return null;
		}
	}
}
