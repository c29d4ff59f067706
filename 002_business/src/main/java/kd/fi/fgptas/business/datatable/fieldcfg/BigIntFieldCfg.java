/*
 * Adds nothing to the integer field settings, so its default value also starts at zero.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class BigIntFieldCfg extends IntegerFieldCfg{
}
