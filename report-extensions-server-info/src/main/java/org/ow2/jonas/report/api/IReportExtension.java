package org.ow2.jonas.report.api;

import javax.xml.transform.Source;

/**
 * A part of the server's report: the report object, the schema it follows and its JAXB root class.
 */
public interface IReportExtension {
  Object generateReport();

  Source getXsd();

  Class getRootClass();
}
