/*
 * Adds nothing to the drop-down field settings; only the type differs.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class BillStatusFieldCfg extends ComboFieldCfg {
}
