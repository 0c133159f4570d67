/*
 * Plain stand-in for the platform's matrix.db.Context, which can't be had: it keeps what it is
 * given and connects to nothing.
 */
package matrix.db;

import java.util.Locale;

import matrix.util.MatrixException;

public class Context {

	private final String url;
	private String user;
	private String role;
	private String password;
	private Locale locale = Locale.getDefault();
	private String tenant = "";

	public Context(String vURL) {
		url = vURL;
	}

	public void setUser(String vUser) {
		user = vUser;
	}

	public void setRole(String vRole) {
		role = vRole;
	}

	public void setPassword(String vPassword) {
		password = vPassword;
	}

	public void setLocale(Locale vLocale) {
		locale = vLocale;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setTenant(String vTenant) {
		tenant = vTenant;
	}

	public String getTenant() {
		return tenant;
	}

	/**
	 * The platform's connection is not rebuilt: nothing is contacted.
	 */
	public void connect() throws MatrixException {
	}
}
