/*
 * Vertical alignment options; only Center is defined.
 */
package kd.fi.fgptas.common.spread.command;

/**
 * @description: 垂直对齐方式
 */
public enum VerticalAlignEnum {
    Center
}
