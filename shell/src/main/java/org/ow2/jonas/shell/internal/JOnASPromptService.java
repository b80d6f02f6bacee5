/*
 * Gives the shell a fixed prompt of the form user@server$ , built once at validation from system
 * properties and returned unchanged whatever variables are passed.
 */
package org.ow2.jonas.shell.internal;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.StaticServiceProperty;
import org.apache.felix.ipojo.annotations.Validate;
import org.ow2.shelbie.core.prompt.PromptService;
import org.ow2.shelbie.core.prompt.Variables;

/**
 * JOnAS implementation of a {@link PromptService}.
 */
@Component(name = "JOnAS-SHB-PromptService", immediate = true)
@Instantiate
@Provides(properties = {@StaticServiceProperty(name = "service.ranking", value = "50", type = "java.lang.Integer")})
public class JOnASPromptService implements PromptService {

  // Stays empty until startup runs, so a prompt requested before validation is blank.
  private String prompt = "";

  @Validate
  private void startup() {
    // Without jonas.name the server part falls back to "jonas", so a user "admin" sees
    // "admin@jonas$ ".
    prompt = System.getProperty("user.name") + "@" + System.getProperty("jonas.name", "jonas") + "$ ";
  }

  @Override
  public String getPrompt(Variables variables) {
    return prompt;
  }
}
