/*
 * Stand-in for the grid security library's client base (ServiceSecurityClient), which no
 * registry serves. This container offers no grid security: the client keeps its endpoint
 * reference and hands a given credential to the stub, and does nothing more.
 */
package gov.nih.nci.cagrid.introduce.security.client;

import java.rmi.RemoteException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.axis.types.URI;
import org.globus.gsi.GlobusCredential;

public class ServiceSecurityClient {

	private EndpointReferenceType endpointReference;

	private GlobusCredential proxy;

	public ServiceSecurityClient(String url, GlobusCredential proxy) throws URI.MalformedURIException, RemoteException {
		this(new EndpointReferenceType(new Address(url)), proxy);
	}

	public ServiceSecurityClient(EndpointReferenceType epr, GlobusCredential proxy) throws URI.MalformedURIException, RemoteException {
		this.endpointReference = epr;
		this.proxy = proxy;
	}

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	protected void configureStubSecurity(Stub stub, String method) throws RemoteException {
		if (proxy != null) {
			stub._setProperty(GlobusCredential.class.getName(), proxy);
		}
	}

}
