package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

/**
 * WPS用户信息
 */
public class WpsUser implements Serializable {
}
