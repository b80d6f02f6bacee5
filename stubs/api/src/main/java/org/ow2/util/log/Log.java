package org.ow2.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the log API of the server's maker: hands each message on to java.util.logging.
 */
public class Log {
  private final Logger logger;

  Log(Logger logger) {
    this.logger = logger;
  }

  public void error(String message) {
    logger.log(Level.SEVERE, message);
  }
}
