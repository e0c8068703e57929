/*
 * Chooses which kind of input and display the password grid uses.
 */
package com.calvemex.kuoer.smarthome.widget.gridPassword;

public enum PasswordType {

    /*
     * 数字输入
     */
    NUMBER,
    /*
     * 字母输入
     */
    TEXT,
    /*
     * 明文显示
     */
    TEXTVISIBLE,
    /*
     * 网站密码输入
     */
    TEXTWEB,
}
