/*
 * Client side of a grid job service: it lets a caller submit or upload a labelled sequence, run
 * and poll jobs, and read back output, error and status strings. Each operation builds a generated
 * request object, applies that operation's security settings to the shared stub, calls the stub,
 * and unwraps the response's single value. Every constructor must finish the superclass setup
 * before `initialize` runs, because the stub is located from the endpoint reference the superclass
 * holds. Most operations take a lock on one mutex, so calls from several threads go through the
 * stub one at a time. `saveResultToFile` builds on these calls: it polls `isJobDone`, then fetches
 * the output with `getOutput` and writes it to disk.
 */
package edu.columbia.pudge.client;

import edu.columbia.pudge.common.PUDGEDEMOI;
import edu.columbia.pudge.stubs.GetErrorMessageRequest;
import edu.columbia.pudge.stubs.GetErrorMessageResponse;
import edu.columbia.pudge.stubs.GetJobStatusRequest;
import edu.columbia.pudge.stubs.GetJobStatusResponse;
import edu.columbia.pudge.stubs.GetOutputRequest;
import edu.columbia.pudge.stubs.GetOutputResponse;
import edu.columbia.pudge.stubs.IsJobDoneRequest;
import edu.columbia.pudge.stubs.IsJobDoneResponse;
import edu.columbia.pudge.stubs.PUDGEDEMOPortType;
import edu.columbia.pudge.stubs.RunJobRequest;
import edu.columbia.pudge.stubs.RunJobResponse;
import edu.columbia.pudge.stubs.SubmitQueryRequest;
import edu.columbia.pudge.stubs.SubmitQueryResponse;
import edu.columbia.pudge.stubs.UploadSequenceRequest;
import edu.columbia.pudge.stubs.UploadSequenceResponse;
import edu.columbia.pudge.stubs.service.PUDGEDEMOServiceAddressingLocator;

import gov.nih.nci.cagrid.introduce.security.client.ServiceSecurityClient;
import gov.nih.nci.cagrid.introduce.security.stubs.GetServiceSecurityMetadataRequest;
import gov.nih.nci.cagrid.introduce.security.stubs.GetServiceSecurityMetadataResponse;
import gov.nih.nci.cagrid.metadata.security.ServiceSecurityMetadata;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Stub;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.axis.types.URI;
import org.apache.axis.utils.ClassUtils;
import org.globus.gsi.GlobusCredential;
import org.oasis.wsrf.properties.GetResourcePropertyResponse;

/**
 * The superclass supplies the endpoint reference and `configureStubSecurity`, which the operations
 * below use on the stub.
 */
public class PUDGEDEMOClient extends ServiceSecurityClient implements PUDGEDEMOI {	
	
	/**
	 * Created once in `initialize` and reused for every remote call.
	 */
	protected PUDGEDEMOPortType portType;
	
	/**
	 * Held while the stub's security is configured for one operation and that operation runs, so
	 * another thread cannot swap the settings between the two steps.
	 */
	private Object portTypeMutex;
	/**
	 * A null proxy is passed on, so no explicit credential is supplied.
	 */
	public PUDGEDEMOClient(String url) throws URI.MalformedURIException, RemoteException {
		this(url,null);
	}
	public PUDGEDEMOClient(String url, GlobusCredential proxy) throws URI.MalformedURIException, RemoteException {
		// Must come first: `createPortType` reads the endpoint reference this call stores.
		super(url,proxy);
		initialize();
	}
	
	
	public PUDGEDEMOClient(EndpointReferenceType epr) throws URI.MalformedURIException, RemoteException {
	   this(epr,null);
	}
	
