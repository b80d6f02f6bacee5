/*
 * Supplies the shell with one command history file per user, kept in a directory under the
 * server's work directory. When the component is validated, startup resolves that directory and
 * makes sure it exists as a directory; getHistoryFile then places each user's file inside it. The
 * service is published with a ranking of 50.
 */
package org.ow2.jonas.shell.internal;

import java.io.File;

import javax.security.auth.Subject;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.StaticServiceProperty;
import org.apache.felix.ipojo.annotations.Validate;
import org.ow2.jonas.lib.bootstrap.JProp;
import org.ow2.shelbie.core.history.HistoryFileProvider;

/**
 * JOnAS {@link HistoryFileProvider} that uses directory in {code}JProp.getInstance().getWorkDirectory(){code}
 */
@Component(name = "JOnAS-SHB-HistoryFileProvider", immediate = true)
@Instantiate
@Provides(properties = {@StaticServiceProperty(name = "service.ranking", value = "50", type = "java.lang.Integer")})
public class JOnASHistoryFileProvider implements HistoryFileProvider {
  // The directory holding one history file per user.
  private File historyDirectory;

  @Validate
  private void startup() {
    File workDir = new File(JProp.getInstance().getWorkDirectory());
    historyDirectory = new File(workDir, "shelbie.history");
    // A missing directory is created along with any missing parents; failure aborts validation so
    // the service is never offered without a usable directory.
    if (!historyDirectory.exists()) {
      if (!historyDirectory.mkdirs()) {
        throw new IllegalStateException("Could not create directory: " + historyDirectory.getAbsolutePath());
      }
    } else {
      // An existing plain file with this name cannot hold history files, so validation fails
      // instead.
      if (!historyDirectory.isDirectory()) {
        throw new IllegalStateException(historyDirectory.getAbsolutePath() + " should be a directory.");
      }
    }
  }

  @Override
  public File getHistoryFile(Subject currentUser) {
    // The file name is the subject's string form, so a null subject maps to a file named "null".
    return new File(historyDirectory, String.valueOf(currentUser));
  }
}
