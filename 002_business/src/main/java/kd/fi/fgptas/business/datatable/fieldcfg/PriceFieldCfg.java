/*
 * Reuses every amount field setting unchanged and adds no members.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class PriceFieldCfg extends AmountFieldCfg {

}
