/*
 * Horizontal alignment options; only Center is defined.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 水平对齐方式
 */
public enum HorizontalAlignEnum {
    Center
}
