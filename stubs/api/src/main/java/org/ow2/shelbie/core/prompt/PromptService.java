package org.ow2.shelbie.core.prompt;

/**
 * Stand-in for the shell API of the server's maker: gives the shell's prompt.
 */
public interface PromptService {
  String getPrompt(Variables variables);
}
