/*
 * Stand-in for the ksoap2 client, which no reachable registry serves: a small replacement
 * written from the app's calls, holding only the members the app uses.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sends a SOAP 1.1 request over HTTP POST and reads the reply into envelope.bodyIn, a SoapObject
 * holding the reply element's children as properties (property 0 is the result text). A failed
 * call or a SOAP fault throws.
 */
public class HttpTransportSE {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	/** Set by the app; this replacement keeps no dumps. */
	public boolean debug;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope
				&& ((SoapSerializationEnvelope) envelope).dotNet;
		String body = xmlVersionTag + writeRequest(request, dotNet);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(60000);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();

		byte[] reply = readAll(connection.getInputStream());
		connection.disconnect();
		envelope.bodyIn = readReply(reply);
	}

	private static String writeRequest(SoapObject request, boolean dotNet) {
		StringBuilder xml = new StringBuilder();
		xml.append("<v:Envelope xmlns:v=\"").append(SOAP_NS).append("\"><v:Body>");
		if (dotNet) {
			xml.append("<").append(request.getName()).append(" xmlns=\"")
					.append(escape(request.getNamespace())).append("\">");
		} else {
			xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
					.append(escape(request.getNamespace())).append("\">");
		}
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			xml.append("<").append(name).append(">")
					.append(escape(value == null ? "" : value.toString()))
					.append("</").append(name).append(">");
		}
		xml.append(dotNet ? "</" : "</n0:").append(request.getName()).append(">");
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	private static SoapObject readReply(byte[] reply) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(reply)).getDocumentElement();
			body = (Element) root.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e, e);
		}
		Element response = firstElement(body);
		if (response == null) {
			throw new IOException("Empty SOAP body");
		}
		if ("Fault".equals(response.getLocalName())) {
			// A fault here throws a plain IOException with the fault text, whereas ksoap2 throws a
			// SoapFault, its IOException subclass carrying faultcode and faultstring.
			throw new IOException("SOAP fault: " + response.getTextContent());
		}
		SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
		for (Node child = response.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				// Each property is a plain String of the child's text, whereas ksoap2 gives a
				// SoapPrimitive for simple content, so only toString() on a property behaves
				// alike.
				result.addProperty(child.getLocalName(), child.getTextContent());
			}
		}
		return result;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
