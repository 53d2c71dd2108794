/*
 * Reads the user that sign-in attached to the current request, keyed by BladeUser's class name.
 */
package org.talvefen.core.secure.utils;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.talvefen.core.secure.BladeUser;

/**
 * 登陆用户工具类
 */
public class AuthUtil {
	/**
	 * 登陆服务把当前用户放在请求的这个属性里
	 */
	public static final String BLADE_USER_REQUEST_ATTR = BladeUser.class.getName();

	/**
	 * 当前请求的登陆用户，请求之外或未登陆时为 null
	 */
	public static BladeUser getUser() {
		// RequestContextHolder binds attributes to the current thread, so a thread serving no
		// request gets null here.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			return null;
		}
		// If the attribute is absent, the result is null; if another type is stored under this
		// key, the cast throws ClassCastException.
		return (BladeUser) attributes.getAttribute(BLADE_USER_REQUEST_ATTR, RequestAttributes.SCOPE_REQUEST);
	}
}
