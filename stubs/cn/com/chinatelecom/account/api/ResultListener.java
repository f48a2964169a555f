/*
 * Stand-in for the CT carrier's sign-in SDK (outside code that can't be had): hears the JSON text
 * of an answer.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
