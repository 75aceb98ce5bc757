/*
 * Plain holder with one public token string.
 */
package com.selriro.st;

public class RegistrationResponse {
    public String token;
}
