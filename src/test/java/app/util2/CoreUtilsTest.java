package app.util2;

import static app.util2.CoreUtils.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import android.app.*;
import android.content.pm.*;
import android.content.res.*;
import android.database.sqlite.*;
import android.graphics.*;
import android.support.v7.widget.*;
import android.util.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import app.channel.Pair;
import app.sessions.*;
import auth.onelogin.JsonUtils;
import com.google.gson.*;
import com.google.gson.stream.JsonReader;
import com.unicom.xiaowo.login.a.a_2;
import com.welronia.yp.onelogin.*;
import com.zhuan.zhuan.yehou.*;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.text.*;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.*;
import javax.crypto.spec.*;
import kotlin.sequences.*;
import okio.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.xmlpull.v1.*;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void canonicalizesHosts() throws Exception {
        assertEquals("1:0:0:2::3", canonicalizeHost("1:0:0:2:0:0:0:3"));
        assertEquals("2001:db8::1", canonicalizeHost("[2001:DB8:0:0:0:0:0:1]"));
        assertEquals("1::", canonicalizeHost("1:0:0:0:0:0:0:0"));
        assertEquals("::102:304", canonicalizeHost("::1.2.3.4"));
        assertEquals("10.0.0.1", canonicalizeHost("::ffff:10.0.0.1"));
        for (String bad : new String[]{"1:2:3:4:5:6:7:8:9", "1::2::3", "12345::", "::1.2.3", "::01.2.3.4",
                "::256.1.1.1", "[::1"}) {
            assertNull(bad, canonicalizeHost(bad));
        }
        assertEquals("www.example.com", canonicalizeHost("WwW.Example.COM"));
        assertEquals("xn--bcher-kva.example", canonicalizeHost("b\u00fccher.example"));
        for (String bad : new String[]{"", "a b.example", "a#b", "a\u0001b", "a\u00a0b"}) {
            assertNull(bad, canonicalizeHost(bad));
        }
    }

    @Test
    public void textAndCollections() throws Exception {
        Sequence<String> abc = SequencesKt.sequenceOf("a", "b", "c");
        assertEquals("a, b, ...", joinToString(abc, null, null, null, 2, null, null, 1 | 2 | 4 | 16));
        kotlin.jvm.functions.Function1<String, String> upper = String::toUpperCase;
        assertEquals("<A-B-C>", joinToString(abc, "-", "<", ">", -1, "~", upper, 0));
        assertEquals("<A-~>", joinToString(abc, "-", "<", ">", 1, "~", upper, 0));
        assertEquals(asList("A", "B", "C"), SequencesKt.toList(mapSequence(abc, upper)));
        StringBuilder sb = new StringBuilder();
        for (Object o : new Object[]{'c', 7, null}) {
            appendElement(sb, o, null);
        }
        assertEquals("c7null", sb.toString());
        assertEquals(asList("a", "", "b"), splitBang("a!!b!!"));
        assertEquals("a!b", joinBang(asList("a", "b")));
        Map<String, String> query = new LinkedHashMap<>();
        query.put("a", "1");
        query.put("b", null);
        query.put("c d", "&");
        assertEquals("a=1&b=&c+d=%26", toQueryString(query));
        assertEquals("", toQueryString(null));
        assertTrue(isImageUrl("http://x/y.PNG?id=0") && isImageUrl("a.jpeg"));
        assertFalse(isImageUrl("a.png?id=1") || isImageUrl("a.txt"));
        String text = String.join("", Collections.nCopies(1200, "\u00e9"));
        assertEquals(text.substring(0, 500), readUpTo(new ByteArrayInputStream(text.getBytes("UTF-8")), 500));
        assertEquals("ab", readAllText(new ByteArrayInputStream("a\nb\r\n".getBytes())));
        assertEquals('x', single(new char[]{'x'}));
        assertThrows(NoSuchElementException.class, () -> single(new char[0]));
        assertThrows(IllegalArgumentException.class, () -> single(new char[2]));
    }

    @Test
    public void numbersAndArrays() {
        assertEquals(asList(2, 1, 0), asList(floorMod(-7, 3), floorMod(7, 3), floorMod(-6, 3)));
        assertEquals((byte) 0x88, setBit(setBit((byte) 0, 3, true), 7, true));
        assertEquals((byte) 0xfe, setBit((byte) 0xff, 0, false));
        assertTrue(testBit((byte) 0x88, 7) && testBit((byte) 8, 3) && !testBit((byte) 8, 2));
        checkOffsetAndCount(10, 8, 2);
        for (long[] bad : new long[][]{{10, 8, 3}, {10, -1, 0}, {10, 11, 0}}) {
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> checkOffsetAndCount(bad[0], bad[1], bad[2]));
        }
        assertTrue(regionMatches(new byte[]{1, 2, 3}, 1, new byte[]{9, 2, 3}, 1, 2));
        assertFalse(regionMatches(new byte[]{1, 2, 3}, 0, new byte[]{1, 3}, 0, 2));
        String[] array = {"a", "b", "c", "d"};
        List<String> copy = CoreUtils.asList(array);
        copy.set(0, "z");
        assertEquals(asList("z", "b", "c", "d"), copy);
        fill(array, "x", 1, 3, 0);
        assertArrayEquals(new String[]{"a", "x", "x", "d"}, array);
        fill(array, "y", 9, 2, 2);
        fill(array, "z", 3, 0, 4);
        assertArrayEquals(new String[]{"y", "y", "x", "z"}, array);
        Pair<String, String> a = new Pair<>("a", null);
        assertTrue(a.equals(new Pair<>("a", null)) && a.hashCode() == new Pair<>("a", null).hashCode());
        assertFalse(a.equals(new Pair<>("a", "b")) || new Pair<>(null, "b").equals(new Pair<>("a", "b")) || a.equals("a"));
        assertNotEquals(new Pair<>("a", "b").hashCode(), new Pair<>("b", "a").hashCode());
    }

    @Test
    public void readsJsonElements() throws Exception {
        assertSame(JsonNull.INSTANCE, readJsonElement(new JsonReader(new StringReader(""))));
        assertEquals("{\"a\":[1,true]}", readJsonElement(new JsonReader(new StringReader("{\"a\":[1,true]}"))).toString());
        assertThrows(JsonSyntaxException.class, () -> readJsonElement(new JsonReader(new StringReader("{\"a\":"))));
        assertThrows(JsonSyntaxException.class, () -> readJsonElement(new JsonReader(new StringReader("{a:1}"))));
        Reader broken = new StringReader("1");
        broken.close();
        assertThrows(JsonIOException.class, () -> readJsonElement(new JsonReader(broken)));
    }

    @Test
    public void streamsOverLoopbackSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            BufferedSink sink = buffer(socketSink(client));
            sink.writeUtf8("ping\n").flush();
            BufferedSource source = buffered(socketSource(accepted));
            source.timeout().timeout(5, TimeUnit.SECONDS);
            assertEquals("ping", source.readUtf8LineStrict());
            sink.close();
            assertTrue(source.exhausted());
            assertThrows(SocketException.class, () -> socketSource(client));
        }
        IOException failure = new IOException();
        Closeable failing = () -> {
            throw failure;
        };
        Exception cause = new Exception();
        closeWithSuppressed(failing, cause);
        assertArrayEquals(new Throwable[]{failure}, cause.getSuppressed());
        assertSame(failure, assertThrows(IOException.class, () -> closeWithSuppressed(failing, null)));
        closeWithSuppressed(null, null);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static CacheEntry entry(String key, String label, int count) {
        CacheEntry e = new CacheEntry();
        e.key = splitBang(key);
        e.label = splitBang(label);
        e.count = count;
        e.value = count * 10;
        e.timeWindowNum = "" + (count + 5);
        e.totalTimestamp = count * 100;
        return e;
    }

    @Test
    public void statsTables() {
        SQLiteDatabase db = new StatsDatabase(app).getWritableDatabase();
        List<Object> results = new ArrayList<>();
        SessionCallback callback = (result, more) -> results.add(result);
        assertTrue(replaceAggregatedCache(db, asList(entry("old", "x", 9))));
        assertTrue(replaceAggregatedCache(db, asList(entry("ev!k", "l1!l2", 2), entry("ev2", "x", 3))));
        assertEquals("8", loadLastTimeWindow(db));
        loadAggregatedCache(db, callback);
        Map<?, ?> cache = (Map<?, ?>) results.get(0);
        CacheEntry read = (CacheEntry) cache.get(asList("ev", "k"));
        assertEquals(asList(2, "l2", 2, 20L, "7", 200L), asList(cache.size(), read.label.get(1), read.count, read.value, read.timeWindowNum, read.totalTimestamp));
        assertTrue(aggregateCache(db, callback));
        assertFalse(aggregateCache(db, callback));
        loadAggregatedCache(db, callback);
        assertEquals(asList(cache, "success", "faild", "faild"), results);
        assertEquals("0", loadLastTimeWindow(db));
        StatRecords.AggregateRecord record = loadAggregatedStats(db).get("ev!k").get(0);
        assertEquals(asList("l2", 2, 20L, 7, 200L), asList(record.label.get(1), record.count, record.value, record.timeWindowNum, record.totalTimestamp));
        assertTrue(clearTable(db, "aggregated"));
        assertNull(loadAggregatedStats(db));
        replaceLimitedCks(callback, db, asList("a", "b"));
        replaceLimitedCks(callback, db, asList("c"));
        assertEquals(asList("c"), loadLimitedCks(db));
        for (int i = 0; i < 130; i++) {
            insertSystemCount(db, "ev", 1, i);
        }
        Map<String, List<StatRecords.SystemRecord>> system = loadSystemStats(callback, db);
        assertEquals(asList(128, 127L, 2), asList(system.get("ev").size(), system.get("ev").get(127).timeStamp, system.get("__meta_ve_of").get(0).count));
        clearTable(db, "system");
        insertSystemCount(db, "__ag_of", 3, 4);
        results.clear();
        applyAggregateOffset(db, new HashMap<String, AggregateOffset>(), callback);
        assertEquals(Collections.singleton("__ag_of"), loadSystemStats(callback, db).keySet());
        applyAggregateOffset(db, Collections.singletonMap("__ag_of", new AggregateOffset()), callback);
        List<StatRecords.SystemRecord> moved = loadSystemStats(callback, db).get("__ag_of");
        assertEquals(asList(1, 3, 4L), asList(countRows(db, "system"), moved.get(0).count, moved.get(0).timeStamp));
        loadAggregatedCache(SQLiteDatabase.create(null), callback);
        assertEquals(asList("success", Boolean.FALSE), results);
        db.close();
    }

    @Test
    public void timeWindows() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("614", formatTimeWindow(((24 + 13) * 60 + 27) * 60000L));
            assertEquals("480", formatTimeWindow(2 * 86400000L));
            assertEquals(210000, delayUntilNextSlot(((10 * 60 + 14) * 60 + 30) * 1000L, 1002));
            assertEquals(45000, delayUntilNextSlot(((10 * 60 + 14) * 60 + 15) * 1000L, 1001));
            assertEquals(105000, delayUntilNextSlot((30 * 60 + 15) * 1000L, 1001));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void parsesColorStateList() throws Exception {
        Resources res = app.getResources();
        ColorStateList list = parseColorStateList(res, res.getXml(R.color.state_alpha_tint), null);
        int pressed = android.R.attr.state_pressed;
        int enabled = android.R.attr.state_enabled;
        assertEquals(0x800000ff, list.getColorForState(new int[]{pressed, enabled}, 0));
        assertEquals(0x40ff0000, list.getColorForState(new int[0], 0));
        assertEquals(0xff00ff00, list.getColorForState(new int[]{enabled}, 0));
        assertEquals(0x800000ff, parseColorStateList(res, res.getXml(R.color.state_alpha_tint), app.getTheme())
                .getColorForState(new int[]{pressed}, 0));
        assertThrows(XmlPullParserException.class, () -> parseColorStateList(res, res.getLayout(R.layout.activity_main), null));
    }

    @Test
    public void scrollbarComputations() throws Exception {
        int[] children = {5};
        RecyclerView.LayoutManager lm = new RecyclerView.LayoutManager() {
            public RecyclerView.LayoutParams generateDefaultLayoutParams() { return new RecyclerView.LayoutParams(100, 100); }
            public int getChildCount() { return children[0]; }
            public int getPosition(View view) { return view.getTop() < 0 ? 10 : 14; }
            public int getHeight() { return 400; }
        };
        View start = new View(app);
        View end = new View(app);
        for (View v : new View[]{start, end}) {
            v.setLayoutParams(lm.generateDefaultLayoutParams());
            v.layout(0, v == start ? -20 : 380, 100, v == start ? 80 : 480);
        }
        RecyclerView.State state = new RecyclerView.State() {
            public int getItemCount() { return 100; }
        };
        OrientationHelper helper = OrientationHelper.createVerticalHelper(lm);
        assertEquals(asList(400, 5, 1020, 8520, 10, 10000, 100), asList(
                computeScrollExtent(state, helper, start, end, lm, true), computeScrollExtent(state, helper, start, end, lm, false),
                computeScrollOffset(state, helper, start, end, lm, true, false), computeScrollOffset(state, helper, start, end, lm, true, true),
                computeScrollOffset(state, helper, start, end, lm, false, false),
                computeScrollRange(state, helper, start, end, lm, true), computeScrollRange(state, helper, start, end, lm, false)));
        children[0] = 0;
        assertEquals(0, computeScrollOffset(state, helper, start, end, lm, true, false));
    }

    @Test
    public void bitmaps() {
        Bitmap wide = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        Bitmap thumb = compressThumbnail(wide);
        assertTrue(wide.isRecycled());
        assertEquals(asList(100, 100), asList(thumb.getWidth(), thumb.getHeight()));
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        assertNotSame(square, compressThumbnail(square));
        assertTrue(bitmapToPngBytes(square, false).length > 0);
        assertFalse(square.isRecycled());
        bitmapToPngBytes(square, true);
        assertTrue(square.isRecycled());
        saveBitmapPng(app, thumb, "thumb");
        assertEquals(100, loadCachedPng(app, "thumb").getWidth());
        assertNull(loadCachedPng(app, "missing"));
    }

    @Test
    public void contextHelpers() throws Exception {
        setAppLocale(app, Locale.FRANCE);
        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().locale);
        assertEquals(Locale.FRANCE, app.getBaseContext().getResources().getConfiguration().getLocales().get(0));
        ShadowWebSettings.setDefaultUserAgent("Agent/1.0 \u00e9\n");
        assertEquals("Agent/1.0 \\u00e9\\u000a", getUserAgent(app));
        assertEquals("1.0", getVersionName(app, app.getPackageName()));
        assertEquals("unknown", getVersionName(app, "no.such.app"));
        assertEquals(Gravity.RIGHT | Gravity.TOP, getAbsoluteGravity(Gravity.START | Gravity.TOP, View.LAYOUT_DIRECTION_RTL));
        assertThrows(PackageManager.NameNotFoundException.class, () -> fetchAdvertisingId(app));
        class HintFrame extends FrameLayout implements WithHint {
            HintFrame() { super(app); }
            public CharSequence getHint() { return "Phone"; }
        }
        View view = new View(app);
        LinearLayout middle = new LinearLayout(app);
        middle.addView(view);
        new HintFrame().addView(middle);
        InputConnection ic = new BaseInputConnection(view, false);
        EditorInfo[] infos = {new EditorInfo(), new EditorInfo(), new EditorInfo()};
        infos[1].hintText = "own";
        assertSame(ic, attachHint(ic, infos[0], view));
        attachHint(ic, infos[1], view);
        assertNull(attachHint(null, infos[2], view));
        assertEquals(asList("Phone", "own", null), asList(infos[0].hintText, infos[1].hintText, infos[2].hintText));
        Constructor<?> make = Class.forName("android.content.res.DrawableCache").getDeclaredConstructor();
        make.setAccessible(true);
        Object cache = make.newInstance();
        Field field = Class.forName("android.content.res.ThemedResourceCache").getDeclaredField("mUnthemedEntries");
        field.setAccessible(true);
        LongSparseArray<Object> entries = new LongSparseArray<>();
        entries.put(1, "entry");
        field.set(cache, entries);
        assertTrue(clearThemedCache(cache));
        assertEquals(0, entries.size());
    }

    @Test
    public void applicationAndLifecycle() {
        application = null;
        try {
            assertSame(app, getApplicationInstance());
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            assertSame(activity, c.b.a.a.j.g.a.getLast());
            Application other = new Application();
            setApplication(other);
            setApplication(null);
            assertSame(other, getApplicationInstance());
            assertTrue(c.b.a.a.j.g.a.isEmpty());
        } finally {
            application = null;
        }
    }

    @Test
    public void writesLogWhenOn() throws Exception {
        QPOneLogin.getInstance().appContext = app;
        File log = new File(app.getExternalFilesDir("welronia_log"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        logMessage("quiet");
        assertFalse(log.exists());
        QPOneLogin.logEnabled = true;
        try {
            logMessage("hello");
            logError("bad");
        } finally {
            QPOneLogin.logEnabled = false;
            QPOneLogin.instance = null;
        }
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.matches("hello [-0-9]{10} [:0-9]{8}\nerror bad [-0-9]{10} [:0-9]{8}\n"));
    }

    @Test
    public void jsonValuesAndResults() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("n", 1);
        map.put("list", asList("a", new int[]{1, 2}, Collections.singletonMap("k", true)));
        map.put("id", new StringBuilder("sb"));
        map.put("gone", null);
        map.put("own", new Object() { });
        assertEquals("{\"n\":1,\"list\":[\"a\",[1,2],{\"k\":true}],\"id\":\"sb\"}",
                JsonUtils.mapToJson(map).toString());
        assertEquals("[\"x\",2.5]", JsonUtils.arrayToJson(new Object[]{'x', 2.5}).toString());
        assertNull(JsonUtils.toJsonValue(Collections.singletonMap(1, "a")));
        assertThrows(ClassCastException.class, () -> JsonUtils.mapToJson(Collections.singletonMap(1, "a")));
        assertThrows(JSONException.class, () -> JsonUtils.arrayToJson("a"));
        assertEquals("{\"msg\":\"success\",\"status\":200}", JsonUtils.successJson());
        assertEquals("{\"msg\":\"init fail\",\"status\":-3}", JsonUtils.errorJson(-3));
        assertEquals("{\"msg\":\"m\",\"status\":5,\"errorCode\":5}", JsonUtils.errorJsonWithMessage(5, "m"));
        assertEquals("{\"msg\":\"need init first\",\"status\":-2,\"errorCode\":-2}", JsonUtils.withErrorCode(-2, new JSONObject()));
        assertEquals("{\"msg\":\"x\",\"status\":1,\"errorCode\":2,\"extra_msg\":\"method busy\",\"extra_status\":-6,\"extra_errorCode\":-6}",
                JsonUtils.withErrorCode(-6, new JSONObject("{\"msg\":\"x\",\"status\":1,\"errorCode\":2}")));
        assertEquals("g2", JsonUtils.findGeetestAppId(new JSONObject(
                "{\"providers\":[{\"name\":\"other\",\"appId\":\"o\"},{\"name\":\"geetest\",\"appId\":\"g2\"},{\"name\":\"geetest\",\"appId\":\"g3\"}]}")));
        assertEquals("", JsonUtils.findGeetestAppId(new JSONObject("{}")));
        assertEquals("", JsonUtils.findGeetestAppId(new JSONObject("{\"providers\":[1,{\"name\":\"geetest\",\"appId\":\"g\"}]}")));
    }

    private static byte[] aes(byte[] iv, String key, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(in);
    }

    @Test
    public void encryptsAndDecrypts() throws Exception {
        String key = a_2.a();
        assertTrue(key, key.matches("[0-9a-f]{16}"));
        String data = "phone=13800000000&token=0123456789abcdef0123456789";
        // 64 bytes of cipher text make 88 Base64 characters, with a space after the 60th
        String plain = java.util.Base64.getEncoder().encodeToString(aes(new byte[16], key, data.getBytes()));
        assertEquals(plain.substring(0, 60) + " " + plain.substring(60), a_2.a(data, key));
        assertEquals(java.util.Base64.getEncoder().encodeToString(aes(new byte[16], key, "0123456789abcdefghij".getBytes())), a_2.a("0123456789abcdefghij", key));
        String hex = String.format("%0128X", new java.math.BigInteger(1, aes("0000000000000000".getBytes(), key, data.getBytes())));
        assertEquals(data, a_2.b(hex, key));
        assertNull(a_2.a(data, "short"));
        assertNull(a_2.b(hex, "short"));
    }
}
