/*
 * Tests the server-info report extension against a private MBean server that holds a J2EE server
 * MBean with known values. The tests check the report's fields, check that it validates against
 * the extension's own schema, and check the effect of unbinding the J2EE service. Two tests build
 * the extension through its constructor that takes an iPOJO InstanceManager, with a Mockito mock
 * as the manager. They check that service fields are read through onGet and that the report call
 * is announced through onEntry, onExit and onError.
 */
package org.ow2.jonas.report.extensions.server.info.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import org.apache.felix.ipojo.InstanceManager;
import org.junit.jupiter.api.Test;
import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.management.J2EEServerService;
import org.ow2.jonas.report.extensions.server.info.generated.ServerInfo;

class ServerInfoReportExtensionTest {
  static {
    // Read once, when the extension's class is first used.
    System.setProperty("jonas.root", "/opt/root");
    System.setProperty("jonas.base", "/var/base");
  }

  /**
   * Epoch milliseconds; the first test expects this value back unchanged, both as the start time's
   * dateTime and as its timestamp.
   */
  private static final long START = 1_700_000_000_000L;

  /** Getter names give the attribute names the report reads. */
  public interface J2EEServerAttributes {
    /**
     * StandardMBean takes the attribute name from the text after get, so getstate gives state and
     * getserverVersion gives serverVersion, lower case kept.
     */
    String getstate();

    String getserverVersion();

    long getstartTime();

    long getuptime();
  }

  /**
   * newMBeanServer keeps no reference in the factory, and JUnit makes a new test instance for each
   * test method, so each test registers into an empty server.
   */
  private final MBeanServer server = MBeanServerFactory.newMBeanServer();

  /**
   * Domain d and server name s match the object name that registerServer uses,
   * d:j2eeType=J2EEServer,name=s.
   */
  private final JmxService jmx = new JmxService() {
    public String getDomainName() { return "d"; }
    public String getJonasServerName() { return "s"; }
    public MBeanServer getJmxServer() { return server; }
  };

  /**
   * The interface has no methods, so an empty object is enough; only whether it is bound matters.
   */
  private final J2EEServerService j2ee = new J2EEServerService() { };

  private void registerServer() throws Exception {
    J2EEServerAttributes attributes = new J2EEServerAttributes() {
      public String getstate() { return "RUNNING"; }
      public String getserverVersion() { return "5.3"; }
      public long getstartTime() { return START; }
      public long getuptime() { return 60000; }
    };
    // Registering a second MBean under this name throws InstanceAlreadyExistsException, so each
    // test calls this at most once.
    server.registerMBean(new StandardMBean(attributes, J2EEServerAttributes.class),
        new ObjectName("d:j2eeType=J2EEServer,name=s"));
  }

  private static String marshal(ServerInfoReportExtension extension, Object report) throws Exception {
    Marshaller marshaller = JAXBContext.newInstance(extension.getRootClass()).createMarshaller();
    // With the extension's schema set, marshal throws if the report breaks the schema, so calling
    // it checks validity; the XML text is not inspected.
    marshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(extension.getXsd()));
    StringWriter xml = new StringWriter();
    marshaller.marshal(report, xml);
    return xml.toString();
  }

  @Test
  void reportCarriesServerMBeanAndPropertiesAndValidates() throws Exception {
    registerServer();
    ServerInfoReportExtension extension = new ServerInfoReportExtension();
    extension.bindJmxService(jmx);
    extension.bindJ2EEService(j2ee);

    ServerInfo info = (ServerInfo) extension.generateReport();
    assertEquals("RUNNING", info.getState());
    assertEquals("5.3", info.getVersion());
    assertEquals(START, info.getStartTime().getDateTime().toGregorianCalendar().getTimeInMillis());
    assertEquals(START, info.getStartTime().getTimestamp().longValue());
    // The 60000 ms uptime is expected back as a calendar 60000 ms past the epoch.
    assertEquals(60000, info.getUpTime().getDateTime().toGregorianCalendar().getTimeInMillis());
    assertEquals(60000, info.getUpTime().getTimestamp().longValue());
    // These values come from the class's static initializer, which runs before any test, so they
    // are set before the extension class is first loaded.
    assertEquals("/opt/root", info.getJonasRoot());
    assertEquals("/var/base", info.getJonasBase());
    marshal(extension, info);
  }

  @Test
  void reportIsEmptyOnceJ2EEServiceIsUnbound() throws Exception {
    registerServer();
    ServerInfoReportExtension extension = new ServerInfoReportExtension();
    extension.bindJmxService(jmx);
    extension.bindJ2EEService(j2ee);
    // The MBean stays registered and only the J2EE service is unbound. The test still expects
    // state, start time and even jonas.base to be missing, and the report must still validate.
    extension.unbindJ2EEService(j2ee);

    ServerInfo info = (ServerInfo) extension.generateReport();
    assertNull(info.getState());
    assertNull(info.getStartTime());
    assertNull(info.getJonasBase());
    marshal(extension, info);
  }

  private static ServerInfoReportExtension intercepted(InstanceManager manager) throws Exception {
    // Stubbed before construction, because the manipulated constructor reads these sets to decide
    // which fields and methods go through the manager.
    when(manager.getRegistredFields()).thenReturn(Set.of("j2EEServerService", "jmxService"));
    when(manager.getRegistredMethods()).thenReturn(Set.of("generateReport"));
    Constructor<ServerInfoReportExtension> constructor =
        ServerInfoReportExtension.class.getDeclaredConstructor(InstanceManager.class);
    // setAccessible lets the test call this constructor even though it is not public.
    constructor.setAccessible(true);
    return constructor.newInstance(manager);
  }

  @Test
  void managerSuppliesServicesAndHearsOfTheCall() throws Exception {
    registerServer();
    InstanceManager manager = mock(InstanceManager.class);
    ServerInfoReportExtension extension = intercepted(manager);
    // onGet runs on each read of a registered field, so stubbing after construction is enough; its
    // first argument is the component.
    when(manager.onGet(any(), eq("j2EEServerService"))).thenReturn(j2ee);
    when(manager.onGet(any(), eq("jmxService"))).thenReturn(jmx);

    ServerInfo info = (ServerInfo) extension.generateReport();
    assertEquals("RUNNING", info.getState());
    // The argument array passed to onEntry is not checked, but onExit must receive the very report
    // object that was returned.
    verify(manager).onEntry(eq(extension), eq("generateReport"), any());
    verify(manager).onExit(extension, "generateReport", info);
  }

  @Test
  void missingServerMBeanIsReportedToManagerAsError() throws Exception {
    InstanceManager manager = mock(InstanceManager.class);
    ServerInfoReportExtension extension = intercepted(manager);
    when(manager.onGet(any(), eq("j2EEServerService"))).thenReturn(j2ee);
    when(manager.onGet(any(), eq("jmxService"))).thenReturn(jmx);

    // No MBean is registered here. The test expects generateReport to throw NumberFormatException,
    // and expects the manager to get that same exception through onError.
    NumberFormatException error = assertThrows(NumberFormatException.class, extension::generateReport);
    verify(manager).onError(extension, "generateReport", error);
  }
}
