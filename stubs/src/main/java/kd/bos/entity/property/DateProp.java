// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.entity.property;

/** A date field. */
public class DateProp extends DateTimeProp {

    public DateProp(String name) {
        super(name);
    }
}
