/*
 * Plain holder for a username, a password and a login flag.
 */
package com.selriro.st;

public class RegistrationBody {
    public String username;
    public String password;
    public boolean login;
}
