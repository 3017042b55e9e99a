/*
 * Response wrapper for getDevices, holding the device names that JAX-WS unwraps from the repeated
 * return element.
 */
package com.jaltelio.scan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDevicesResponse", propOrder = {
    "_return"
})
public class GetDevicesResponse {

    @XmlElement(name = "return")
    protected List<String> _return;

    public List<String> getReturn() {
        // Creates the list on first use, so callers never see null. Callers read or fill the
        // returned list directly, since there is no setter.
        if (_return == null) {
            _return = new ArrayList<String>();
        }
        return _return;
    }

}
