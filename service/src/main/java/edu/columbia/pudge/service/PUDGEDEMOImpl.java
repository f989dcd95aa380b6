package edu.columbia.pudge.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Date;

public class PUDGEDEMOImpl extends PUDGEDEMOImplBase {
	static final private String INPUTFILEPREFIX = "fastaFile";
	static final private String PREFIX = "/razor/0/common/pudge/";
	static final private String OUTPUTPREFIX = "/razor/0/common/pudge/wrk/";
	static final private String PERLPREFIX = "/razor/0/common/pudge/wrk/";
	static final private String WEBPREFIX = "http://modeling-server.example/cgi/bin/wrk/";
	
	private volatile String currentJobFolderName;
	
	public PUDGEDEMOImpl() throws RemoteException {
		super();
	}
	/**
	 * sequence submission - generate the fasta file and submit the job
	 * 
	 * @param label: fasta file label
	 * @param content: fasta file content
	 * 
	 * @return jobName: user submitted job name
	 */
	public String uploadSequence(String label, String content)
			throws RemoteException {
		if (!new File(INPUTFILEPREFIX).exists())
			new File(INPUTFILEPREFIX).mkdir();

		File fastaFile = new File(INPUTFILEPREFIX, label);
		try {
			String basePath = new File(INPUTFILEPREFIX).getCanonicalPath() + File.separator;
			if (!fastaFile.getCanonicalPath().startsWith(basePath)) {
				throw new RemoteException("Invalid sequence label: " + label);
			}
		} catch (IOException e) {
			throw new RemoteException("Invalid sequence label: " + label, e);
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileOutputStream(fastaFile));
			out.println(">" + label);
			out.println(content);
			out.flush();
			out.close();

			out = new PrintWriter(new FileOutputStream("input_txt"));
			out.println(">" + label);
			out.println(content);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			throw new RemoteException("Cannot write the sequence file: " + label, e);
		}

