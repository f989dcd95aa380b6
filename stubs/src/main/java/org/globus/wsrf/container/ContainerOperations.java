/*
 * Stand-in for the grid container's own operations, getServiceSecurityMetadata and
 * getResourceProperty, which this container (plain Axis) lacks. It offers no grid security,
 * and the one resource property it holds is that ServiceSecurityMetadata document.
 * Deployed as java:MSG services in server-config.wsdd.
 */
package org.globus.wsrf.container;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContainerOperations {

	private static final String SECURITY_NS = "http://security.introduce.cagrid.nci.nih.gov/ServiceSecurity";

	private static final String METADATA_NS = "gme://caGrid.caBIG/1.0/gov.nih.nci.cagrid.metadata.security";

	private static final String PROPERTIES_NS = "http://docs.oasis-open.org/wsrf/2004/06/wsrf-WS-ResourceProperties-1.2-draft-01.xsd";

	public Element[] getServiceSecurityMetadata(Element[] body) throws ParserConfigurationException {
		return answer(SECURITY_NS, "GetServiceSecurityMetadataResponse");
	}

	/**
	 * Knows only the ServiceSecurityMetadata property and faults on any other name, whereas a WSRF
	 * container answers every property the resource declares.
	 */
	public Element[] getResourceProperty(Element[] body) throws ParserConfigurationException, AxisFault {
		String name = body[0].getTextContent().trim();
		int colon = name.indexOf(':');
		String namespace = body[0].lookupNamespaceURI(colon < 0 ? null : name.substring(0, colon));
		if (!METADATA_NS.equals(namespace) || !name.substring(colon + 1).equals("ServiceSecurityMetadata")) {
			throw new AxisFault("Unknown resource property: {" + namespace + "}" + name.substring(colon + 1));
		}
		return answer(PROPERTIES_NS, "GetResourcePropertyResponse");
	}

	private static Element[] answer(String namespace, String name) throws ParserConfigurationException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElementNS(namespace, "r:" + name);
		Element metadata = document.createElementNS(METADATA_NS, "m:ServiceSecurityMetadata");
		Element mechanism = document.createElementNS(null, "defaultCommunicationMechanism");
		mechanism.setTextContent("None");
		metadata.appendChild(mechanism);
		response.appendChild(metadata);
		return new Element[] { response };
	}

}
