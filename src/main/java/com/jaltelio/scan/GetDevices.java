/*
 * Empty request wrapper for getDevices; it marshals as an element with no children.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDevices")
public class GetDevices {

}
