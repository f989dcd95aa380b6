/*
 * Reads the caller identity from the Globus WSRF security manager and provides one static
 * authorization hook per service operation; the provider calls each hook before it delegates to
 * the implementation.
 */
package edu.columbia.pudge.service.globus;

import java.rmi.RemoteException;

public class PUDGEDEMOAuthorization {
	public static String getCallerIdentity(){
		String caller = org.globus.wsrf.security.SecurityManager.getManager().getCaller();
		
		// Both a missing caller and the "<anonymous>" caller become null, so callers only have to
		// check for one "no identity" value.
		if (caller != null && !caller.equals("<anonymous>")){
			return caller;
		}
		else {
			return null;
		}
	}
	
	public static void authorizeUploadSequence()
			throws RemoteException {
	}
	
	public static void authorizeIsJobDone()
			throws RemoteException {
	}
	
	public static void authorizeSubmitQuery()
			throws RemoteException {
	}
	
	public static void authorizeRunJob()
			throws RemoteException {
	}
	
	public static void authorizeGetOutput()
			throws RemoteException {
	}
	
	public static void authorizeGetErrorMessage()
			throws RemoteException {
	}
	
	public static void authorizeGetJobStatus()
			throws RemoteException {
	}
	
	
}