	public PUDGEDEMOClient(EndpointReferenceType epr, GlobusCredential proxy) throws URI.MalformedURIException, RemoteException {
		super(epr,proxy);
		initialize();
	}

	
	/**
	 * The mutex is created before the stub, so the lock object is in place once the stub is.
	 */
	private void initialize() throws RemoteException {
		this.portTypeMutex = new Object();
		this.portType = createPortType();
	}
	
	
	/**
	 * Looks up `client-config.wsdd` on the classpath relative to this class and, if it is present,
	 * builds the locator's Axis engine from it. Otherwise the locator keeps its default engine.
	 */
	private PUDGEDEMOPortType createPortType() throws RemoteException {
	
		PUDGEDEMOServiceAddressingLocator locator = new PUDGEDEMOServiceAddressingLocator();
        // attempt to load our context sensitive wsdd file
        InputStream resourceAsStream = ClassUtils.getResourceAsStream(getClass(), "client-config.wsdd");
        EngineConfiguration engineConfig = null;
        if (resourceAsStream != null) {
        	// we found it, so tell axis to configure an engine to use it
        	 engineConfig = new FileProvider(resourceAsStream);        
        	 locator.setEngine(new AxisClient(engineConfig));
        }
    	PUDGEDEMOPortType port = null;
        
	    try {
	    	// get port
	    	port = locator.getPUDGEDEMOPortTypePort(getEndpointReference());
		} catch(Exception e) {
			// Any lookup failure is rethrown as a `RemoteException`, so constructors report only
			// that type.
			throw new RemoteException("Unable to locate portType:" + e.getMessage(), e);
		}	

		return port;
	}

	/**
	 * Unlike the other operations, this call takes no lock and configures no stub security.
	 */
	public GetResourcePropertyResponse getResourceProperty(QName resourcePropertyQName) throws RemoteException	{
    	return portType.getResourceProperty(resourcePropertyQName);
    }
	 public static void usage(){
		    System.out.println(PUDGEDEMOClient.class.getName() + " -url <service url>");
	 }
	public static void main(String [] args){
	    System.out.println("Running the Grid Service Client");
		try{
		 // With no arguments, a built-in service URL is used so the demo can run as is.
		 if(args.length == 0) args = new String[]{"-url","http://203.0.113.10:8080/wsrf/services/cagrid/PUDGEDEMO"};
		 // Accepts only `-url <service url>`: fewer than two arguments, or a first argument other
		 // than `-url`, prints usage and exits with status 1.
		 if(!(args.length < 2)){
		   if(args[0].equals("-url")){
			 PUDGEDEMOClient client = new PUDGEDEMOClient(args[1]);
			 // place client calls here if you want to use this main as a
			 // test....
			 String JobID = client.submitQuery("test", "TETPGPVAPAPATPWPLSSFVPSQKTYQGNYGFHLGFLQSGTAKSVMCTYSPPLNKLFCQLAKTCPVQLWVSATPPAGSRVRAMAIYKKSQHMTEVVRRCPHHERCSDGDGLAPPQHLIRVEGNLYPEYL");
			 // The returned flag is discarded; `saveResultToFile` waits for completion itself.
			 client.isJobDone(JobID);
			 client.saveResultToFile("C:/pudgeTest.txt", JobID);
		   } else {
			 usage();
			 System.exit(1);
		   }
		 } else {
		   usage();
		   System.exit(1);
		 }
		} catch (Exception e) {
		  e.printStackTrace();	
		  System.exit(1);
		}
	}


