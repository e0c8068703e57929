/*
 * A package-private contract for a password entry view: set, read and clear the text, pick its
 * input type, show or hide it, and register a listener for changes.
 */
package com.calvemex.kuoer.smarthome.widget.gridPassword;

interface PasswordView {

    public void clearPassword();

    public String getPassWord();

    public void setPassword(String password);

    public void setPasswordVisibility(boolean visible);

    public void setPasswordType(PasswordType passwordType);

    public void togglePasswordVisibility();

    public void setOnPasswordChangedListener(
            GridPasswordView.OnPasswordChangedListener listener);
}
