/*
 * Exercises the shell's prompt and history-file components by calling their private startup method
 * reflectively, as their container would on validation, then reading the results. The tests change
 * global system properties, so each test sets what it reads before validating.
 */
package org.ow2.jonas.shell.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellServicesTest {
  /** Runs the @Validate method as the container does. */
  private static void validate(Object service) throws Throwable {
    Method startup = service.getClass().getDeclaredMethod("startup");
    startup.setAccessible(true);
    try {
      startup.invoke(service);
    } catch (InvocationTargetException e) {
      // Unwrapping lets assertThrows see the component's own exception instead of
      // InvocationTargetException.
      throw e.getCause();
    }
  }

  @Test
  void promptIsUserAtServerName() throws Throwable {
    System.setProperty("user.name", "admin");
    // With jonas.name cleared, the test expects the name jonas in the prompt. The second
    // validation, after node1 is set, expects startup to read the property again.
    System.clearProperty("jonas.name");
    JOnASPromptService service = new JOnASPromptService();
    validate(service);
    assertEquals("admin@jonas$ ", service.getPrompt(null));

    System.setProperty("jonas.name", "node1");
    validate(service);
    assertEquals("admin@node1$ ", service.getPrompt(null));
  }

  @Test
  void historyFilesLieInWorkFolder(@TempDir Path base) throws Throwable {
    System.setProperty("jonas.base", base.toString());
    JOnASHistoryFileProvider provider = new JOnASHistoryFileProvider();
    validate(provider);
    // The provider is expected to create work/shelbie.history under jonas.base and to name each
    // file after the Subject's toString.
    File folder = base.resolve("work/shelbie.history").toFile();
    assertTrue(folder.isDirectory());
    Subject subject = new Subject();
    assertEquals(new File(folder, subject.toString()), provider.getHistoryFile(subject));
  }

  @Test
  void validationFailsOnPlainFile(@TempDir Path base) throws Throwable {
    System.setProperty("jonas.base", base.toString());
    Files.createDirectories(base.resolve("work"));
    Files.createFile(base.resolve("work/shelbie.history"));
    // A plain file where the folder should be must make startup fail.
    assertThrows(IllegalStateException.class, () -> validate(new JOnASHistoryFileProvider()));
  }
}
