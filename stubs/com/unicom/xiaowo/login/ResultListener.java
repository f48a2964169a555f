/*
 * Stand-in for the CU carrier's sign-in SDK (outside code that can't be had): hears the JSON text
 * of an answer.
 */
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
