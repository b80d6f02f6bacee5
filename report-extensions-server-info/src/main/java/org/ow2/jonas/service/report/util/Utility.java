/*
 * Converts a java.util.Date into the XMLGregorianCalendar used by the report's XML types, going
 * through a GregorianCalendar in the default time zone.
 */
package org.ow2.jonas.service.report.util;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Conversions for the report's XML types.
 */
public final class Utility {
  private Utility() {
  }

  public static XMLGregorianCalendar date2XMLGregorianCalendar(Date date) {
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
    } catch (DatatypeConfigurationException e) {
      // A missing DatatypeFactory implementation is rethrown unchecked, so it is never returned as
      // null.
      throw new IllegalStateException(e);
    }
  }
}