		// start JOB//
		JobThread jobThread = new JobThread(null, INPUTFILEPREFIX + "/" + label);
		jobThread.start();
		// parse the job name folder return
		String latestFilename = "";
		try {
			// the job folder file is made once the script has printed its name and ended
			jobThread.join();
			File outputDir = new File(INPUTFILEPREFIX);
			if (outputDir.exists() && outputDir.isDirectory()) {
				String[] children = outputDir.list();
				// Either dir does not exist or is not a directory
				if (children == null) {
					return null;
				} else {
					for (String filename : children) {
						// Get filename of file or directory; job numbers grow, so the greatest is the latest
						if (filename.startsWith(label + ".P") && filename.compareTo(latestFilename) > 0)
							latestFilename = filename;
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//break the file name
		String[] parts = latestFilename.split("\\.");
		System.out.println(parts.length);
		if(parts.length > 1)
			return parts[parts.length-1];
		return latestFilename;
	}

	/**
	 * check whether the job has been finished
	 * 
	 * @param jobName
	 * 
	 * @return true-yes or no
	 */
	public boolean isJobDone(String jobName) throws RemoteException {
		String lockfilePath = OUTPUTPREFIX + jobName + "/" + "lock";
		return !new File(lockfilePath).exists();
	}

	/**
	 * submit the query
	 * 
	 * @param label: sequence file label
	 * @param content: sequence content
	 * 
	 * @return fileName: generated sequence file name
	 */
	public String submitQuery(String label, String content)
			throws RemoteException {
		return this.uploadSequence(label, content);
	}

	/**
	 * run the job and wait until its folder name is known
	 * 
	 * @param jobID: generated file name
	 * @param jobType: used as the input file name of the job thread
	 * 
	 * @return jobName: the job folder name, null if the script printed none, or "running" if interrupted
	 */
	public String runJob(String jobID, String jobType) throws RemoteException {
		currentJobFolderName = null;
		JobThread jobThread = new JobThread(jobID, jobType);
		jobThread.start();
		try {
			Thread.sleep(1000);
			while (currentJobFolderName == null && jobThread.isAlive()) {
				Thread.sleep(1000);
			}
			return currentJobFolderName;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return "running";
	}

	/**
	 * return the result
	 * 
	 * @param jobID
	 * 
	 * @return current is direct output
	 */
	public String getOutput(String jobID) throws RemoteException {
		String output = "getOutput";
		System.out.println("IN GETOUTPUT" + this.isJobDone(jobID));
		if (this.isJobDone(jobID)) {
			String outputFolder = OUTPUTPREFIX + jobID + "/" + "models";
			System.out.println("In getOutput = " + outputFolder);
			File outputDir = new File(outputFolder);
			if (!outputDir.toPath().normalize().startsWith(new File(OUTPUTPREFIX).toPath())) {
				throw new RemoteException("Invalid job ID: " + jobID);
			}
			if (outputDir.exists() && outputDir.isDirectory()) {
				String[] children = outputDir.list();
				System.out.println("children size" + children.length);
				// Either dir does not exist or is not a directory, or it holds no model
				if (children == null || children.length == 0) {
					return null;
				} else {
					try {
						BufferedReader in = new BufferedReader(new FileReader(new File(outputFolder, children[0])));
						String line;
						output = "";
						while((line = in.readLine())!=null){
							output +=line + "|";
						}
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
						// return a link to the web
						output = WEBPREFIX + jobID + "/" + new File(children[0]).getName();
					}
				}
			}
		}

		return output;
	}

	/**
	 * error message
	 * 
	 * @param string not used
	 * 
	 * @return String containing error message
	 */
	public String getErrorMessage(String string) throws RemoteException {
		return "getErrorMessage";
	}

	/**
	 * job status
	 * 
	 * @param jobID
	 * 
	 * @return String job status
	 */
	public String getJobStatus(String jobID) throws RemoteException {
		return "50% fininshed";
	}

	/**
	 * reads a process stream, echoes its lines and records the job folder name
	 * 
	 */
	class StreamGobbler extends Thread {
		InputStream is;
		String type;
		OutputStream os;
		String inputname;

		StreamGobbler(InputStream is, String type) {
			this(is, type, null);
		}

		StreamGobbler(InputStream is, String type, OutputStream redirect) {
			this.is = is;
			this.type = type;
			this.os = redirect;
			inputname="";
		}

		StreamGobbler(InputStream is, String type, OutputStream redirect,
				String inputFilename) {
			this.is = is;
			this.type = type;
			this.os = redirect;
			this.inputname = inputFilename;
		}

		@Override
		public void run() {
			try {
				PrintWriter pw = null;
				if (os != null)
					pw = new PrintWriter(os);

				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (pw != null)
						pw.println(line);
					System.out.println(type + ">" + line);
					if (line.trim().indexOf("P") > -1 && line.indexOf("P") + 6 <= line.length()) {
						currentJobFolderName = line.substring(line
								.indexOf("P"), line.indexOf("P") + 6);
						File fr = new File(inputname + "."
								+ currentJobFolderName);
						fr.createNewFile();
						System.out.println("create filename>" + fr.getName());
					}

				}
				if (pw != null)
					pw.flush();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * start job (thread for terminator)
	 * 
	 */
	private class JobThread extends Thread {

		private String cmdline;
		private String inputFilename;

		public JobThread() {

		}

		public JobThread(String cmd, String inputFilename) {
			this.cmdline = cmd;
			this.inputFilename = inputFilename;
		}

		@Override
		public void run() {
			try {
				System.out.println(new Date() + " at the thread. start the job: " + this.cmdline);
				//call the terminator psub.pl
				this.cmdline = "perl /razor/0/common/pudge/scr/psub.pl 2resub.cfg";

				FileOutputStream fos = new FileOutputStream("cagridlog.txt");
				Runtime rt = Runtime.getRuntime();
				Process proc = rt.exec(cmdline);
				// any error message?
				StreamGobbler errorGobbler = new StreamGobbler(proc
						.getErrorStream(), "ERROR", fos, this.inputFilename);

				// any output?
				StreamGobbler outputGobbler = new StreamGobbler(proc
						.getInputStream(), "OUTPUT", fos, this.inputFilename);

				// kick them off
				errorGobbler.start();
				outputGobbler.start();

				// any error???
				int exitVal = proc.waitFor();
				System.out.println("ExitValue: " + exitVal);
				errorGobbler.join();
				outputGobbler.join();
				fos.flush();
				fos.close();

				if (proc.waitFor() != 0) {
					System.err.println("exit value = " + proc.exitValue());
				}

				File f = new File(this.inputFilename + ".over");
				f.createNewFile();
				System.out.println(new Date() + "TT create the file " + f);
			} catch (Exception e) {
				System.err.println(e);
			}
		}// run
	}// JobThread
}
