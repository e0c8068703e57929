package com.calvemex.kuoer.smarthome.widget;

/**
 * 弹出菜单（页面中只声明了字段，尚未使用）
 */
public class PopMenu {
}
