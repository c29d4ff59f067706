/*
 * Adds nothing to the date field settings; only the type differs.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class CreateDateFieldCfg extends DateTimeFieldCfg {

}
