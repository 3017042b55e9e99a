/*
 * Request wrapper for scanDeviceOptionalPreview. The propOrder fixes deviceName before showPreview
 * in the marshalled request.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scanDeviceOptionalPreview", propOrder = {
        "deviceName",
        "showPreview"
})
public class ScanDeviceOptionalPreview {

    protected String deviceName;
    // A primitive, so an unset flag is sent as false rather than left out.
    protected boolean showPreview;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean value) {
        this.showPreview = value;
    }

}
