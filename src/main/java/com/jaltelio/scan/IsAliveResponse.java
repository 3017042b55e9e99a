/*
 * JAXB carrier for the string result of isAlive; binding goes straight to the field, and the
 * getter and setter pass the value through unchanged.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for isAlive; the string binds to one "return" element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isAliveResponse", propOrder = {
    "_return"
})
public class IsAliveResponse {

    // The underscore is there because return is a Java keyword; the annotation restores the
    // element name.
    @XmlElement(name = "return")
    protected String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }

}