	/**
	 *  Will block for the job to complete then write the pudge output to the specified file. 
	 * @param String filename The absolute path of the file to save PUDGE output to
	 * @param String jobID
	 */
	public boolean saveResultToFile(String filename, String jobID) {
		
		// Declared outside the try block so the finally block can close it on every path.
		PrintWriter out=null;
		try {			
			// Polls every 2000 ms with no upper bound. An interrupt during the sleep lands in the
			// catch block and yields false.
			while(!isJobDone(jobID)){
				Thread.sleep(2000);
			}
			// The file is created or truncated before the output is fetched, so a null output
			// leaves a file holding only the header line.
			out= new PrintWriter(new FileOutputStream(filename));
			out.println("#Result from PUDGE");
			String output = getOutput(jobID);
			if(output==null){
				return false;
			}
			// The argument to `split` is a regex, so the pipe is escaped. For example, "a|b|c"
			// gives three lines, and trailing empty pieces are dropped.
			String outputLines[]=output.split("\\|");
			for(String l : outputLines){
				out.println(l);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing again after the explicit close in the try block has no effect on a
			// `PrintWriter`.
			if(out!=null)
				out.close();
		}

		return true;
	}
	
		
  	public boolean isJobDone(String jobName) throws RemoteException {
				
		synchronized(portTypeMutex){
			// Security is set per operation name right before each call, inside the lock.
			configureStubSecurity((Stub)portType,"isJobDone");
			IsJobDoneRequest params = new IsJobDoneRequest();
			params.setJobName(jobName);
			IsJobDoneResponse boxedResult = portType.isJobDone(params);
						
			// Unboxes the response flag. True means the job is finished.
			return (boxedResult.isResponse());
	    }
    }
		
	public String submitQuery(java.lang.String label, java.lang.String content) throws RemoteException {
		synchronized(portTypeMutex){
			// Sends the label and content in one request and returns the service's response
			// string.
			configureStubSecurity((Stub)portType,"submitQuery");
			SubmitQueryRequest params = new SubmitQueryRequest();
			params.setLabel(label);
			params.setContent(content);
			SubmitQueryResponse boxedResult = portType.submitQuery(params);
			return ( boxedResult.getResponse());
	    }
    }

	public String runJob(java.lang.String JobID, java.lang.String Type) throws RemoteException {
		synchronized(portTypeMutex){
			configureStubSecurity((Stub)portType,"runJob");
			
			RunJobRequest params = new RunJobRequest();
			params.setJobID(JobID);
			// The `Type` argument goes into the request's job-type field.
			params.setJobType(Type);
			RunJobResponse boxedResult = portType.runJob(params);						
			return ( boxedResult.getResponse());
	    }
    }

	public String getOutput(java.lang.String JobID) throws RemoteException {
		synchronized(portTypeMutex){
			configureStubSecurity((Stub)portType,"getOutput");
			GetOutputRequest params = new GetOutputRequest();
			params.setJobID(JobID);
			GetOutputResponse boxedResult = portType.getOutput(params);						
			return ( boxedResult.getResponse());
	    }
    }

	public String getErrorMessage(java.lang.String string) throws RemoteException {
		synchronized(portTypeMutex){
			configureStubSecurity((Stub)portType,"getErrorMessage");
			GetErrorMessageRequest params = new GetErrorMessageRequest();
			// The argument travels as the request's `string` field.
			params.setString(string);
			GetErrorMessageResponse boxedResult = portType.getErrorMessage(params);						
			return ( boxedResult.getResponse());
	    }
    }


	public String getJobStatus(java.lang.String JobID) throws RemoteException {
		synchronized(portTypeMutex){
			configureStubSecurity((Stub)portType,"getJobStatus");
			GetJobStatusRequest params = new GetJobStatusRequest();
			params.setJobID(JobID);
			GetJobStatusResponse boxedResult = portType.getJobStatus(params);						
			return ( boxedResult.getResponse());
	    }
    }

	
	public ServiceSecurityMetadata getServiceSecurityMetadata() throws RemoteException {
		synchronized(portTypeMutex){
			configureStubSecurity((Stub)portType,"getServiceSecurityMetadata");
			// This request carries no fields.
			GetServiceSecurityMetadataRequest params = new GetServiceSecurityMetadataRequest();
			GetServiceSecurityMetadataResponse boxedResult = portType.getServiceSecurityMetadata(params);
			return boxedResult.getServiceSecurityMetadata();
		}
	}

	@Override
	public String uploadSequence(String label, String content)
			throws RemoteException {
		synchronized(portTypeMutex){
			// Uses the same label/content request shape as `submitQuery`, but calls a separate
			// remote operation.
			configureStubSecurity((Stub)portType,"uploadSequence");
			UploadSequenceRequest params = new UploadSequenceRequest();
			params.setLabel(label);
			params.setContent(content);
			UploadSequenceResponse boxedResult = portType.uploadSequence(params);						
			return ( boxedResult.getResponse());
	    }
	}

	

}
