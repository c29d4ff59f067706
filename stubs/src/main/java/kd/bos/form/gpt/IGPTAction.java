// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.form.gpt;

import java.util.Map;

/** An action that the GPT process engine calls by name with the step's params; it returns the params for the next step. */
public interface IGPTAction {

    Map<String, String> invokeAction(String action, Map<String, String> params);
}
