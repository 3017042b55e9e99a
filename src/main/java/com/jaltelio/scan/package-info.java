/**
 * Puts every class in this package into the service's XML namespace, matching the QNames.
 */
@XmlSchema(namespace = "http://scan.jaltelio.com/")
package com.jaltelio.scan;

import javax.xml.bind.annotation.XmlSchema;
