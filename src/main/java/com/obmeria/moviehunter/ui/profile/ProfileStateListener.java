/*
 * Login state callbacks that a profile child sends to ProfileFragment to swap children.
 */
package com.obmeria.moviehunter.ui.profile;

public interface ProfileStateListener {

    void onLogin();

    void onLogout();
}
