package org.ow2.jonas.jmx;

import javax.management.MBeanServer;

/**
 * The server's JMX service: its domain, its server name and its MBean server.
 */
public interface JmxService {
  String getDomainName();

  String getJonasServerName();

  MBeanServer getJmxServer();
}
