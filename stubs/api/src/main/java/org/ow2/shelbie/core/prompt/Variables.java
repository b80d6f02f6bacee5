package org.ow2.shelbie.core.prompt;

/**
 * Stand-in for the shell API of the server's maker: the shell session's variables (no member is called).
 */
public interface Variables {
}
