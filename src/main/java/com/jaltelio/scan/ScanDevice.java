/*
 * Request wrapper for scanDevice. JAX-WS fills its single deviceName field from the method
 * argument before marshalling.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scanDevice", propOrder = {
    "deviceName"
})
public class ScanDevice {

    protected String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

}
