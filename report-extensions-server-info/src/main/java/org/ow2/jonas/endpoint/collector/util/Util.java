/*
 * Wraps two JMX calls, parsing an object name and reading one MBean attribute, so that a
 * JMException is logged as an error and becomes a null result rather than being thrown. Callers
 * must check for null.
 */
package org.ow2.jonas.endpoint.collector.util;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * JMX look-ups; a JMX error is logged and gives null.
 */
public final class Util {
  private static final Log logger = LogFactory.getLog(Util.class);

  private Util() {
  }

  public static ObjectName getObjectName(String name) {
    try {
      return new ObjectName(name);
    } catch (JMException e) {
      logger.error("Invalid object name " + name + ": " + e);
      return null;
    }
  }

  public static Object getMBeanAttributeValue(ObjectName name, String attribute, MBeanServer server) {
    try {
      // An unregistered MBean or an unknown attribute throws a JMException subclass here, so it
      // also gives null.
      return server.getAttribute(name, attribute);
    } catch (JMException e) {
      logger.error("Cannot read " + attribute + " of " + name + ": " + e);
      return null;
    }
  }
}
