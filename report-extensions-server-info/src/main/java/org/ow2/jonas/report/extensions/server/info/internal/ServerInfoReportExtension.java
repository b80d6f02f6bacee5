/*
 * Builds a server information report for the report service. It reads the state, version, start
 * time and uptime attributes of the J2EEServer MBean through the bound JMX service, and it also
 * exposes the XSD that describes the report. The shared state is two service references: bind and
 * unbind callbacks set and clear them, and generateReport reads them. Each public method and each
 * service field either runs directly or goes through the iPOJO InstanceManager. Flags set once in
 * setInstanceManager decide which. The report is filled only while a J2EEServerService is bound;
 * otherwise an empty ServerInfo is returned.
 */
package org.ow2.jonas.report.extensions.server.info.internal;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.ow2.jonas.endpoint.collector.util.Util;
import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.management.J2EEServerService;
import org.ow2.jonas.report.api.IReportExtension;
import org.ow2.jonas.report.extensions.server.info.generated.DateTimeType;
import org.ow2.jonas.report.extensions.server.info.generated.ServerInfo;
import org.ow2.jonas.service.report.util.Utility;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

public class ServerInfoReportExtension implements IReportExtension, Pojo {
	/**
	 * Read once when the class loads. If the property is unset this is null, and the null is
	 * copied as-is into every report.
	 */
	private static final String JONAS_ROOT = System.getProperty("jonas.root");

	private static final String JONAS_BASE = System.getProperty("jonas.base");

	public static final Log logger = LogFactory.getLog(ServerInfoReportExtension.class);

	public static final String XSD_PATH = "xsd/server-report.xsd";

	/**
	 * When true, reads and writes of j2EEServerService go through the InstanceManager instead of
	 * the field, so the container supplies and tracks the value.
	 */
	private boolean j2EEServerServiceIntercepted;

	private J2EEServerService j2EEServerService;

	/**
	 * Code in this class uses this accessor rather than the field so that the interception flag is
	 * honoured.
	 */
	J2EEServerService readJ2EEServerService() {
		if ( ! j2EEServerServiceIntercepted) { return j2EEServerService; }
		return (J2EEServerService) instanceManager.onGet(this, "j2EEServerService");
	}

	void writeJ2EEServerService(J2EEServerService j2EEServerService) {
		if ( ! j2EEServerServiceIntercepted) { this.j2EEServerService = j2EEServerService; return; }
		instanceManager.onSet(this, "j2EEServerService", j2EEServerService);
	}

	private boolean jmxServiceIntercepted;

	private JmxService jmxService;

	/**
	 * Same field-or-manager choice as readJ2EEServerService, driven by jmxServiceIntercepted.
	 */
	JmxService readJmxService() {
		if ( ! jmxServiceIntercepted) { return jmxService; }
		return (JmxService) instanceManager.onGet(this, "jmxService");
	}

	void writeJmxService(JmxService jmxService) {
		if ( ! jmxServiceIntercepted) { this.jmxService = jmxService; return; }
		instanceManager.onSet(this, "jmxService", jmxService);
	}

	/**
	 * Passes null, so no manager is installed and every interception flag stays false: all methods
	 * and fields act directly.
	 */
	public ServerInfoReportExtension() {
		this(null);
	}

	private ServerInfoReportExtension(InstanceManager manager) {
		setInstanceManager(manager);
	}

	private boolean generateReportIntercepted;

	/**
	 * When intercepted, the manager is told on entry, on exit with the result, and on any error;
	 * the throwable is then rethrown unchanged.
	 */
	public Object generateReport() {

		if ( ! generateReportIntercepted) { return generateReportImpl(); }

		try {
			  instanceManager.onEntry(this, "generateReport", new Object[] {  });
			Object result= generateReportImpl();
			instanceManager.onExit(this, "generateReport", result);
			return result;
		} catch(Throwable throwable) {
			instanceManager.onError(this, "generateReport", throwable);
			throw throwable;
		}

	}

