// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.coderule.api;

/** A code rule: the entity it numbers and its prefix. */
public class CodeRuleInfo {
    private final String entity;
    private final String prefix;

    public CodeRuleInfo(String entity, String prefix) {
        this.entity = entity;
        this.prefix = prefix;
    }

    public String getEntity() {
        return entity;
    }

    public String getPrefix() {
        return prefix;
    }
}
