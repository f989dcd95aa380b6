/*
 * Opens the PUDGEDEMO port from an endpoint reference by turning its address into a URL for the
 * inherited URL overload; a malformed address becomes a ServiceException wrapping the
 * MalformedURLException.
 */
package edu.columbia.pudge.stubs.service;

import edu.columbia.pudge.stubs.PUDGEDEMOPortType;
import edu.columbia.pudge.stubs.PUDGEDEMOServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Opens the PUDGEDEMO port at the address of an endpoint reference.
 */
public class PUDGEDEMOServiceAddressingLocator extends PUDGEDEMOServiceLocator {

	public PUDGEDEMOPortType getPUDGEDEMOPortTypePort(EndpointReferenceType reference) throws ServiceException {
		try {
			return getPUDGEDEMOPortTypePort(new URL(reference.getAddress().toString()));
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

}
