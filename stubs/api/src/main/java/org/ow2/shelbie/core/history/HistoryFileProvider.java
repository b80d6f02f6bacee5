package org.ow2.shelbie.core.history;

import java.io.File;

import javax.security.auth.Subject;

/**
 * Stand-in for the shell API of the server's maker: gives the file that keeps a user's history.
 */
public interface HistoryFileProvider {
  File getHistoryFile(Subject currentUser);
}
