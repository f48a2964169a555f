/*
 * Stand-in for the install-attribution SDK's AppData (outside code): b the channel code, c_4 the bind
 * data (the stand-in manager a.a.d_2 fills them from its settings).
 */
package c.c.a.g;

public class a_2 {

    public String b;

    public String c_4;

    public a_2(String channel, String data) {
        b = channel;
        c_4 = data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + b + "', data='" + c_4 + "'}";
    }
}
