/*
 * Stand-in for the CM carrier's sign-in SDK (outside code that can't be had): the config of a view
 * an app registers on the auth page. The callers only pass it along.
 */
package com.cmic.sso.sdk;

public class AuthRegisterViewConfig {
}
