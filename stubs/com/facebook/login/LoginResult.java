// Stand-in for the Facebook SDK's LoginResult; not the real SDK. No caller reads it.
package com.facebook.login;

public class LoginResult {
}