	private Object generateReportImpl() { 
		ServerInfo serverInfo = new ServerInfo();
        if(readJ2EEServerService() != null) {

            // The name is the domain followed by ":j2eeType=J2EEServer,name=" and the server name.
            // For example, domain "jonas" and server "srv1" give
            // "jonas:j2eeType=J2EEServer,name=srv1". The JMX service is dereferenced here, so it
            // must also be bound whenever the J2EE server service is.
            ObjectName serverName = Util.getObjectName(readJmxService().getDomainName() + ":j2eeType=J2EEServer" + ",name=" + readJmxService().getJonasServerName());
            MBeanServer server = readJmxService().getJmxServer();
            String state = String.valueOf(Util.getMBeanAttributeValue(serverName, "state", server));
            String version = String.valueOf(Util.getMBeanAttributeValue(serverName, "serverVersion", server));
            // The attribute is turned into text and then parsed as epoch milliseconds; text that
            // is not a number makes Long.valueOf throw NumberFormatException.
            Long startTime = Long.valueOf(String.valueOf(Util.getMBeanAttributeValue(serverName, "startTime", server)));

            Date serverStartDate = new Date(startTime);
            String uptime = String.valueOf(Util.getMBeanAttributeValue(serverName, "uptime", server));

            if (serverStartDate != null) {
                DateTimeType dateTime = new DateTimeType();
                dateTime.setDateTime(Utility.date2XMLGregorianCalendar(serverStartDate));
                // The timestamp holds the same instant as raw epoch milliseconds, beside the
                // calendar form.
                dateTime.setTimestamp(BigInteger.valueOf(serverStartDate.getTime()));
                serverInfo.setStartTime(dateTime);
            }
            if (uptime != null) {
                // Uptime is a millisecond count that is also wrapped as a Date. An uptime of
                // 3600000 therefore shows as one hour after the epoch in the calendar field, while
                // the timestamp holds 3600000.
                Long uptimeLong = Long.valueOf(uptime);
                DateTimeType dateTime = new DateTimeType();
                dateTime.setDateTime(Utility.date2XMLGregorianCalendar(new Date(uptimeLong)));
                dateTime.setTimestamp(BigInteger.valueOf(uptimeLong));
                serverInfo.setUpTime(dateTime);
            }
            serverInfo.setState(state);
            // The root and base directories come from system properties, not from the MBean.
            serverInfo.setJonasRoot(JONAS_ROOT);
            serverInfo.setJonasBase(JONAS_BASE);
            serverInfo.setVersion(version);

        }
        return serverInfo;
	}

	private boolean getXsdIntercepted;

	public Source getXsd() {

		if ( ! getXsdIntercepted) { return getXsdImpl(); }

		try {
			  instanceManager.onEntry(this, "getXsd", new Object[] {  });
			Source result= getXsdImpl();
			instanceManager.onExit(this, "getXsd", result);
			return result;
		} catch(Throwable throwable) {
			instanceManager.onError(this, "getXsd", throwable);
			throw throwable;
		}

	}

	private Source getXsdImpl() { 
		// The resource is looked up through the class loader of the class that getRootClass
		// returns, so the path resolves where ServerInfo is loaded from. Since getRootClass is
		// public, that call may itself be intercepted.
		InputStream is = getRootClass().getClassLoader().getResourceAsStream(XSD_PATH);
        Source result = null;
        if (is != null) {
            result = new StreamSource(is);
        } else {
            // A missing XSD is not an error for the caller; it gets null and only this log entry
            // records the problem.
            logger.error("Cannot find XSD " + XSD_PATH);
        }
        return result;
	}

	private boolean getRootClassIntercepted;

	public Class getRootClass() {

		if ( ! getRootClassIntercepted) { return getRootClassImpl(); }

		try {
			  instanceManager.onEntry(this, "getRootClass", new Object[] {  });
			Class result= getRootClassImpl();
			instanceManager.onExit(this, "getRootClass", result);
			return result;
		} catch(Throwable throwable) {
			instanceManager.onError(this, "getRootClass", throwable);
			throw throwable;
		}

	}

	/**
	 * ServerInfo is the type that generateReport returns, which ties the report object and its
	 * schema lookup to one class.
	 */
	private Class getRootClassImpl() {
		return ServerInfo.class;
	}

	private boolean bindJ2EEServiceIntercepted;

	public void bindJ2EEService(J2EEServerService j2EEServerService) {

		if ( ! bindJ2EEServiceIntercepted) { bindJ2EEServiceImpl(j2EEServerService); return; }

		try {
			  // The method identifier joins the method name and its parameter type with '$'. It
			  // must match the string checked in setInstanceManager, or interception never turns
			  // on.
			  instanceManager.onEntry(this, "bindJ2EEService$org_ow2_jonas_management_J2EEServerService", new Object[] { j2EEServerService });
			bindJ2EEServiceImpl(j2EEServerService);
			instanceManager.onExit(this, "bindJ2EEService$org_ow2_jonas_management_J2EEServerService", null);
		} catch(Throwable throwable) {
			instanceManager.onError(this, "bindJ2EEService$org_ow2_jonas_management_J2EEServerService", throwable);
			throw throwable;
		}

	}

	private void bindJ2EEServiceImpl(J2EEServerService j2EEServerService) { 
		writeJ2EEServerService(j2EEServerService);
	}

	private boolean unbindJ2EEServiceIntercepted;

