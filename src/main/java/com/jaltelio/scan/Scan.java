/*
 * Empty request wrapper for the argument-less scan operation.
 */
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scan")
public class Scan {

}
