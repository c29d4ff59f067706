/*
 * String codes 0 and 1 that tell the two container kinds apart.
 */
package kd.fi.fgptas.business.datatable.containercfg;

public class ContainerTypeConsts {
    public static final String FIELD_SET_PANEL = "0";
    public static final String ADV_CONTAINER = "1";
}
