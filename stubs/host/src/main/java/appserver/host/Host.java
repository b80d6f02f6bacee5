package appserver.host;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.security.auth.Subject;
import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import com.sun.security.auth.UserPrincipal;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import org.ow2.jonas.jmx.JmxService;
import org.ow2.jonas.management.J2EEServerService;
import org.ow2.jonas.report.extensions.server.info.internal.ServerInfoReportExtension;
import org.ow2.jonas.shell.internal.JOnASHistoryFileProvider;
import org.ow2.jonas.shell.internal.JOnASPromptService;

/**
 * Stand-in for the host server, not a rebuild of it: registers a J2EE server MBean, binds the
 * services of the components and calls them, as the container does, and prints what they give.
 */
public final class Host {
  /** The stand-in J2EE server MBean; the getter names give the attribute names the report reads. */
  public interface J2EEServer {
    String getstate();

    String getserverVersion();

    long getstartTime();

    long getuptime();
  }

  private Host() {
  }

  public static void main(String[] args) throws Exception {
    long start = System.currentTimeMillis();
    String name = System.getProperty("jonas.name", "jonas");
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // State and version are fixed values here, unlike the real server's J2EEServer MBean, whose
    // state follows the server's lifecycle.
    J2EEServer j2eeServer = new J2EEServer() {
      public String getstate() { return "RUNNING"; }
      public String getserverVersion() { return "stand-in"; }
      public long getstartTime() { return start; }
      public long getuptime() { return System.currentTimeMillis() - start; }
    };
    server.registerMBean(new StandardMBean(j2eeServer, J2EEServer.class),
        new ObjectName(name + ":j2eeType=J2EEServer,name=" + name));

    ServerInfoReportExtension report = new ServerInfoReportExtension();
    report.bindJmxService(new JmxService() {
      public String getDomainName() { return name; }
      public String getJonasServerName() { return name; }
      public MBeanServer getJmxServer() { return server; }
    });
    report.bindJ2EEService(new J2EEServerService() { });
    Marshaller marshaller = JAXBContext.newInstance(report.getRootClass()).createMarshaller();
    marshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(report.getXsd()));
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    marshaller.marshal(report.generateReport(), System.out);

    JOnASPromptService prompt = new JOnASPromptService();
    validate(prompt);
    System.out.println("prompt: " + prompt.getPrompt(null));
    JOnASHistoryFileProvider history = new JOnASHistoryFileProvider();
    validate(history);
    Subject user = new Subject();
    user.getPrincipals().add(new UserPrincipal(System.getProperty("user.name")));
    System.out.println("history file: " + history.getHistoryFile(user));
  }

  /** Runs the component's @Validate method by name, as the container does. */
  private static void validate(Object component) throws Exception {
    // Only a method named startup is called here, whereas iPOJO calls whichever method is declared
    // as the validate callback, under any name.
    Method startup = component.getClass().getDeclaredMethod("startup");
    startup.setAccessible(true);
    startup.invoke(component);
  }
}
