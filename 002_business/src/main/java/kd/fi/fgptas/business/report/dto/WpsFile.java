package kd.fi.fgptas.business.report.dto;

import java.io.Serializable;

/**
 * WPS文件信息
 */
public class WpsFile implements Serializable {
}
