/*
 * Request wrapper for scanMultiPagesDevice. The propOrder fixes deviceName before maxPages in the
 * marshalled request.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scanMultiPagesDevice", propOrder = {
        "deviceName",
        "maxPages"
})
public class ScanMultiPagesDevice {

    protected String deviceName;
    // Primitive int, so it defaults to 0 and is always written to the request.
    protected int maxPages;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public void setMaxPages(int value) {
        this.maxPages = value;
    }

}
