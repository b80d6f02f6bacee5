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
  // Despite its name, this is the directory holding one history file per user, not a history file
  // itself.
  private File historyWorkFile;

  @Validate
  private void startup() {
    File workDir = new File(JProp.getInstance().getWorkDirectory());
    historyWorkFile = new File(workDir, "shelbie.history");
    // Validation fails unless a directory exists at the work-directory path "shelbie.history", so
    // getHistoryFile never points inside a plain file.
    if (!historyWorkFile.exists()) {
      if (!historyWorkFile.mkdirs()) {
        throw new IllegalStateException("Could not create directory: " + historyWorkFile.getAbsolutePath());
      }
    } else {
      if (!historyWorkFile.isDirectory()) {
        throw new IllegalStateException(historyWorkFile.getAbsolutePath() + " should be a directory.");
      }
    }
  }

  @Override
  public File getHistoryFile(Subject currentUser) {
    // The file name is the subject's string form; a null subject gives a file named "null".
    return new File(historyWorkFile, String.valueOf(currentUser));
  }
}
