/*
 * Adds nothing to the basedata field settings; only the type differs.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class CurrencyFieldCfg extends BasedataFieldCfg {
}
