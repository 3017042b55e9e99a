/*
 * Registry that JAXB consults to build the web service's message beans and to wrap them as root
 * elements. The no-argument create methods return empty beans. The one-argument overloads wrap a
 * given bean in a JAXBElement under one of the QNames below, which lets these types, none of which
 * carries @XmlRootElement, be marshalled as top-level elements in the service namespace.
 */
package com.jaltelio.flow.webservices;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _IsAlive_QNAME = new QName("http://webservices.flow.jaltelio.com/", "isAlive");
    private final static QName _Show_QNAME = new QName("http://webservices.flow.jaltelio.com/", "show");
    private final static QName _IsAliveResponse_QNAME = new QName("http://webservices.flow.jaltelio.com/", "isAliveResponse");
    private final static QName _IOException_QNAME = new QName("http://webservices.flow.jaltelio.com/", "IOException");
    private final static QName _ShowResponse_QNAME = new QName("http://webservices.flow.jaltelio.com/", "showResponse");
  
    public ObjectFactory() {
    }


    /**
     * Returns an empty bean; JAXB fills its fields while unmarshalling.
     */
    public ShowResponse createShowResponse() {
        return new ShowResponse();
    }

  
    public IOException createIOException() {
        return new IOException();
    }


    public IsAliveResponse createIsAliveResponse() {
        return new IsAliveResponse();
    }


    public Show createShow() {
        return new Show();
    }


    public IsAlive createIsAlive() {
        return new IsAlive();
    }


    /**
     * The null scope argument declares the element as global rather than local to another type.
     */
    @XmlElementDecl(namespace = "http://webservices.flow.jaltelio.com/", name = "isAlive")
    public JAXBElement<IsAlive> createIsAlive(IsAlive value) {
        return new JAXBElement<IsAlive>(_IsAlive_QNAME, IsAlive.class, null, value);
    }


    @XmlElementDecl(namespace = "http://webservices.flow.jaltelio.com/", name = "show")
    public JAXBElement<Show> createShow(Show value) {
        return new JAXBElement<Show>(_Show_QNAME, Show.class, null, value);
    }


    @XmlElementDecl(namespace = "http://webservices.flow.jaltelio.com/", name = "isAliveResponse")
    public JAXBElement<IsAliveResponse> createIsAliveResponse(IsAliveResponse value) {
        return new JAXBElement<IsAliveResponse>(_IsAliveResponse_QNAME, IsAliveResponse.class, null, value);
    }


    /**
     * This element name is also the fault detail that IOException_Exception carries.
     */
    @XmlElementDecl(namespace = "http://webservices.flow.jaltelio.com/", name = "IOException")
    public JAXBElement<IOException> createIOException(IOException value) {
        return new JAXBElement<IOException>(_IOException_QNAME, IOException.class, null, value);
    }


    @XmlElementDecl(namespace = "http://webservices.flow.jaltelio.com/", name = "showResponse")
    public JAXBElement<ShowResponse> createShowResponse(ShowResponse value) {
        return new JAXBElement<ShowResponse>(_ShowResponse_QNAME, ShowResponse.class, null, value);
    }

}
