/*
 * Basedata field settings for suppliers; it inherits everything and adds nothing.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class SupplierFieldCfg extends BasedataFieldCfg{
}
