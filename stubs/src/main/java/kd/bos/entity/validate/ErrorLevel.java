// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.validate;

/** How grave a check's message is; an error stops the operation. */
public enum ErrorLevel {
    Error, Warning, Notice, Info
}
