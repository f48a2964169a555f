package app.channel;

import static org.junit.Assert.*;
import android.content.*;
import android.content.pm.*;
import java.io.*;
import java.nio.*;
import java.nio.charset.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    // block (value under id), end record; headerDelta spoils the block, -1 sets the directory at 0
    private static String channelOf(String value, int id, long headerDelta, String comment) throws Exception {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        long size = 8 + 4 + 4 + 8 + 4 + v.length + 24;
        ByteBuffer b = ByteBuffer.allocate((int) size + 8 + 22 + comment.length()).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(size + headerDelta).putLong(8).putInt(0x7109871a).putInt(42);
        b.putLong(4 + v.length).putInt(id).put(v);
        b.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0)
                .putInt(headerDelta == -1 ? 0 : (int) size + 8).putShort((short) comment.length())
                .put(comment.getBytes(StandardCharsets.US_ASCII));
        return channelOfFile(b.array());
    }

    private static String channelOfFile(byte[] bytes) throws Exception {
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), bytes);
        ApplicationInfo info = new ApplicationInfo();
        info.sourceDir = apk.getPath();
        return ChannelUtil.getChannel(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public ApplicationInfo getApplicationInfo() { return info; }
        });
    }

    @Test
    public void readsChannelFromSigningBlock() throws Exception {
        assertEquals("market", channelOf("{\"channel\":\"market\",\"x\":\"1\"}", 0x71777777, 0, ""));
        assertEquals("market", channelOf("{\"channel\":\"market\"}", 0x71777777, 0, String.format("%-24s", "PK\u0005\u0006")));
    }

    @Test
    public void noChannelGivesNull() throws Exception {
        // no channel key, not JSON, no channel entry, header and footer sizes differ
        assertNull(channelOf("{\"x\":\"1\"}", 0x71777777, 0, ""));
        assertNull(channelOf("market", 0x71777777, 0, ""));
        assertNull(channelOf("{\"channel\":\"market\"}", 0x71777778, 0, ""));
        assertNull(channelOf("{\"channel\":\"market\"}", 0x71777777, 8, ""));
        // central directory at 0 (no room for a block), no end record, too small for one
        assertNull(channelOf("{\"channel\":\"market\"}", 0x71777777, -1, ""));
        assertNull(channelOfFile(new byte[64]));
        assertNull(channelOfFile(new byte[10]));
    }
}
