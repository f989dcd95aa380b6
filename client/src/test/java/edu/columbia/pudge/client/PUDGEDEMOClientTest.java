/*
 * Starts a SimpleAxisServer on a free port once for the whole class, points one shared
 * PUDGEDEMOClient at it, and stops the server after the last test. Job tests submit or upload a
 * sequence, poll isJobDone through waitForJob, then compare getOutput with a label followed by one
 * "number letter code" entry per residue, each ended by '|'. The other tests check label refusal,
 * fixed status texts, the container's security metadata, the file written by main and a client
 * built from an endpoint reference. Several checks read the service's job folders under WRK
 * directly, so they depend on that directory existing and being shared with the service.
 */
package edu.columbia.pudge.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the service in SimpleAxisServer with the project's server-config.wsdd and drives it
 * through PUDGEDEMOClient. Jobs go to the pipeline stand-in installed under /razor.
 */
public class PUDGEDEMOClientTest {

	/**
	 * The folder the service makes job folders in; tests count or create entries here to see what
	 * the service did on disk.
	 */
	private static final File WRK = new File("/razor/0/common/pudge/wrk");

	private static final String METADATA_NS = "gme://caGrid.caBIG/1.0/gov.nih.nci.cagrid.metadata.security";

	private static SimpleAxisServer server;

	private static String url;

	private static PUDGEDEMOClient client;

	@BeforeClass
	public static void startService() throws Exception {
		server = new SimpleAxisServer();
		// Port 0 lets the system pick any free port, so the URL below must read the actual port
		// back from the socket.
		server.setServerSocket(new ServerSocket(0));
		// The argument makes the listener a daemon thread, so it cannot keep the test JVM alive if
		// stopService is never reached.
		server.start(true);
		url = "http://localhost:" + server.getServerSocket().getLocalPort() + "/wsrf/services/cagrid/PUDGEDEMO";
		client = new PUDGEDEMOClient(url);
	}

	@AfterClass
	public static void stopService() {
		server.stop();
	}

	/**
	 * Polls every half second for at most 60 tries, about 30 seconds, and returns quietly on
	 * timeout, so a job that never finishes shows up as a failed assertion in the caller.
	 */
	private static void waitForJob(String jobID) throws Exception {
		for (int i = 0; i < 60 && !client.isJobDone(jobID); i++) {
			Thread.sleep(500);
		}
	}

	@Test
	public void submittedQueryIsModelledWhenItsLockGoes() throws Exception {
		// Counting before submitting keeps the check independent of folders left by earlier tests
		// or runs.
		int folders = WRK.list().length;
		String first = client.submitQuery("query", "MKV");
		String jobID = client.submitQuery("query", "MKV");
		assertEquals("one job folder a submission", folders + 2, WRK.list().length);
		// IDs are P plus five digits; since all have the same length, the string comparison below
		// orders them by number, so the second submission must get the larger one.
		assertTrue(jobID, jobID.matches("P\\d{5}"));
		assertTrue("the newer job of a label", jobID.compareTo(first) > 0);
		// Checked straight after submission, so the job must not finish synchronously inside
		// submitQuery.
		assertFalse(client.isJobDone(jobID));
		waitForJob(jobID);
		assertTrue(client.isJobDone(jobID));
		assertEquals("query|1 M MET|2 K LYS|3 V VAL|", client.getOutput(jobID));
	}

	@Test
	public void finishedJobWithoutModelHasNoOutput() throws Exception {
		// An empty models folder makes a job folder with no model, for which getOutput must answer
		// null.
		new File(WRK, "Nomodel/models").mkdirs();
		assertEquals(null, client.getOutput("Nomodel"));
	}

	@Test
	public void uploadSequenceRefusesLabelsOutsideItsFolder() throws Exception {
		// Both an empty label and one stepping to the parent directory must fail with the
		// service's label message, and nothing named escaped may appear afterwards.
		for (String label : new String[] { "", "../escaped" }) {
			try {
				client.uploadSequence(label, "MKV");
				fail("label accepted: " + label);
			} catch (RemoteException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Invalid sequence label"));
			}
		}
		assertFalse(new File("escaped").exists());
	}

	@Test
	public void runJobAnswersTheJobFolderOfAnUploadedSequence() throws Exception {
		String jobID = client.uploadSequence("upload", "GG");
		assertTrue(jobID, jobID.matches("P\\d{5}"));
		// runJob answers a new job ID, and that ID, not the upload's, is the one polled and read.
		String folder = client.runJob(jobID, "fastaFile/upload");
		assertTrue(folder, folder.matches("P\\d{5}"));
		waitForJob(folder);
		assertEquals("upload|1 G GLY|2 G GLY|", client.getOutput(folder));
	}

	@Test
	public void statusAndErrorMessageAnswerTheServiceText() throws Exception {
		// Exact text comparisons, so any change to the service's wording fails these.
		assertEquals("50% fininshed", client.getJobStatus("P00001"));
		assertEquals("getErrorMessage", client.getErrorMessage("any"));
	}

	@Test
	public void containerAnswersItsSecurityMetadata() throws Exception {
		assertEquals("None", client.getServiceSecurityMetadata().getDefaultCommunicationMechanism());
		// The same metadata read as a raw resource property: one element with the metadata QName
		// whose text is the mechanism None.
		MessageElement[] property = client.getResourceProperty(new QName(METADATA_NS, "ServiceSecurityMetadata")).get_any();
		assertEquals(new QName(METADATA_NS, "ServiceSecurityMetadata"), property[0].getQName());
		assertEquals("None", property[0].getAsDOM().getTextContent());
		try {
			// Any other property name must fault with the name in the message.
			client.getResourceProperty(new QName(METADATA_NS, "Unknown"));
			fail("unknown resource property answered");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown"));
		}
	}

	@Test
	public void mainSavesTheResultOfItsQueryToFile() throws Exception {
		// Makes a relative directory named C: so that main's path C:/pudgeTest.txt can be written
		// where no drive letter exists.
		new File("C:").mkdirs();
		PUDGEDEMOClient.main(new String[] { "-url", url });
		List<String> lines = Files.readAllLines(new File("C:/pudgeTest.txt").toPath());
		assertEquals(Arrays.asList("#Result from PUDGE", "test", "1 T THR", "2 E GLU"), lines.subList(0, 4));
		// Two heading lines plus 130 further lines written by main.
		assertEquals(2 + 130, lines.size());
	}

	@Test
	public void clientFromEndpointReferenceReachesTheService() throws Exception {
		// Goes through the endpoint-reference constructor rather than the URL string one.
		PUDGEDEMOClient byReference = new PUDGEDEMOClient(new EndpointReferenceType(new Address(url)));
		assertEquals("getErrorMessage", byReference.getErrorMessage("any"));
	}

}