	public void unbindJ2EEService(J2EEServerService j2EEServerService) {

		if ( ! unbindJ2EEServiceIntercepted) { unbindJ2EEServiceImpl(j2EEServerService); return; }

		try {
			  instanceManager.onEntry(this, "unbindJ2EEService$org_ow2_jonas_management_J2EEServerService", new Object[] { j2EEServerService });
			unbindJ2EEServiceImpl(j2EEServerService);
			instanceManager.onExit(this, "unbindJ2EEService$org_ow2_jonas_management_J2EEServerService", null);
		} catch(Throwable throwable) {
			instanceManager.onError(this, "unbindJ2EEService$org_ow2_jonas_management_J2EEServerService", throwable);
			throw throwable;
		}

	}

	private void unbindJ2EEServiceImpl(J2EEServerService j2EEServerService) { 
		// The argument is ignored, so the reference is cleared whichever instance is passed.
		writeJ2EEServerService(null);
	}

	private boolean bindJmxServiceIntercepted;

	public void bindJmxService(JmxService jmxService) {

		if ( ! bindJmxServiceIntercepted) { bindJmxServiceImpl(jmxService); return; }

		try {
			  instanceManager.onEntry(this, "bindJmxService$org_ow2_jonas_jmx_JmxService", new Object[] { jmxService });
			bindJmxServiceImpl(jmxService);
			instanceManager.onExit(this, "bindJmxService$org_ow2_jonas_jmx_JmxService", null);
		} catch(Throwable throwable) {
			instanceManager.onError(this, "bindJmxService$org_ow2_jonas_jmx_JmxService", throwable);
			throw throwable;
		}

	}

	private void bindJmxServiceImpl(JmxService jmxService) { 
		// Stores the reference that generateReport uses to reach the MBean server.
		writeJmxService(jmxService);
	}

	private boolean unbindJmxServiceIntercepted;

	public void unbindJmxService(JmxService jmxService) {

		if ( ! unbindJmxServiceIntercepted) { unbindJmxServiceImpl(jmxService); return; }

		try {
			  instanceManager.onEntry(this, "unbindJmxService$org_ow2_jonas_jmx_JmxService", new Object[] { jmxService });
			unbindJmxServiceImpl(jmxService);
			instanceManager.onExit(this, "unbindJmxService$org_ow2_jonas_jmx_JmxService", null);
		} catch(Throwable throwable) {
			instanceManager.onError(this, "unbindJmxService$org_ow2_jonas_jmx_JmxService", throwable);
			throw throwable;
		}

	}

	private void unbindJmxServiceImpl(JmxService jmxService) { 
		// The argument is ignored, so the reference is cleared whichever instance is passed.
		writeJmxService(null);
	}

	private InstanceManager instanceManager;

	private void setInstanceManager(InstanceManager manager) {
		// With a null manager, as from the public constructor, nothing is intercepted and
		// instanceManager stays null.
		if (manager == null) { return; }
		this.instanceManager= manager;

		// Each field name registered with the manager switches the matching accessor pair to
		// manager-mediated get and set.
		Set registredFields= instanceManager.getRegistredFields();
		if (registredFields != null) {

			if (registredFields.contains("j2EEServerService")) {
				j2EEServerServiceIntercepted = true;
			}

			if (registredFields.contains("jmxService")) {
				jmxServiceIntercepted = true;
			}

		}

		// Each registered method identifier turns on the entry, exit and error callbacks for that
		// public method; unregistered methods go straight to their Impl.
		Set registredMethods= instanceManager.getRegistredMethods();
		if (registredMethods != null) {

			if (registredMethods.contains("generateReport")) {
				generateReportIntercepted = true;
			}

			if (registredMethods.contains("getXsd")) {
				getXsdIntercepted = true;
			}

			if (registredMethods.contains("getRootClass")) {
				getRootClassIntercepted = true;
			}

			if (registredMethods.contains("bindJ2EEService$org_ow2_jonas_management_J2EEServerService")) {
				bindJ2EEServiceIntercepted = true;
			}

			if (registredMethods.contains("unbindJ2EEService$org_ow2_jonas_management_J2EEServerService")) {
				unbindJ2EEServiceIntercepted = true;
			}

			if (registredMethods.contains("bindJmxService$org_ow2_jonas_jmx_JmxService")) {
				bindJmxServiceIntercepted = true;
			}

			if (registredMethods.contains("unbindJmxService$org_ow2_jonas_jmx_JmxService")) {
				unbindJmxServiceIntercepted = true;
			}

		}
	}

	/**
	 * Callback of iPOJO.
	 * @return iPOJO component instance.
	 */
	public ComponentInstance getComponentInstance() {
		// Null when the object was built through the public constructor.
		return instanceManager;
	}

}
