package org.ow2.jonas.management;

/**
 * The server's J2EE server service; while it is bound, the server's MBean can be read.
 */
public interface J2EEServerService {
}
