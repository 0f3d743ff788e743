// Small replacement for ksoap2-android's SoapSerializationEnvelope (org.ksoap2.serialization), which no
// registry serves: writes the request envelope and reads the answer.
package org.ksoap2.serialization;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP envelope: writes the request out of a SoapObject and reads the answer back.
 * Version 110 is SOAP 1.1, 120 SOAP 1.2. With dotNet set the parameters are written in the
 * method's namespace, as .NET (asmx) services expect.
 */
public class SoapSerializationEnvelope {

    private static final int VER11 = 110;
    private static final int VER12 = 120;

    private static final String ENV_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV_12 = "http://www.w3.org/2003/05/soap-envelope";

    public boolean dotNet;

    private final int version;
    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.request = soapObject;
    }

    /**
     * The answer of the call: the text of the result element for a simple result, or the
     * result element's XML for a structured one. Null before a call.
     */
    public Object getResponse() {
        // In this stub the answer is a String (the result's text, or its children's XML), unlike
        // ksoap2, whose getResponse gives a SoapPrimitive or SoapObject.
        return response;
    }

    /** Content type of the request body. */
    public String getContentType() {
        return version == VER12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }

    public boolean isSoap11() {
        return version != VER12;
    }

    /**
     * The request as XML text.
     */
    public String toXml() {
        String env = version == VER12 ? ENV_12 : ENV_11;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"").append(env).append("\">");
        sb.append("<soap:Body>");
        if (request != null) {
            String prefix = dotNet ? "" : "n0:";
            sb.append('<').append(prefix).append(request.name);
            sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
            for (int i = 0; i < request.propertyNames.size(); i++) {
                String name = request.propertyNames.get(i);
                Object value = request.propertyValues.get(i);
                sb.append('<').append(name).append('>');
                if (value != null)
                    sb.append(escape(value.toString()));
                sb.append("</").append(name).append('>');
            }
            sb.append("</").append(prefix).append(request.name).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the answer. A SOAP Fault becomes an IOException with the fault's text.
     */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (Exception e) {
            throw new IOException("SOAP 应答无法解析: " + e.getMessage(), e);
        }
        Element body = firstChildNamed(doc.getDocumentElement(), "Body");
        if (body == null)
            throw new IOException("SOAP 应答没有 Body");
        Element method = firstElement(body);
        if (method == null) {
            response = null;
            return;
        }
        if ("Fault".equals(localName(method))) {
            Element text = firstChildNamed(method, "faultstring");
            if (text == null)
                text = firstChildNamed(method, "Reason");
            throw new IOException(text != null ? text.getTextContent() : method.getTextContent());
        }
        // Only the first child element of the method's answer is kept; any further result elements
        // are dropped, where ksoap2 keeps every property of the answer.
        Element result = firstElement(method);
        if (result == null) {
            response = null;
        } else if (firstElement(result) == null) {
            response = result.getTextContent();
        } else {
            // A structured result is the concatenated XML of the result's children, not a
            // SoapObject tree, so callers must parse it themselves.
            response = innerXml(result);
        }
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element firstElement(Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                return (Element) children.item(i);
        }
        return null;
    }

    private static Element firstChildNamed(Node parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
                return (Element) n;
        }
        return null;
    }

    private static String innerXml(Element element) {
        StringWriter out = new StringWriter();
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                t.transform(new javax.xml.transform.dom.DOMSource(children.item(i)),
                        new javax.xml.transform.stream.StreamResult(out));
            }
        } catch (Exception e) {
            return element.getTextContent();
        }
        return out.toString();
    }
}
