/*
 * Stand-in for the grid container's SecurityManager, which no registry serves. This container
 * offers no grid security: the caller is the user name the request carries, if any.
 */
package org.globus.wsrf.security;

import org.apache.axis.MessageContext;

public class SecurityManager {

	private static final SecurityManager MANAGER = new SecurityManager();

	public static SecurityManager getManager() {
		return MANAGER;
	}

	public String getCaller() {
		MessageContext context = MessageContext.getCurrentContext();
		String user = context == null ? null : context.getUsername();
		return user == null ? "<anonymous>" : user;
	}

}
