package org.talvefen.stub.secure;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;
import org.talvefen.core.secure.BladeUser;
import org.talvefen.core.secure.utils.AuthUtil;

/**
 * Stand-in for the sign-in service, which is outside this project: it trusts the request headers
 * user-id, user-dept-id, user-dept-ids, user-role and user-data-scope, and attaches the BladeUser
 * they describe to the request, where AuthUtil reads it. Without user-id the request stays
 * anonymous. It checks no password or token; never use it in a real app.
 */
public class HeaderSignInFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
		throws ServletException, IOException {
		String userId = request.getHeader("user-id");
		if (userId != null) {
			BladeUser user = new BladeUser();
			user.setUserId(Long.valueOf(userId));
			user.setDeptId(request.getHeader("user-dept-id"));
			user.setDeptIds(request.getHeader("user-dept-ids"));
			user.setRoleName(request.getHeader("user-role"));
			user.setDataScopeType(request.getHeader("user-data-scope"));
			request.setAttribute(AuthUtil.BLADE_USER_REQUEST_ATTR, user);
		}
		chain.doFilter(request, response);
	}
}
