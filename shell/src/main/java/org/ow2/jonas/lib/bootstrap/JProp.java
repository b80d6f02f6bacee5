package org.ow2.jonas.lib.bootstrap;

import java.io.File;

/**
 * The server's bootstrap properties.
 */
public final class JProp {
  private static final JProp INSTANCE = new JProp();

  private JProp() {
  }

  public static JProp getInstance() {
    return INSTANCE;
  }

  /**
   * @return the folder "work" inside the folder that the jonas.base system property names.
   */
  public String getWorkDirectory() {
    return new File(System.getProperty("jonas.base"), "work").getPath();
  }
}
