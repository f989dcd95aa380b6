/*
 * Adapts the generated stub request and response types to PUDGEDEMOImpl. Every operation works the
 * same way: it calls its authorization hook, takes the fields out of the request, calls the
 * matching impl method and wraps the result in a new response object. If the hook throws a
 * RemoteException, the call ends before the impl runs.
 */
package edu.columbia.pudge.service.globus;

import edu.columbia.pudge.service.PUDGEDEMOImpl;

import java.rmi.RemoteException;

public class PUDGEDEMOProviderImpl{
	
	/**
	 * Created once, in the constructor, and shared by all operations on this provider, so runJob
	 * calls on one provider reset and poll the same job folder name.
	 */
	PUDGEDEMOImpl impl;
	
    public PUDGEDEMOProviderImpl() throws RemoteException {
		impl = new PUDGEDEMOImpl();
    }
    
	/** 
     * Check if the job has been finished
     */
    public edu.columbia.pudge.stubs.IsJobDoneResponse isJobDone(edu.columbia.pudge.stubs.IsJobDoneRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeIsJobDone();
        edu.columbia.pudge.stubs.IsJobDoneResponse boxedResult = new edu.columbia.pudge.stubs.IsJobDoneResponse();
        // Reports done whenever no lock file exists under the work folder for that name, so an
        // unknown job name also comes back as done.
        boxedResult.setResponse(impl.isJobDone(params.getJobName()));
        return boxedResult;
    }

    /** 
     * label - file name
     * content - file content
     * return the job name
     */
    public edu.columbia.pudge.stubs.SubmitQueryResponse submitQuery(edu.columbia.pudge.stubs.SubmitQueryRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeSubmitQuery();
        edu.columbia.pudge.stubs.SubmitQueryResponse boxedResult = new edu.columbia.pudge.stubs.SubmitQueryResponse();
        // Blocks until the job script ends. It returns the last dot-separated part of the newest
        // marker file, so label "seq1" with marker "seq1.P12345" gives "P12345".
        boxedResult.setResponse(impl.submitQuery(params.getLabel(),params.getContent()));
        return boxedResult;
    }

    /** 
     * jobID - current is file name
     * jobType - input file name for the job
     */
    public edu.columbia.pudge.stubs.RunJobResponse runJob(edu.columbia.pudge.stubs.RunJobRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeRunJob();
        edu.columbia.pudge.stubs.RunJobResponse boxedResult = new edu.columbia.pudge.stubs.RunJobResponse();
        // Polls once a second until a stream reader records a folder name or the job thread ends;
        // "running" comes back only if that wait is interrupted.
        boxedResult.setResponse(impl.runJob(params.getJobID(),params.getJobType()));
        return boxedResult;
    }

    /** 
     * jobID - current is file name
     * return output
     */
    public edu.columbia.pudge.stubs.GetOutputResponse getOutput(edu.columbia.pudge.stubs.GetOutputRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeGetOutput();
        edu.columbia.pudge.stubs.GetOutputResponse boxedResult = new edu.columbia.pudge.stubs.GetOutputResponse();
        // The result can be the first model file with its lines joined by "|", null for an empty
        // models folder, a web link if the read fails, or "getOutput" while the lock file remains.
        boxedResult.setResponse(impl.getOutput(params.getJobID()));
        return boxedResult;
    }

    /** 
     * string is useless
     * return error message
     */
    public edu.columbia.pudge.stubs.GetErrorMessageResponse getErrorMessage(edu.columbia.pudge.stubs.GetErrorMessageRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeGetErrorMessage();
        edu.columbia.pudge.stubs.GetErrorMessageResponse boxedResult = new edu.columbia.pudge.stubs.GetErrorMessageResponse();
        boxedResult.setResponse(impl.getErrorMessage(params.getString()));
        return boxedResult;
    }

    /** 
     * job status
     * not complete
     */
    public edu.columbia.pudge.stubs.GetJobStatusResponse getJobStatus(edu.columbia.pudge.stubs.GetJobStatusRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeGetJobStatus();
        edu.columbia.pudge.stubs.GetJobStatusResponse boxedResult = new edu.columbia.pudge.stubs.GetJobStatusResponse();
        boxedResult.setResponse(impl.getJobStatus(params.getJobID()));
        return boxedResult;
    }
    
    public edu.columbia.pudge.stubs.UploadSequenceResponse uploadSequence(edu.columbia.pudge.stubs.UploadSequenceRequest params) throws RemoteException {
        PUDGEDEMOAuthorization.authorizeUploadSequence();
        edu.columbia.pudge.stubs.UploadSequenceResponse boxedResult = new edu.columbia.pudge.stubs.UploadSequenceResponse();
        // Follows the same path as submitQuery, because that impl method just forwards to
        // uploadSequence.
        boxedResult.setResponse(impl.uploadSequence(params.getLabel(),params.getContent()));
        return boxedResult;
    }


}
