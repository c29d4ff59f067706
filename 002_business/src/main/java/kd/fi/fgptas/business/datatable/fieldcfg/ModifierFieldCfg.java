/*
 * Adds nothing to UserFieldCfg; only the type differs.
 */
package kd.fi.fgptas.business.datatable.fieldcfg;

public class ModifierFieldCfg extends UserFieldCfg {
}
