/*
 * Binds the current Login to the calling thread, so code anywhere in a request can reach it
 * without passing it along. The binding lasts until unbind, so a pooled thread that is not unbound
 * carries the old login into its next request.
 */
package jes.pub.runtime;

/**
 * 当前登录信息，按线程绑定（每个请求开始时 bind，结束时 unbind）
 */
public class LoginManager {

	private static final ThreadLocal<Login> LOGIN = new ThreadLocal<Login>();

	/** 当前登录，未登录时为 null */
	public static Login getLogin() {
		return LOGIN.get();
	}

	/** 当前登录用户ID，未登录时为 null */
	public static String getUserId() {
		Login login = LOGIN.get();
		return login == null ? null : login.getUserId();
	}

	public static void bind(Login login) {
		LOGIN.set(login);
	}

	public static void unbind() {
		LOGIN.remove();
	}
}
