package org.ow2.util.log;

import java.util.logging.Logger;

/**
 * Stand-in for the log API of the server's maker: a {@link Log} over the java.util.logging logger
 * of the class's name.
 */
public final class LogFactory {
  private LogFactory() {
  }

  public static Log getLog(Class<?> type) {
    return new Log(Logger.getLogger(type.getName()));
  }
}
