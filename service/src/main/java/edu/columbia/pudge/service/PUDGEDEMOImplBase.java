package edu.columbia.pudge.service;

import java.rmi.RemoteException;

/**
 * Base of the service's logic.
 */
public abstract class PUDGEDEMOImplBase {

	public PUDGEDEMOImplBase() throws RemoteException {
	}

}
