/*
 * Declares the calls a PUDGEDEMO client makes: submitting or uploading a sequence answers a job
 * ID, runJob answers the job to poll, isJobDone is polled until true and getOutput then fetches
 * the result. The last two expose the container's security metadata and resource properties; every
 * call may fail with RemoteException.
 */
package edu.columbia.pudge.common;

import gov.nih.nci.cagrid.metadata.security.ServiceSecurityMetadata;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.oasis.wsrf.properties.GetResourcePropertyResponse;

/**
 * The operations of the PUDGEDEMO service, as its client offers them.
 */
public interface PUDGEDEMOI {

	public boolean isJobDone(String jobName) throws RemoteException;

	public String submitQuery(String label, String content) throws RemoteException;

	public String runJob(String JobID, String Type) throws RemoteException;

	public String getOutput(String JobID) throws RemoteException;

	public String getErrorMessage(String string) throws RemoteException;

	public String getJobStatus(String JobID) throws RemoteException;

	public String uploadSequence(String label, String content) throws RemoteException;

	public ServiceSecurityMetadata getServiceSecurityMetadata() throws RemoteException;

	public GetResourcePropertyResponse getResourceProperty(QName resourcePropertyQName) throws RemoteException;

}
