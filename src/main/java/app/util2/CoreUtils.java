/*
 * Gathers static helpers used across the app: JSON calls over HTTPS that sign SMS verification
 * requests, SQLite helpers for the system, aggregated, aggregated_cache and limitedck tables, APK
 * Signing Block parsing to read one stored string, and assorted Android, Okio, RecyclerView and
 * text helpers. Some static state is shared: application is set by setApplication and read by
 * getApplicationInstance, extraHeaders is applied to each postJson request, and clearThemedCache
 * caches its reflection lookups in fields. HTTP requests in this class go through postJson, and
 * buildSmsVerifyRequest and fetchOneGet turn its string body into JSON. aggregated_cache rows are
 * written by replaceAggregatedCache, read back by loadAggregatedCache and loadLastTimeWindow, and
 * moved into aggregated by aggregateCache. readApkChannel chains findApkSigningBlock and
 * parseSigningBlockPairs.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.util.StateSet;
import android.view.View;

import c.b.a.a.k;
import app.share.web.CancelClickListener;
import app.share.web.ConfirmClickListener;

import com.welronia.yp.onelogin.QPOneLogin;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import app.sessions.AdvertisingIdInfo;
import app.sessions.AggregateOffset;
import app.sessions.BinderConnection;
import app.sessions.CacheEntry;
import app.sessions.SessionCallback;
import app.sessions.StatRecords;

import app.channel.ChannelException;
import app.channel.Pair;

import auth.onelogin.PreferenceStore;
import auth.onelogin.JsonUtils;
import auth.onelogin.Response;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CoreUtils {
    public static boolean unusedFlag;

    public static int unusedInt;

    public static String locationProvider;

    public static java.util.List<java.lang.reflect.Field> unusedFieldList;

    public static java.lang.reflect.Field unusedField;

    public static java.lang.reflect.Field unusedFieldG;

    /**
     * The Application set through setApplication; getApplicationInstance returns it once set and
     * falls back to reflection only while it is null.
     */
    @android.annotation.SuppressLint(value = {"StaticFieldLeak"})
    public static android.app.Application application;

    /**
     * Looked up once by clearThemedCache and left null when the class does not exist;
     * themedCacheLookedUp records that the attempt was made.
     */
    public static java.lang.Class themedResourceCacheClass;

    /**
     * Looked up once by clearThemedCache after the class is found, made accessible, and left null
     * when the field is absent.
     */
    public static java.lang.reflect.Field unthemedEntriesField;

    /**
     * Set after the first lookup attempt, whether it worked or not, so Class.forName runs only
     * once per process.
     */
    public static boolean themedCacheLookedUp;

    public static boolean unthemedEntriesFieldLookedUp;

    /**
     * Headers copied onto each postJson connection by applyExtraHeaders; null means none are
     * added.
     */
    public static java.util.Map<java.lang.String, java.lang.String> extraHeaders;

    public static boolean appInitialized;

    public static android.location.LocationListener locationListener;

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(java.lang.Throwable throwable) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged, and because T is
        // inferred as RuntimeException at each call site no throws clause is needed; callers write
        // throw rethrowUnchecked(t) so the compiler sees that path end.
        throw (T) throwable;
    }

    public static final Sink socketSink(final java.net.Socket socket) {
        try {
            // Okio.sink declares IOException; it reaches the caller unchanged but unchecked.
            return Okio.sink(socket);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final Source socketSource(final java.net.Socket socket) {
        try {
            return Okio.source(socket);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static org.json.JSONObject buildDeviceInfo(android.content.Context context) {
        java.lang.String appName = "unknown";
        // A JSONException from any put stops filling and the object is returned with only the keys
        // added so far, so callers must treat every key as optional.
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            // Both IDs come from the PreferenceStore preferences and are empty strings when never
            // stored.
            jsonObject.put("captchaId", PreferenceStore.getInstance(context).preferences.getString("KEY_STRING_APP_ID", ""));
            jsonObject.put("clientId", PreferenceStore.getInstance(context).preferences.getString("KEY_STRING_CLIENT_ID", ""));
            java.lang.String versionName;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "unknown";
            }
            jsonObject.put("appVersion", versionName);
            jsonObject.put("sdkVersion", QPOneLogin.getInstance().getSDKVersion());
            jsonObject.put("systemVersion", android.os.Build.VERSION.RELEASE);
            jsonObject.put("os", "Android");
            jsonObject.put("packageName", context.getPackageName());
            try {
                android.content.pm.PackageManager pm = context.getPackageManager();
                // A failed label lookup is ignored and appName keeps its default of unknown.
                appName = (java.lang.String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
            } catch (java.lang.Exception e) {
            }
            jsonObject.put("appName", appName);
            java.lang.String brand = android.os.Build.BRAND;
            jsonObject.put("device_brand", brand);
            // Joins brand, model and device with spaces, so brand B, model M and device D give B M
            // D.
            jsonObject.put("phoneModel", brand + " " + android.os.Build.MODEL + " " + android.os.Build.DEVICE);
        } catch (java.lang.Exception e2) {
        }
        return jsonObject;
    }

    /**
     * Returns the canonical host form: IPv6 literals compressed and in lowercase, IPv4-mapped
     * literals in dotted form, domains as lowercase ASCII; null for anything invalid.
     */
    public static final java.lang.String canonicalizeHost(java.lang.String host) {
        // Only an IPv6 literal can contain a colon here, so its presence chooses the address path
        // over the domain path.
        if (host.contains(":")) {
            java.net.InetAddress inetAddress;
            // A bracketed host such as [::1] is parsed between the brackets; a null result means
            // the literal is malformed.
            if (host.startsWith("[") && host.endsWith("]")) {
                inetAddress = parseInetAddress(host, 1, host.length() - 1);
            } else {
                inetAddress = parseInetAddress(host, 0, host.length());
            }
            if (inetAddress == null) {
                return null;
            }
            byte[] address = inetAddress.getAddress();
            // Only a 16-byte address is rewritten in compressed form; getByAddress gives a 4-byte
            // Inet4Address for IPv4-mapped input, handled below.
            if (address.length == 16) {
                // find the longest run of zero groups, which is written as "::"
                int longestRunOffset = -1;
                int longestRunLength = 0;
                int i = 0;
                while (i < address.length) {
                    int currentRunOffset = i;
                    // Steps two bytes at a time over all-zero 16-bit groups; a run must span at
                    // least two groups (4 bytes) to be compressed, and of equally long runs the
                    // first wins because the comparison is strict.
                    while ((currentRunOffset < 16) && (address[currentRunOffset] == 0) && (address[currentRunOffset + 1] == 0)) {
                        currentRunOffset += 2;
                    }
                    int currentRunLength = currentRunOffset - i;
                    if ((currentRunLength > longestRunLength) && (currentRunLength >= 4)) {
                        longestRunOffset = i;
                        longestRunLength = currentRunLength;
                    }
                    i = currentRunOffset + 2;
                }
                // Example: 2001:0db8:0:0:0:0:0:1 has its run at offset 4 with length 10, so the
                // output is 2001, :db8, then :: and :1, giving 2001:db8::1.
                okio.Buffer out = new okio.Buffer();
                int i2 = 0;
                while (i2 < address.length) {
                    if (i2 == longestRunOffset) {
                        out.writeByte(58);
                        i2 += longestRunLength;
                        // When the compressed run reaches the end a second colon is written, so
                        // trailing zeros end as in 1::.
                        if (i2 == 16) {
                            out.writeByte(58);
                        }
                    } else {
                        if (i2 > 0) {
                            out.writeByte(58);
                        }
                        // Each group is written in hex without leading zeros, so bytes 0x0d 0xb8
                        // become db8.
                        out.writeHexadecimalUnsignedLong((address[i2] & 0xff) << 8 | address[i2 + 1] & 0xff);
                        i2 += 2;
                    }
                }
                return out.readUtf8();
            }
            if (address.length != 4) {
                throw new java.lang.AssertionError("Invalid IPv6 address: '" + host + "'");
            }
            return inetAddress.getHostAddress();
        }
        try {
            // IDN.toASCII converts an internationalized name to ASCII and throws
            // IllegalArgumentException on invalid input, which the catch turns into null.
            java.lang.String domain = java.net.IDN.toASCII(host);
            java.lang.String lowerCase = domain.toLowerCase(java.util.Locale.US);
            if (lowerCase.length() == 0) {
                return null;
            }
            int lengthOfDomain = lowerCase.length();
            boolean domainHasIllegalCodePoint = false;
            for (int i3 = 0; i3 < lengthOfDomain; i3++) {
                char charAt = lowerCase.charAt(i3);
                // Rejects control characters, DEL and anything above ASCII, plus the listed
                // delimiter characters; the first hit makes the whole host invalid.
                if ((charAt <= '\u001f') || (charAt >= '\u007f') || (" #%/:?@[\\]".indexOf(charAt) != -1)) {
                    domainHasIllegalCodePoint = true;
                    break;
                }
            }
            if (domainHasIllegalCodePoint) {
                return null;
            }
            return lowerCase;
        } catch (java.lang.IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Queries the advertising ID through raw Binder transactions against the
     * com.google.android.gms identifier service. The package check throws NameNotFoundException
     * when com.android.vending is not installed, and that, like every other failure here, reaches
     * the caller unchecked.
     */
    public static AdvertisingIdInfo fetchAdvertisingId(android.content.Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            BinderConnection binderConnection = new BinderConnection(null);
            android.content.Intent intent = new android.content.Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // bindService returning false means no service matched; the IOException is rethrown
            // unchecked by the outer catch.
            if (!context.bindService(intent, binderConnection, android.content.Context.BIND_AUTO_CREATE)) {
                throw new java.io.IOException("Google Play connection failed");
            }
            try {
                // The unbind in the finally below runs on every path once the bind has succeeded.
                android.os.IBinder binder = binderConnection.takeBinder();
                java.lang.String advertisingId;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Transaction 1 sends only the interface token and its reply holds the ID
                    // string; readException rethrows any exception the remote side wrote into the
                    // reply.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    advertisingId = reply.readString();
                } finally {
                    // Parcels are recycled in finally so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                boolean isLimitAdTrackingEnabled;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // The second transaction writes an extra int 1 after the token and reads back
                    // an int, where any non-zero value means limit-ad-tracking is on.
                    data.writeInt(1);
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                    isLimitAdTrackingEnabled = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return new AdvertisingIdInfo(advertisingId, isLimitAdTrackingEnabled);
            } finally {
                context.unbindService(binderConnection);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final <T> java.util.List<T> asList(T[] array) {
        // Copies into an ArrayList so the result can grow and shrink, unlike the fixed-size view
        // from Arrays.asList.
        return new java.util.ArrayList<T>(java.util.Arrays.asList(array));
    }

    public static void setAppLocale(android.content.Context context, java.util.Locale locale) {
        android.content.res.Resources res = context.getResources();
        android.content.res.Configuration config = res.getConfiguration();
        java.util.Locale old = config.locale;
        // Returns early, leaving resources untouched, when k.a holds for both the language pair
        // and the country pair.
        if ((k.a(locale.getLanguage(), old.getLanguage())) && (k.a(locale.getCountry(), old.getCountry()))) {
            return;
        }
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // For an Application, the base context inside ContextWrapper is swapped by reflection
            // for one built from the new configuration; a failed reflection is ignored and only
            // updateConfiguration below applies.
            if (context instanceof android.app.Application) {
                android.content.Context _context = context.createConfigurationContext(config);
                java.lang.reflect.Field mBase;
                try {
                    mBase = android.content.ContextWrapper.class.getDeclaredField("mBase");
                    mBase.setAccessible(true);
                    mBase.set(context, _context);
                } catch (java.lang.Exception e) {
                }
            }
        } else {
            config.locale = locale;
        }
        // Runs on every API level, pushing the changed configuration into the shared Resources.
        res.updateConfiguration(config, dm);
    }

    /**
     * Reads every aggregated_cache row into a map keyed by the key column split on '!', and
     * reports through callback: the map when non-empty, the string faild when empty, Boolean.FALSE
     * on SQLException. The boolean result is false on every path, and rows sharing a key keep only
     * the last one read.
     */
    public static boolean loadAggregatedCache(android.database.sqlite.SQLiteDatabase db, SessionCallback callback) {
        android.database.Cursor cursor = null;
        try {
            java.util.HashMap<java.util.List<java.lang.String>, CacheEntry> aggregateRecordMap = new java.util.HashMap<>();
            cursor = db.rawQuery("select * from aggregated_cache", null);
            while (cursor.moveToNext()) {
                CacheEntry ent = new CacheEntry();
                ent.key = splitBang(cursor.getString(cursor.getColumnIndex("key")));
                ent.label = splitBang(cursor.getString(cursor.getColumnIndex("label")));
                ent.count = cursor.getInt(cursor.getColumnIndex("count"));
                ent.value = cursor.getInt(cursor.getColumnIndex("value"));
                ent.timeWindowNum = cursor.getString(cursor.getColumnIndex("timeWindowNum"));
                // totalTimestamp is stored as text and parsed here; a non-numeric value throws
                // NumberFormatException, which only the SQLException handler would not catch.
                ent.totalTimestamp = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndex("totalTimestamp")));
                aggregateRecordMap.put(splitBang(cursor.getString(cursor.getColumnIndex("key"))), ent);
            }
            if (aggregateRecordMap.size() > 0) {
                callback.onResult(aggregateRecordMap, false);
            } else {
                callback.onResult("faild", false);
            }
        } catch (android.database.SQLException ex) {
            callback.onResult(java.lang.Boolean.FALSE, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static final BufferedSink buffer(final Sink sink) {
        return Okio.buffer(sink);
    }

    public static final void closeWithSuppressed(java.io.Closeable closeable, java.lang.Throwable cause) {
        // With no pending cause, close failures propagate unchecked; with a cause, a close failure
        // is attached to it so the first error stays the one reported.
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (java.lang.Throwable suppressor) {
                        // The close failure is added to cause as a suppressed exception through
                        // reflective addSuppressed.
                        Method addSuppressed = Throwable.class.getMethod("addSuppressed", Throwable.class);
                        if (addSuppressed != null) {
                            addSuppressed.invoke(cause, suppressor);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static final <T> int collectionSizeOrDefault(java.lang.Iterable<? extends T> iterable, int defaultSize) {
        // Non-collection iterables cannot report a size without iteration, so defaultSize is
        // returned instead; a List of 3 gives 3 whatever defaultSize is.
        return ((iterable instanceof java.util.Collection) ? ((java.util.Collection) iterable).size() : defaultSize);
    }

    /**
     * Returns a 100x100 image whose encoding was aimed at under 32768 bytes: PNG, then JPEG at
     * falling quality while the bytes stay at or over that size. The input is
     * recycled whenever its size differs from 100x100, so callers must not use it afterwards; at
     * exactly 100x100 the same bitmap is used and stays live.
     */
    public static android.graphics.Bitmap compressThumbnail(final android.graphics.Bitmap thumBitmap) {
        int target = 100;
        android.graphics.Bitmap bit = thumBitmap;
        if (((target != thumBitmap.getWidth())) || ((target != thumBitmap.getHeight()))) {
            // The scaled copy is made with filtering before the original is recycled.
            android.graphics.Bitmap newbit = android.graphics.Bitmap.createScaledBitmap(thumBitmap, target, target, true);
            thumBitmap.recycle();
            bit = newbit;
        }
        android.graphics.Bitmap resbit = null;

        int quality = 100;
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        bit.compress(android.graphics.Bitmap.CompressFormat.PNG, quality, baos);

        // Each pass clears the stream and re-encodes as JPEG 10 points lower, 90, 80 and so on
        // down to 0, after which the loop ends even if the bytes are still 32768 or more.
        while (baos.toByteArray().length >= 32768) {
            baos.reset();
            quality -= 10;
            if (quality < 0) {
                quality = 0;
            }
            bit.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality == 0) {
                break;
            }
        }

        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(baos.toByteArray());
        // The result is decoded from the compressed bytes, so it is a new bitmap and carries any
        // JPEG loss.
        resbit = android.graphics.BitmapFactory.decodeStream(bais);

        try {
            baos.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            bais.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        return resbit;
    }

    /**
     * Builds a ColorStateList from a selector document: each direct item child gives one color and
     * one state spec, kept in document order.
     */
    public static android.content.res.ColorStateList parseColorStateList(android.content.res.Resources r, XmlPullParser parser, android.content.res.Resources.Theme theme) throws java.io.IOException, XmlPullParserException {
        final android.util.AttributeSet attrs = android.util.Xml.asAttributeSet(parser);
        int type;
        // Skips all events before the first start tag; a document with none is rejected.
        while (((type = parser.next()) != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT)) {
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        java.lang.String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items count only exactly one level below the selector; deeper tags are skipped and an
        // end tag above that depth ends the list.
        final int innerDepth = parser.getDepth() + 1;
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;

        while (true) {
            type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            final int depth = parser.getDepth();
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }
            if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            // Magenta is the fallback when an item has no color attribute.
            int baseColor = android.graphics.Color.MAGENTA;
            float alphaMod = 1.0f;

            android.content.res.TypedArray a;
            if (theme == null) {
                a = r.obtainAttributes(attrs,
                        android.support.v7.appcompat.R.styleable.ColorStateListItem);
            } else {
                a = theme.obtainStyledAttributes(attrs,
                        android.support.v7.appcompat.R.styleable.ColorStateListItem, 0, 0);
            }
            baseColor = a.getColor(
                    android.support.v7.appcompat.R.styleable.ColorStateListItem_android_color,
                    baseColor);
            // android:alpha takes precedence over the appcompat alpha attribute; with neither, the
            // multiplier stays 1.
            if (a.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(
                        android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha, alphaMod);
            } else if (a.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha,
                        alphaMod);
            }
            a.recycle();
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            int j = 0;
            // Every attribute other than color and the two alphas is a state: true adds its
            // resource id and false adds the negated id, so state_pressed=false becomes
            // -state_pressed.
            for (int i = 0; i < numAttrs; ++i) {
                final int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId == android.R.attr.color ||
                        stateResId == android.R.attr.alpha ||
                        stateResId == android.support.v7.appcompat.R.attr.alpha) {
                    continue;
                }
                stateSpec[j++] = attrs.getAttributeBooleanValue(i, false) ? stateResId : -stateResId;
            }
            // Cuts the array down to the j states actually written.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // The item alpha scales the color's own alpha: alpha 0x80 (128) with alphaMod 0.5
            // gives round(64.0) = 64.
            final int color = android.support.v4.graphics.ColorUtils.setAlphaComponent(baseColor,
                    Math.round(android.graphics.Color.alpha(baseColor) * alphaMod));
            listSize++;
            // Both arrays start at 20 and, when full, grow to twice the old count, or 8 if that
            // count is at most 4; the 21st item grows them to 40.
            if (colorList.length < listSize) {
                int[] newColorList = new int[(listSize - 1) <= 4 ? 8 : (listSize - 1) * 2];
                System.arraycopy(colorList, 0, newColorList, 0, listSize - 1);
                colorList = newColorList;
            }
            colorList[listSize - 1] = color;
            if (stateSpecList.length < listSize) {
                final Object[] newArray = (Object[]) java.lang.reflect.Array.newInstance(
                        stateSpecList.getClass().getComponentType(), ((listSize - 1) > 4) ? (listSize - 1) * 2 : 8);
                System.arraycopy(stateSpecList, 0, newArray, 0, listSize - 1);
                stateSpecList = (int[][]) newArray;
            }
            stateSpecList[listSize - 1] = stateSpec;
        }

        // The copies trim the oversized working arrays to exactly listSize entries.
        final int[] colors = new int[listSize];
        final int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new android.content.res.ColorStateList(stateSpecs, colors);
    }

    /**
     * Parses an IPv6 literal in input from pos up to limit into 16 bytes, or returns null when the
     * text is invalid. Groups are 1 to 4 hex digits, at most one :: is allowed, and the last group
     * may be a dotted IPv4 address.
     */
    public static final java.net.InetAddress parseInetAddress(java.lang.String input, int pos, int limit) {
        try {
            byte[] address = new byte[16];
            int b = 0;
            int compress = -1;
            int groupOffset = -1;
            int i = pos;
            while (i < limit) {
                // Another group would need more than 16 bytes, so too many groups is invalid.
                if (b == address.length) {
                    return null;
                }
                if ((i + 2 <= limit) && input.startsWith("::", i)) {
                    if (compress != -1) {
                        return null;
                    }
                    // The :: itself reserves one zero group; compress marks the byte offset where
                    // the bytes after the :: begin, which are shifted right at the end.
                    b += 2;
                    compress = b;
                    // A trailing :: leaves nothing more to parse.
                    if (i + 2 == limit) {
                        break;
                    }
                    groupOffset = i + 2;
                } else {
                    if (b != 0) {
                        // After the first group each group must start with a colon, except that a
                        // dot means the group just read began an IPv4 tail.
                        if (!input.startsWith(":", i)) {
                            if (input.startsWith(".", i)) {
                                // the last group is the start of an embedded IPv4 address
                                boolean ipv4Found = true;
                                // The IPv4 bytes overwrite the two bytes already written for that
                                // group, rescanning its text from groupOffset.
                                int addressOffset = b - 2;
                                int ipv4Index = addressOffset;
                                int ipv4Pos = groupOffset;
                                while (ipv4Pos < limit) {
                                    if (ipv4Index == address.length) {
                                        ipv4Found = false;
                                        break;
                                    }
                                    if (ipv4Index != addressOffset) {
                                        if (input.charAt(ipv4Pos) != '.') {
                                            ipv4Found = false;
                                            break;
                                        }
                                        ipv4Pos++;
                                    }
                                    int value = 0;
                                    int groupLimit = ipv4Pos;
                                    while (groupLimit < limit) {
                                        char c = input.charAt(groupLimit);
                                        if (c < '0' || c > '9') {
                                            break;
                                        }
                                        // A digit after a leading zero is rejected, so 01 fails
                                        // while 0 alone is fine.
                                        if ((value == 0) && (ipv4Pos != groupLimit)) {
                                            ipv4Found = false;
                                            break;
                                        }
                                        value = (value * 10) + c - 48;
                                        // Each octet must be 0 to 255; 256 fails here.
                                        if (value > 255) {
                                            ipv4Found = false;
                                            break;
                                        }
                                        groupLimit++;
                                    }
                                    if (!ipv4Found || groupLimit - ipv4Pos == 0) {
                                        ipv4Found = false;
                                        break;
                                    }
                                    address[ipv4Index] = (byte) value;
                                    ipv4Index++;
                                    ipv4Pos = groupLimit;
                                }
                                // Exactly four octets are required; 1.2.3 leaves ipv4Index short
                                // and fails.
                                if (ipv4Found && ipv4Index != addressOffset + 4) {
                                    ipv4Found = false;
                                }
                                if (!ipv4Found) {
                                    return null;
                                }
                                // The tail adds four bytes in all, two over the old group plus
                                // these two, and parsing stops because the tail must be last.
                                b += 2;
                                break;
                            }
                            return null;
                        }
                        i++;
                    }
                    groupOffset = i;
                }
                i = groupOffset;
                int hextet = 0;
                for (; i < limit; i++) {
                    // Reads up to the first non-hex character; no digits or more than four is
                    // invalid.
                    int hexDigit = okhttp3.internal.Util.decodeHexDigit(input.charAt(i));
                    if (hexDigit == -1) {
                        break;
                    }
                    hextet = (hextet << 4) + hexDigit;
                }
                int groupLength = i - groupOffset;
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                address[b++] = (byte) (hextet >>> 8 & 0xff);
                address[b++] = (byte) (hextet & 0xff);
            }
            // Fewer than 16 bytes is valid only with a ::; the bytes after compress move to the
            // end and the gap is zeroed. For ::1, b is 4 and compress 2, so bytes 2..3 move to
            // 14..15 and bytes 2..13 become zero.
            if (b != address.length) {
                if (compress == -1) {
                    return null;
                }
                int groupLength = b - compress;
                java.lang.System.arraycopy(address, compress, address, address.length - groupLength, groupLength);
                java.util.Arrays.fill(address, compress, (address.length - b) + compress, (byte) 0);
            }
            return java.net.InetAddress.getByAddress(address);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Fills array with element from fromIndex up to toIndex; bit 2 of mask resets fromIndex to 0
     * and bit 4 resets toIndex to array.length, so mask 6 fills the whole array.
     */
    public static void fill(java.lang.Object[] array, java.lang.Object element, int fromIndex, int toIndex, int mask) {
        if ((mask & 2) != 0) {
            fromIndex = 0;
        }
        if ((mask & 4) != 0) {
            toIndex = array.length;
        }
        java.util.Arrays.fill(array, fromIndex, toIndex, element);
    }

    /**
     * Maps a CacheEntry to aggregated_cache columns; key and label lists are joined with '!',
     * which splitBang reverses only when no element contains '!' and the last element is not
     * empty.
     */
    public static android.content.ContentValues toContentValues(CacheEntry entry) {
        android.content.ContentValues newEntry = new android.content.ContentValues();
        newEntry.put("key", joinBang(entry.key));
        newEntry.put("label", joinBang(entry.label));
        newEntry.put("count", java.lang.Long.valueOf(entry.count));
        newEntry.put("value", java.lang.Long.valueOf(entry.value));
        newEntry.put("totalTimestamp", java.lang.Long.valueOf(entry.totalTimestamp));
        newEntry.put("timeWindowNum", entry.timeWindowNum);
        return newEntry;
    }

    /**
     * Finds the APK Signing Block in the file behind fc and returns its bytes, from the leading
     * size through the footer, with the block's file offset. Moves fc's position as it reads.
     */
    public static Pair<ByteBuffer, java.lang.Long> findApkSigningBlock(FileChannel fc) throws ChannelException, java.io.IOException {
        long fileSize = fc.size();
        // 22 bytes is the smallest End of Central Directory record, one with an empty comment.
        if (fileSize < 22L) {
            throw new java.io.IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }
        long maxEocdOffset = fileSize - 22L;
        // The comment length field is 16 bits, so the record can sit at most 65535 bytes before
        // the last possible position.
        long maxCommentLength = Math.min(maxEocdOffset, 65535L);
        int commentLength = 0;
        while (true) {
            if (commentLength > maxCommentLength) {
                throw new java.io.IOException("ZIP End of Central Directory (EOCD) record not found");
            }
            // Scans backwards one byte per pass, trying comment length 0 first, which means the
            // record ends the file.
            long eocdOffset = maxEocdOffset - commentLength;
            ByteBuffer magicInt = ByteBuffer.allocate(4);
            fc.position(eocdOffset);
            fc.read(magicInt);
            magicInt.order(ByteOrder.LITTLE_ENDIAN);
            // A signature match alone is not enough: the comment length stored 20 bytes into the
            // record must equal the bytes left after it, which rules out signature bytes inside a
            // comment.
            if (magicInt.getInt(0) == 101010256) {
                ByteBuffer comment = ByteBuffer.allocate(2);
                fc.position(eocdOffset + 20L);
                fc.read(comment);
                comment.order(ByteOrder.LITTLE_ENDIAN);
                short actualCommentLength = comment.getShort(0);
                if (actualCommentLength == commentLength) {
                    ByteBuffer centralDirOffsetBuf = ByteBuffer.allocate(4);
                    centralDirOffsetBuf.order(ByteOrder.LITTLE_ENDIAN);
                    // The central directory offset is the 4-byte field 16 bytes into the record,
                    // which is 6 bytes before the comment.
                    fc.position(fc.size() - actualCommentLength - 6L);
                    fc.read(centralDirOffsetBuf);
                    long offsetToCentralDir = centralDirOffsetBuf.getInt(0);
                    // The offset must leave room for the 24-byte footer plus the 8-byte leading
                    // size field, hence 32.
                    if (offsetToCentralDir < 32L) {
                        throw new ChannelException("APK too small for APK Signing Block. ZIP Central Directory offset: " + offsetToCentralDir);
                    }
                    // The 24-byte footer just before the central directory holds the block size
                    // and then two 8-byte magic values, all little-endian.
                    fc.position(offsetToCentralDir - 24L);
                    ByteBuffer footer = ByteBuffer.allocate(24);
                    fc.read(footer);
                    footer.order(ByteOrder.LITTLE_ENDIAN);
                    if (footer.getLong(8) != 2334950737559900225L ||
                            footer.getLong(16) != 3617552046287187010L) {
                        throw new ChannelException("No APK Signing Block before ZIP Central Directory");
                    }
                    long sizeInFooter = footer.getLong(0);
                    // The size excludes the leading 8-byte size field, so it must be at least the
                    // 24-byte footer and small enough that adding 8 still fits in an int.
                    if (sizeInFooter < footer.capacity() || sizeInFooter > 2147483639L) {
                        throw new ChannelException("APK Signing Block size out of range: " + sizeInFooter);
                    }
                    int totalSize = (int) (8L + sizeInFooter);
                    // Example: central directory at 10000 with footer size 4000 gives totalSize
                    // 4008 and a block starting at 5992.
                    long offsetToSignBlock = offsetToCentralDir - totalSize;
                    if (offsetToSignBlock < 0L) {
                        throw new ChannelException("APK Signing Block offset out of range: " + offsetToSignBlock);
                    }
                    fc.position(offsetToSignBlock);
                    ByteBuffer block = ByteBuffer.allocate(totalSize);
                    fc.read(block);
                    block.order(ByteOrder.LITTLE_ENDIAN);
                    long sizeInHeader = block.getLong(0);
                    // The same size appears in the block's first 8 bytes; a mismatch means the
                    // footer did not belong to a real block.
                    if (sizeInHeader != sizeInFooter) {
                        throw new ChannelException("APK Signing Block sizes in header and footer do not match: " + sizeInHeader + " vs " + sizeInFooter);
                    }
                    return new Pair<ByteBuffer, java.lang.Long>(block, java.lang.Long.valueOf(offsetToSignBlock));
                }
            }
            commentLength++;
        }
    }

    /**
     * Splits a block from findApkSigningBlock into id-to-value buffers in file order. content must
     * be little-endian, and its position and limit are restored before the entries are read.
     */
    public static Map<java.lang.Integer, ByteBuffer> parseSigningBlockPairs(ByteBuffer content) throws ChannelException {
        if (content.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        // Entries lie between the 8-byte leading size and the 24-byte footer.
        int end = content.capacity() - 24;
        if (end < 8) {
            throw new IllegalArgumentException("end < start: " + end + " < 8");
        }
        int capacity = content.capacity();
        if (end > content.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = content.limit();
        int originalPosition = content.position();
        int entryIndex = 0;
        ByteBuffer pairs;
        try {
            ((Buffer) content).position(0);
            ((Buffer) content).limit(end);
            ((Buffer) content).position(8);
            // slice shares content's bytes, so each entry buffer is a view over the same backing
            // array.
            pairs = content.slice();
            pairs.order(content.order());
        } finally {
            ((Buffer) content).position(0);
            ((Buffer) content).limit(originalLimit);
            ((Buffer) content).position(originalPosition);
        }

        Map<java.lang.Integer, ByteBuffer> result = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            entryIndex++;
            if (pairs.remaining() < 8) {
                throw new ChannelException("Insufficient data to read size of APK Signing Block entry #" + entryIndex);
            }
            long lenLong = pairs.getLong();
            // An entry's length covers the 4-byte id plus the value, so it must be at least 4 and
            // no more than the bytes left.
            if (lenLong < 4L || lenLong > java.lang.Integer.MAX_VALUE) {
                throw new ChannelException("APK Signing Block entry #" + entryIndex
                        + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            // nextEntryPos is fixed before the id is read, so the loop can jump past the value
            // wherever slicing leaves the position.
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new ChannelException("APK Signing Block entry #" + entryIndex
                        + " size out of range: " + len + ", available: " + pairs.remaining());
            }
            java.lang.Integer id = pairs.getInt();
            int valueSize = len - 4;
            if (valueSize < 0) {
                throw new IllegalArgumentException("size: " + valueSize);
            }
            int originalLimit2 = pairs.limit();
            int originalPosition2 = pairs.position();
            // Example: with position 100 after the length 12, the id is at 100..103, the value
            // slice at 104..111, and the next entry at 112.
            int valueEnd = valueSize + originalPosition2;
            if (valueEnd < originalPosition2 || valueEnd > originalLimit2) {
                throw new BufferUnderflowException();
            }
            ((Buffer) pairs).limit(valueEnd);
            ByteBuffer entry;
            try {
                entry = pairs.slice();
                entry.order(pairs.order());
                ((Buffer) pairs).position(valueEnd);
            } finally {
                ((Buffer) pairs).limit(originalLimit2);
            }
            // A repeated id replaces the earlier value, while LinkedHashMap keeps the key at its
            // first position.
            result.put(id, entry);
            ((Buffer) pairs).position(nextEntryPos);
        }
        return result;
    }

    /**
     * Starts SMS verification for phone by POSTing appId, phone, time and a signature built from
     * key; key itself is not sent, only hashed into the signature.
     */
    public static Response<org.json.JSONObject> buildSmsVerifyRequest(String key, String appId, String phone, long time) {
        java.lang.String uuid = UUID.randomUUID().toString().trim();

        // randomStr is a fresh dashless UUID in braces, 34 characters, so each call signs a
        // different string.
        java.lang.String randomStr = "{" + uuid.replaceAll("-", "") + "}";
        // time is followed directly by randomStr with no separator, as in a|k|p|123{...}.
        java.lang.String rawSign = appId + "|" + key + "|" + phone + "|" + time + randomStr;

        java.lang.String md5Hex = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] rawSignBytes = rawSign.getBytes("UTF-8");
            byte[] standarMd5Bytes = md.digest(rawSignBytes);
            StringBuilder sb = new StringBuilder(standarMd5Bytes.length * 2);
            // Lowercase hex with a leading zero for bytes below 0x10, so byte 0x0a becomes 0a and
            // the digest is 32 characters.
            for (int i = 0; i < standarMd5Bytes.length; i++) {
                if ((standarMd5Bytes[i] & 0xff) < 0x10)
                    sb.append("0");
                sb.append(java.lang.Integer.toHexString(standarMd5Bytes[i] & 0xff));
            }
            md5Hex = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature is randomStr followed by the hex digest, 66 characters before encoding.
        java.lang.String clientSignature = (randomStr + md5Hex);

        java.lang.String encodedSign = "";
        try {
            // No line breaks, and '-' and '_' in place of '+' and '/'.
            encodedSign = android.util.Base64.encodeToString(clientSignature.getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
        }

        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("appId", appId);
        data.put("phone", phone);
        data.put("timestamp", time);
        data.put("sign", encodedSign);
        data.put("clientType", "Android");

        Response<java.lang.String> r = postJson("api/smsverify/start", JsonUtils.mapToJson(data));

        Response<org.json.JSONObject> response = new Response<org.json.JSONObject>();
        response.code = r.code;
        response.msg = r.msg;
        // On 200 the body string is parsed as JSON; a parse error turns the result into code -1
        // with the exception text as msg.
        if (r.code == 200) {
            try {
                response.body = new org.json.JSONObject(r.body);
            } catch (org.json.JSONException ex) {
                response.code = -1;
                response.msg = ex.toString();
            }
        } else if (r.code == 400) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(response.msg);
                json.put("timestamp", r.body);
                response.body = json;
            } catch (org.json.JSONException ex) {
                response.code = -1;
                response.body = new org.json.JSONObject();
            }
        }
        return response;
    }

    /**
     * POSTs content as JSON to path under a fixed HTTPS base URL and returns code 200 with the
     * URL-decoded body, the HTTP status with the error text in msg, or -1 with the exception
     * message. At most 500 characters of either stream are read.
     */
    public static Response<java.lang.String> postJson(String path, org.json.JSONObject content) {
        Response<java.lang.String> response = new Response<java.lang.String>();
        java.io.InputStream is = null;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL("https://mobileauth.yunpian.com/".concat(path));
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Extra headers go on first, so the Content-Type set below replaces an extra header of
            // the same name.
            applyExtraHeaders(urlConnection);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Only connecting has a timeout here; reading uses the connection's default.
            urlConnection.setConnectTimeout(5000);

            final int SHOW_MAX_MSG_LEN = 500;
            java.io.OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(content.toString().getBytes());
            os.flush();
            os.close();

            if (200 == urlConnection.getResponseCode()) {
                is = urlConnection.getInputStream();
                java.lang.String rs = java.net.URLDecoder.decode(readUpTo(is, SHOW_MAX_MSG_LEN), "UTF-8");
                response.code = 200;
                response.body = rs;
            } else {
                is = urlConnection.getErrorStream();
                java.lang.String rs = readUpTo(is, SHOW_MAX_MSG_LEN);
                response.code = urlConnection.getResponseCode();
                response.msg = rs;
                if (response.code == 400) {
                    // the server time from the Date header is passed back as the body
                    java.util.Map<java.lang.String, java.lang.String> headers = new java.util.LinkedHashMap<java.lang.String, java.lang.String>();
                    // Header fields are walked by index until getHeaderField returns null.
                    for (int i = 0; ; i++) {
                        String val = urlConnection.getHeaderField(i);
                        if (val == null) break;
                        headers.put(urlConnection.getHeaderFieldKey(i), val);
                    }
                    if (headers.containsKey("Date")) {
                        String str_date = headers.get("Date");
                        // Date.parse gives milliseconds since the epoch, so body becomes that
                        // number as a decimal string.
                        response.body = java.lang.String.valueOf(java.util.Date.parse(str_date));
                    }
                }
                // Non-200 responses go to logError, which writes only when logging is enabled.
                logError(url.getPath() + " " + response.toString());
            }
        } catch (Exception ex) {
            response.code = -1;
            response.msg = ex.getMessage();
        } finally {
            // The stream and connection are released on every path, including after exceptions.
            if (is != null)
                try {
                    is.close();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return response;
    }

    /**
     * Returns the cached Application, or on first use gets one by invoking
     * ActivityThread.getApplication on the object from c.b.a.a.j.g.b() and stores it through
     * setApplication; throws NullPointerException when that yields nothing.
     */
    public static android.app.Application getApplicationInstance() {
        if (application != null)
            return application;
        c.b.a.a.j lifecycle = c.b.a.a.j.g;
        android.app.Application reflected = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = lifecycle.b();
            Object result = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if (result != null) {
                reflected = (Application) result;
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // setApplication ignores null, so the check below is what catches a failed reflection.
        setApplication(reflected);
        if (application == null) {
            throw new NullPointerException("reflect failed.");
        }
        java.lang.String processName = "";
        try {
            java.lang.String cmdReadResult = "";
            @SuppressWarnings("resource")
            java.io.BufferedReader cmdlineReader = new java.io.BufferedReader(
                    new java.io.FileReader(new java.io.File("/proc/" + android.os.Process.myPid() + "/cmdline")));
            cmdReadResult = cmdlineReader.readLine().trim();
            cmdlineReader.close();
            processName = cmdReadResult;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        if (android.text.TextUtils.isEmpty(processName)) {
            try {
                android.app.ActivityManager am = (android.app.ActivityManager) getApplicationInstance()
                        .getSystemService(android.app.Activity.ACTIVITY_SERVICE);
                if (am != null) {
                    java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am
                            .getRunningAppProcesses();
                    if (processInfos != null && processInfos.size() != 0) {
                        int mPid = android.os.Process.myPid();
                        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                            if (info.pid == mPid && info.processName != null) {
                                processName = info.processName;
                                break;
                            }
                        }
                    }
                }
            } catch (java.lang.Exception e) {
                // do nothing
            }
            if (android.text.TextUtils.isEmpty(processName)) {
                try {
                    android.app.Application mApplicationObj = getApplicationInstance();
                    java.lang.reflect.Field mLoadedApkField = mApplicationObj.getClass().getField("mLoadedApk");
                    mLoadedApkField.setAccessible(true);

                    java.lang.Object mLoadedApk = mLoadedApkField.get(mApplicationObj);
                    java.lang.reflect.Field mActivityThreadField = mLoadedApk.getClass()
                            .getDeclaredField("mActivityThread");
                    mActivityThreadField.setAccessible(true);
                    java.lang.Object mActivityThread = mActivityThreadField.get(mLoadedApk);
                    java.lang.reflect.Method getProcessNameMethod = mActivityThread.getClass()
                            .getDeclaredMethod("getProcessName");
                    java.lang.String reflectedProcessName = (java.lang.String) getProcessNameMethod.invoke(mActivityThread);
                } catch (java.lang.Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return application;
    }

    /**
     * Turns a timestamp into a running index of 6-minute windows, 240 per day.
     */
    public static java.lang.String formatTimeWindow(long timeStampMs) {
        java.util.Calendar cBegin = java.util.Calendar.getInstance();
        cBegin.setTimeInMillis(timeStampMs);
        // Window within the day, 1 to 240: 13:47 gives 130 + 7 + 1 = 138.
        int currentTimeWindow = (10 * cBegin.get(java.util.Calendar.HOUR_OF_DAY)) + (cBegin.get(java.util.Calendar.MINUTE) / 6) + 1;

        long day = 0;
        try {
            // Parsing 1970 gives the start of that year in the default time zone, so days are
            // counted from local midnight of the epoch day.
            long diff = timeStampMs - new SimpleDateFormat("yyyy").parse("1970").getTime();
            long days = diff / 86400000L;
            // Any remainder rounds the day count up, so 1.5 days after that point counts as day 2.
            if (diff % 86400000L > 0L) {
                day = 1;
            }
            day += days;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        // Example: day 2 and window 138 give 2 * 240 + 138 - 1 = 617. If the parse throws, day
        // stays 0.
        return java.lang.String.valueOf(day * 10 * 24 + currentTimeWindow - 1);
    }

    /**
     * Returns the value stored under id 1903654775 in the APK Signing Block of apkFile, decoded as
     * UTF-8, or null when the file cannot be read, has no block, or lacks that entry.
     */
    public static java.lang.String readApkChannel(java.io.File apkFile) {
        Map<java.lang.Integer, ByteBuffer> idValuePairs = null;
        RandomAccessFile apk = null;
        FileChannel apkChannel = null;
        try {
            apk = new RandomAccessFile(apkFile, "r");
            apkChannel = apk.getChannel();
            idValuePairs = parseSigningBlockPairs(findApkSigningBlock(apkChannel).first);
        } catch (ChannelException e) {
            // ignore
        } catch (java.io.IOException e) {
            // ignore
        } finally {
            if (apkChannel != null) {
                try {
                    apkChannel.close();
                } catch (java.io.IOException e) {
                    // ignore
                }
            }
            if (apk != null) {
                try {
                    apk.close();
                } catch (java.io.IOException e) {
                    // ignore
                }
            }
        }

        byte[] b = null;
        ByteBuffer buffer;
        if (idValuePairs != null && (buffer = idValuePairs.get(1903654775)) != null) {
            // The value buffer is a slice of the block's heap array, so its bytes run from
            // arrayOffset plus position to arrayOffset plus limit; the file is already closed,
            // which does not matter because the array is in memory.
            b = java.util.Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.arrayOffset() + buffer.limit());
        }

        if (b != null) {
            try {
                return new String(b, "UTF-8");
            } catch (java.io.UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Installs app as the shared Application. Null is ignored and the same instance again does
     * nothing. The first install registers c.b.a.a.j.g for activity lifecycle callbacks and
     * submits one c.b.a.a.a_2 task; a later, different Application takes over the callbacks after
     * c.b.a.a.j.g.a is cleared, without the task being resubmitted.
     */
    public static void setApplication(android.app.Application app) {
        if (app == null) {
            return;
        }
        if (application == null) {
            application = app;
            c.b.a.a.j lifecycle = c.b.a.a.j.g;
            app.registerActivityLifecycleCallbacks(lifecycle);
            Runnable[] runnables = new Runnable[]{new c.b.a.a.a_2()};
            for (Runnable runnable : runnables) {
                Map pools = c.b.a.a.g_2.b;
                ExecutorService service;
                // The nested map, outer key -2 and inner key 5, is read and filled under its own
                // lock, so two first calls through this path create at most one executor.
                synchronized (pools) {
                    Map priorityPools = (Map) pools.get(-2);
                    if (priorityPools == null) {
                        ConcurrentHashMap newPools = new ConcurrentHashMap<>();
                        service = c.b.a.a.g_2.b_2.a(-2, 5);
                        newPools.put(5, service);
                        pools.put(-2, newPools);
                    } else {
                        service = (ExecutorService) priorityPools.get(5);
                        if (service == null) {
                            service = c.b.a.a.g_2.b_2.a(-2, 5);
                            priorityPools.put(5, service);
                        }
                    }
                }
                // The task is submitted after the lock is released.
                service.execute(runnable);
            }
        } else {
            if (application.equals(app)) {
                return;
            } else {
                android.app.Application previous = application;
                c.b.a.a.j lifecycle = c.b.a.a.j.g;
                lifecycle.a.clear();
                previous.unregisterActivityLifecycleCallbacks(lifecycle);
                application = app;
                app.registerActivityLifecycleCallbacks(lifecycle);
            }
        }
    }

    /**
     * Caps the system table: below 128 rows each call adds a row; at exactly 128 one __meta_ve_of
     * marker row is added with count 1; after that each call only increments the marker. The 130th
     * call therefore leaves 129 rows and a marker count of 2.
     */
    public static void insertSystemCount(android.database.sqlite.SQLiteDatabase db, java.lang.String desc, long eventCount, long lastSystemTime) {
        try {
            int index = countRows(db, "system");
            if (index < 128) {
                android.content.ContentValues value = new android.content.ContentValues();
                value.put("key", desc);
                value.put("timeStamp", lastSystemTime);
                value.put("count", eventCount);
                db.insert("system", null, value);
            } else if (index == 128) {
                android.content.ContentValues value = new android.content.ContentValues();
                value.put("key", "__meta_ve_of");
                value.put("timeStamp", java.lang.System.currentTimeMillis());
                value.put("count", 1);
                db.insert("system", null, value);
            } else {
                try {
                    db.beginTransaction();
                    java.lang.String updateSql = "update system set count=count+1 where key like '"
                            + "__meta_ve_of" + "'";
                    db.execSQL(updateSql);
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null)
                        db.endTransaction();
                }
            }
        } catch (android.database.SQLException ex) {
        }
    }

    /**
     * Joins sequence elements into one string, with mask choosing defaults: bit 1 separator ", ",
     * bit 2 empty prefix, bit 4 empty postfix, bit 8 no limit, bit 16 truncated "...". Elements a,
     * b, c with limit 2 and otherwise defaults give a, b, ...
     */
    public static java.lang.String joinToString(kotlin.sequences.Sequence sequence, java.lang.CharSequence separator, java.lang.CharSequence prefix, java.lang.CharSequence postfix, int limit, java.lang.CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask) {
        try {
            if ((mask & 1) != 0) {
                separator = ", ";
            }
            java.lang.CharSequence postfixText = "";
            java.lang.CharSequence prefixText;
            if ((mask & 2) != 0) {
                prefixText = "";
            } else {
                prefixText = prefix;
            }
            if ((mask & 4) == 0) {
                postfixText = postfix;
            }
            if ((mask & 8) != 0) {
                limit = -1;
            }
            java.lang.CharSequence truncatedText;
            if ((mask & 16) != 0) {
                truncatedText = "...";
            } else {
                truncatedText = truncated;
            }
            java.lang.StringBuilder builder = new java.lang.StringBuilder();
            builder.append(prefixText);
            int count = 0;
            for (Iterator iterator = sequence.iterator(); iterator.hasNext(); ) {
                Object element = iterator.next();
                // The separator is written before the limit check, so the truncation marker
                // follows a separator.
                if (++count > 1) {
                    builder.append(separator);
                }
                if (limit >= 0 && count > limit) {
                    break;
                }
                // appendElement applies transform, or formats the element itself when transform is
                // null.
                appendElement(builder, element, transform);
            }
            if (limit >= 0 && count > limit) {
                builder.append(truncatedText);
            }
            builder.append(postfixText);
            return builder.toString();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Compares byteCount bytes of both arrays from the given offsets; out-of-range offsets throw
     * ArrayIndexOutOfBoundsException, and byteCount 0 returns true.
     */
    public static final boolean regionMatches(byte[] array, int thisOffset, byte[] other, int otherOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (array[i + thisOffset] != other[i + otherOffset]) {
                return false;
            }
        }
        return true;
    }

    public static final void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int byteCount) {
        java.lang.System.arraycopy(source, sourceOffset, target, targetOffset, byteCount);
    }

    /**
     * Reads is as UTF-8 and joins all lines with their line breaks dropped, so a\nb becomes ab;
     * closing the reader also closes is.
     */
    public static java.lang.String readAllText(java.io.InputStream is) throws java.io.IOException {
        java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(is, "utf-8"));
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        java.lang.String out = "";
        while ((out = br.readLine()) != null) {
            sb.append(out);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Groups aggregated rows by key, keeping row order within each list; returns null when the
     * table is empty or the query fails.
     */
    public static java.util.Map<java.lang.String, java.util.List<StatRecords.AggregateRecord>> loadAggregatedStats(android.database.sqlite.SQLiteDatabase db) {
        android.database.Cursor cursor = null;
        try {
            int counter = countRows(db, "aggregated");
            if (counter > 0) {
                cursor = db.rawQuery("select * from aggregated", null);
                java.util.HashMap<java.lang.String, java.util.List<StatRecords.AggregateRecord>> nameStats = new java.util.HashMap<java.lang.String, java.util.List<StatRecords.AggregateRecord>>();
                while (cursor.moveToNext()) {
                    java.lang.String key = cursor.getString(cursor.getColumnIndex("key"));
                    java.util.List<StatRecords.AggregateRecord> records = null;
                    if (nameStats.containsKey(key)) {
                        records = nameStats.get(key);
                        nameStats.remove(key);
                    } else {
                        records = new java.util.ArrayList<StatRecords.AggregateRecord>();
                    }
                    StatRecords.AggregateRecord r = new StatRecords.AggregateRecord();
                    r.label = splitBang(cursor.getString(cursor.getColumnIndex("label")));
                    r.value = cursor.getLong(cursor.getColumnIndex("value"));
                    r.totalTimestamp = cursor.getLong(cursor.getColumnIndex("totalTimestamp"));
                    // timeWindowNum is text parsed as an int; a non-numeric value throws
                    // NumberFormatException out of this method.
                    r.timeWindowNum = java.lang.Integer.parseInt(cursor.getString(cursor.getColumnIndex("timeWindowNum")));
                    r.count = (int) cursor.getLong(cursor.getColumnIndex("count"));
                    records.add(r);
                    nameStats.put(key, records);
                }
                return nameStats;
            }
        } catch (android.database.SQLException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Adds an error prefix and writes only when QPOneLogin.logEnabled is set.
     */
    public static void logError(java.lang.String message) {
        if (QPOneLogin.logEnabled) {
            writeLogFile("error ".concat(java.lang.String.valueOf(message)));
        }
    }

    /**
     * Deletes every row of tableName and returns true, or false on SQLException; countRows never
     * returns a negative number, so the delete runs whenever no exception occurs first.
     */
    public static boolean clearTable(android.database.sqlite.SQLiteDatabase db, java.lang.String tableName) {
        try {
            int counter = countRows(db, tableName);
            if (counter >= 0) {
                java.lang.String deleteSql = "delete from " + tableName;
                db.execSQL(deleteSql);
            }
            return true;
        } catch (android.database.SQLException ex) {
            return false;
        }
    }

    /**
     * Pair each call with endTrace on the same thread; both skip below API 18, so the pairs stay
     * balanced.
     */
    public static void beginTrace(java.lang.String label) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.os.Trace.beginSection(label);
        }
    }

    /**
     * Encodes bitmap as PNG, which ignores the quality value, and recycles it when clear is true;
     * the bytes are captured before recycling.
     */
    public static byte[] bitmapToPngBytes(android.graphics.Bitmap bitmap, boolean clear) {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 80, baos);
        if (clear)
            bitmap.recycle();
        byte buffer[] = baos.toByteArray();
        try {
            baos.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static final BufferedSource buffered(Source source) {
        return Okio.buffer(source);
    }

    /**
     * Appends the simple class name, or for an anonymous class the part after the last dot such as
     * Outer$1, then a brace and the identity hash in hex; the brace is left open for the caller.
     */
    public static void appendObjectTag(java.lang.Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else {
            String name = o.getClass().getSimpleName();
            if (name.length() <= 0) {
                name = o.getClass().getName();
                final int dot = name.lastIndexOf('.');
                if (dot > 0) name = name.substring(dot + 1);
            }
            sb.append(name).append('{').append(java.lang.Integer.toHexString(java.lang.System.identityHashCode(o)));
        }
    }

    /**
     * Counts rows by running select * and reading the cursor count; any exception, such as a
     * missing table, gives 0.
     */
    public static int countRows(android.database.sqlite.SQLiteDatabase db, java.lang.String tableName) {
        int resultValue = 0;
        android.database.Cursor cursor = null;
        try {
            String countSql = "select * from " + tableName;
            cursor = db.rawQuery(countSql, null);
            resultValue = cursor.getCount();
        } catch (java.lang.Exception ex) {
            resultValue = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultValue;
    }

    /**
     * Returns the ck column of each limitedck row, or null when the table is empty or the query
     * fails.
     */
    public static java.util.List<java.lang.String> loadLimitedCks(android.database.sqlite.SQLiteDatabase db) {
        android.database.Cursor cursor = null;
        try {
            int counter = countRows(db, "limitedck");
            if (counter > 0) {
                cursor = db.rawQuery("select * from limitedck", null);
                java.util.List<java.lang.String> cks = new java.util.ArrayList<java.lang.String>();
                while (cursor.moveToNext()) {
                    cks.add(cursor.getString(cursor.getColumnIndex("ck")));
                }
                return cks;
            }
        } catch (android.database.SQLException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Appends value and a timestamp as one line to a per-day file in a log folder of the app's
     * external files directory. Synchronized so concurrent callers do not interleave writes;
     * returns quietly when external storage is unavailable or the file cannot be created.
     */
    public static synchronized void writeLogFile(java.lang.String value) {
        java.io.File storeDir = QPOneLogin.getInstance().appContext.getExternalFilesDir("welronia_log");
        if (storeDir == null)
            return;

        try {
            String filePath = storeDir.getAbsolutePath();
            String logDate = new java.text.SimpleDateFormat("yyyy-MM-dd")
                    .format(new java.util.Date());
            // One file per day, named yyyy-MM-dd.txt in the default time zone.
            String fileName = logDate + ".txt";
            File saveFile = new File(filePath, fileName);
            if (!saveFile.exists()) {
                try {
                    saveFile.createNewFile();
                } catch (java.io.IOException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            BufferedWriter bw = null;

            try {
                // Opened in append mode so earlier lines of the same day are kept.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFile, true)));
                String string1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                bw.write(value + " " + string1 + "\n");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bw = null;
                }
            }
        } catch (java.lang.Exception ex) {

        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount gives a negative value when either is negative. Example:
        // size 10, offset 8, byteCount 3 fails because only 2 bytes remain.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount="
                    + byteCount);
        }
    }

    /**
     * Estimates the scrollbar thumb size from the first and last laid-out children: without smooth
     * scrolling it is the count of items between them, and with it the pixel span from the start
     * child's decorated start to the end child's decorated end, capped at the total space.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation,
                                          View startChild, View endChild, RecyclerView.LayoutManager lm,
                                          boolean smoothScrollbarEnabled) {
        if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            // Example: positions 4 and 9 give 6 items.
            int itemsBefore = Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild));
            return itemsBefore + 1;
        }

        // smooth scrollbar enabled. try to estimate better.
        final int laidOutArea = orientation.getDecoratedEnd(endChild) - orientation
                .getDecoratedStart(startChild);
        return Math.min(orientation.getTotalSpace(), laidOutArea);
    }

    /**
     * Estimates the scroll offset: the number of items before the laid-out range, or in smooth
     * mode that number times the average item size plus how far the start child sits past the
     * start padding.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation,
                                          View startChild, View endChild, RecyclerView.LayoutManager lm,
                                          boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        final int minPosition = Math.min(lm.getPosition(startChild), lm.getPosition(endChild));
        final int maxPosition = Math.max(lm.getPosition(startChild), lm.getPosition(endChild));
        // With reverseLayout, items before are counted from the end: 50 items with highest
        // laid-out position 44 give 5.
        final int itemsBefore = reverseLayout
                ? Math.max(0, state.getItemCount() - maxPosition - 1)
                : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        final int laidOutArea = Math.abs(orientation.getDecoratedEnd(endChild) - orientation
                .getDecoratedStart(startChild));
        final int itemRange = Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
        final float avgSizePerRow = (float) laidOutArea / itemRange;
        // Example: 300 px across 3 items gives 100 per item; 5 items before and a start child at
        // -20 with zero padding give 500 + 20 = 520.
        return Math.round(itemsBefore * avgSizePerRow + (orientation.getStartAfterPadding()
                - orientation.getDecoratedStart(startChild)));
    }

    /**
     * Estimates total scroll range: the item count, or in smooth mode the average item size times
     * the item count, so 300 px over 3 items with 50 items gives 5000.
     */
    public static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation,
                                         View startChild, View endChild, RecyclerView.LayoutManager lm,
                                         boolean smoothScrollbarEnabled) {
        if (lm.getChildCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        // smooth scrollbar enabled. try to estimate better.
        final int laidOutArea = orientation.getDecoratedEnd(endChild) - orientation
                .getDecoratedStart(startChild);
        final int laidOutRange = Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
        // estimate a size for full list.
        return (int) ((float) laidOutArea / laidOutRange * state.getItemCount());
    }

    public static void endTrace() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.os.Trace.endSection();
        }
    }

    /**
     * bitNumber 0 to 7 addresses the byte's bits; setBit(1, 2, true) gives 5 and setBit(5, 0,
     * false) gives 4.
     */
    public static final byte setBit(byte value, int bitNumber, boolean set) {
        int bitMask = 1 << bitNumber;
        return set ? ((byte) (value | bitMask)) : ((byte) (value & (~bitMask)));
    }

    public static final boolean equalsIgnoreCaseChar(char char1, char char2, boolean ignoreCase) {
        if (char1 == char2) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            // Both mappings are compared because some characters match only when upper-cased or
            // only when lower-cased.
            return (Character.toUpperCase(char1) == Character.toUpperCase(char2)) || (Character.toLowerCase(char1) == Character.toLowerCase(char2));
        }
    }

    /**
     * Returns the delay in milliseconds from in_previous_start to the next slot boundary for
     * strategy 1002 or 1001; any other strategy gives 0.
     */
    public static long delayUntilNextSlot(long in_previous_start,
                                          int in_timestrategy) {
        Calendar cCurrent = Calendar.getInstance();
        cCurrent.setTimeInMillis(in_previous_start);
        int previous = cCurrent.get(Calendar.HOUR_OF_DAY) * 10
                + cCurrent.get(Calendar.MINUTE) / 6 + 1;
        int delay_ms = 0;

        if (in_timestrategy == 1002) {
            // 1002 waits for the next 6-minute boundary: at 13:47:20 minute % 6 is 5, timediff is
            // 320 s, and the delay is 40000.
            int timediff = cCurrent.get(Calendar.MINUTE) % 6 * 60
                    + cCurrent.get(Calendar.SECOND);
            delay_ms = (360 - timediff) * 1000;
        } else if (in_timestrategy == 1001) {
            // previous * 360 is a multiple of 60, so timediff % 60 is just the seconds and the
            // delay runs to the next full minute; at 13:47:20 previous is 138, a multiple of 6, so
            // a minute is added: 40000 + 60000 = 100000.
            int timediff = previous * 6 * 60 + cCurrent.get(Calendar.SECOND);
            delay_ms = (60 - timediff % 60) * 1000;
            if (previous % 6 == 0)
                delay_ms += (60 * 1000);
        }
        return delay_ms;
    }

    /**
     * A private preferences file with a fixed name.
     */
    public static android.content.SharedPreferences getGeneralPrefs(android.content.Context context) {
        return context.getSharedPreferences("umeng_general_config", android.content.Context.MODE_PRIVATE);
    }

    /**
     * POSTs appId and clientType to the oneget start path and turns a 200 body into JSON; on a
     * parse error the code stays 200 and body stays null.
     */
    public static Response<org.json.JSONObject> fetchOneGet(String appId) {
        Map<java.lang.String, java.lang.Object> param = new java.util.HashMap<>();
        param.put("appId", appId);
        param.put("clientType", "Android");
        Response<java.lang.String> r = postJson("api/oneget/start", JsonUtils.mapToJson(param));
        Response<org.json.JSONObject> response = new Response<org.json.JSONObject>();
        response.code = r.code;
        response.msg = r.msg;
        if (r.code == 200) {
            try {
                response.body = new org.json.JSONObject(r.body);
            } catch (org.json.JSONException ex) {
                // ignore
            }
        }

        return response;
    }

    /**
     * Clears the unthemed entries of a ThemedResourceCache by reflection; returns true only when
     * the field was found and held a LongSparseArray. The class and field lookups are tried once
     * per process, and a failed lookup keeps the method returning false.
     */
    public static boolean clearThemedCache(java.lang.Object cache) {
        if (!themedCacheLookedUp) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
            }
            themedCacheLookedUp = true;
        }
        if (themedResourceCacheClass == null) {
            return false;
        }
        if (!unthemedEntriesFieldLookedUp) {
            try {
                unthemedEntriesField = themedResourceCacheClass.
                        getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            unthemedEntriesFieldLookedUp = true;
        }
        if (unthemedEntriesField == null) {
            return false;
        }
        LongSparseArray unthemedEntries = null;
        try {
            unthemedEntries = (LongSparseArray) unthemedEntriesField.get(cache);
        } catch (IllegalAccessException e) {
        }
        if (unthemedEntries != null) {
            unthemedEntries.clear();
            return true;
        }
        return false;
    }

    public static int getAbsoluteGravity(int in_gravity, int in_direction) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return android.view.Gravity.getAbsoluteGravity(in_gravity, in_direction);
        }
        // Below API 17 layout direction is ignored and only the relative flag is dropped, so START
        // becomes LEFT and END becomes RIGHT.
        return in_gravity & ~android.view.Gravity.RELATIVE_LAYOUT_DIRECTION;
    }

    public static java.lang.String errorMessage(int error_code) {
        java.lang.String msg = "unknown error";
        // Codes -2 through -6 have messages; any other code, including 0, gives unknown error.
        switch (error_code) {
            case -3:
                msg = "init fail";
                break;
            case -2:
                msg = "need init first";
                break;
            case -4:
                msg = "preGetToken error";
                break;
            case -5:
                msg = "requestToken error";
                break;
            case -6:
                msg = "method busy";
                break;
        }
        return msg;
    }

    //解析指定路径的缓存图片
    public static android.graphics.Bitmap loadCachedPng(android.content.Context context, java.lang.String name) {
        java.io.FileInputStream in = null;
        try {
            // Reads name.png from the external cache directory; a missing file gives null, as does
            // data decodeStream cannot decode.
            java.lang.String path = context.getExternalCacheDir().getPath() + "/" + name + ".png";

            java.io.File file = new java.io.File(path);
            in = new java.io.FileInputStream(file);
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns timeWindowNum of the last row the cursor yields from aggregated_cache, the string 0
     * when the table is empty, or null on SQLException or when the cursor has no last row; the
     * transaction is ended in finally.
     */
    public static java.lang.String loadLastTimeWindow(android.database.sqlite.SQLiteDatabase db) {
        android.database.Cursor cursor = null;
        java.lang.String lastTimeWindowNum = null;
        try {
            db.beginTransaction();
            int counter = countRows(db, "aggregated_cache");
            if (counter > 0) {
                cursor = db.rawQuery("select * from aggregated_cache", null);
                if (cursor.moveToLast()) {
                    lastTimeWindowNum = cursor.getString(cursor.getColumnIndex("timeWindowNum"));
                }
                db.setTransactionSuccessful();
                return lastTimeWindowNum;
            } else {
                return String.valueOf(0);
            }
        } catch (android.database.SQLException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return lastTimeWindowNum;
    }

    /**
     * Returns the default user agent with every character outside 0x20..0x7e written as a
     * backslash, u and four hex digits, so é becomes the escape with digits 00e9.
     */
    public static java.lang.String getUserAgent(android.content.Context context) {
        String userAgent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(java.lang.String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads at most amount characters of is as UTF-8 in chunks of up to 500; with amount 500 and
     * 1200 available, the first chunk fills the quota and the loop then stops because amount is 0.
     */
    public static String readUpTo(java.io.InputStream is, int amount) throws java.io.IOException {
        java.io.InputStreamReader isr = new java.io.InputStreamReader(is, "UTF-8");
        char[] buf = new char[500];
        StringBuffer sb = new StringBuffer();
        int read;
        while ((read = isr.read(buf)) != -1 && amount > 0) {
            if (read > amount)
                read = amount;
            sb.append(buf, 0, read);
            amount -= read;
        }
        return sb.toString();
    }

    public static java.lang.String getVersionName(android.content.Context context,
                                                  java.lang.String pkg_name) {
        // Looks up any installed package's versionName; unknown when the package is not found.
        java.lang.String ver_name = "unknown";
        try {
            ver_name = context.getPackageManager().getPackageInfo(pkg_name,
                    android.content.pm.PackageManager.GET_META_DATA).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver_name;
    }

    public static String joinBang(java.util.List<java.lang.String> list) {
        // Joins with '!'; splitBang splits it back.
        return android.text.TextUtils.join("!", list);
    }

    /**
     * Builds key=value pairs joined by &, each side URL-encoded as UTF-8 with null values as
     * empty, so {a: "1 2", b: null} gives a=1+2&b=. Keys and values must be Strings, and a null
     * map gives an empty string.
     */
    public static String toQueryString(Map data)
            throws UnsupportedEncodingException {
        if (data == null) {
            return "";
        }
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry pair : (Set<Map.Entry>) data.entrySet()) {
            queryString.append(java.net.URLEncoder.encode((String) pair.getKey(),
                    "utf-8"));
            queryString.append("=");
            queryString.append(java.net.URLEncoder.encode(
                    pair.getValue() == null ? "" : (String) pair.getValue(), "utf-8"));
            queryString.append("&");
        }
        String result = queryString.toString();
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * True only when the error has a cause and its own message contains getsockname failed.
     */
    public static final boolean isGetsockNameError(java.lang.AssertionError error) {
        java.lang.Throwable cause = error.getCause();
        boolean result = false;
        if (cause != null) {
            java.lang.String message = error.getMessage();
            if (message != null ? message.contains("getsockname failed") : false) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns a mutable list; String.split drops trailing empty parts, so a!b! gives [a, b] while
     * an empty string gives one empty element.
     */
    public static java.util.List<java.lang.String> splitBang(java.lang.String str) {
        java.util.List list = java.util.Arrays.asList(str.split("!"));
        return new java.util.ArrayList<>(list);
    }

    /**
     * Accepts a case-insensitive image extension at the end after one trailing ?id=0 is removed;
     * photo.PNG?id=0 passes, photo.png?x=1 does not.
     */
    public static boolean isImageUrl(java.lang.String url) {
        java.lang.String lowurl = url.toLowerCase();
        if (lowurl.endsWith("?id=0")) {
            lowurl = lowurl.substring(0, lowurl.length() - 5);
        }
        return (lowurl.endsWith(".jpg") || lowurl.endsWith(".jpeg") || lowurl.endsWith(".png") || lowurl.endsWith(".gif") || lowurl.endsWith(".bmp"));
    }

    /**
     * Groups system rows by key with timeStamp and count, in row order. An empty table gives an
     * empty map; an SQLException reports faild to callback and returns null.
     */
    public static java.util.Map<java.lang.String, java.util.List<StatRecords.SystemRecord>> loadSystemStats(SessionCallback callback, android.database.sqlite.SQLiteDatabase db) {
        android.database.Cursor cursor = null;
        try {
            java.util.HashMap<java.lang.String, java.util.List<StatRecords.SystemRecord>> systemRecordMap = new java.util.HashMap<>();

            int counter = countRows(db, "system");
            if (counter > 0) {
                cursor = db.rawQuery("select * from system", null);
                while (cursor.moveToNext()) {
                    java.lang.String key = cursor.getString(cursor.getColumnIndex("key"));
                    java.util.List<StatRecords.SystemRecord> records = null;
                    if (systemRecordMap.containsKey(key)) {
                        records = systemRecordMap.get(key);
                        systemRecordMap.remove(key);
                    } else {
                        records = new java.util.ArrayList<StatRecords.SystemRecord>();
                    }
                    StatRecords.SystemRecord r = new StatRecords.SystemRecord();
                    r.timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                    r.count = (int) cursor.getLong(cursor.getColumnIndex("count"));
                    records.add(r);
                    systemRecordMap.put(key, records);
                }
            }
            return systemRecordMap;
        } catch (android.database.SQLException ex) {
            callback.onResult("faild", false);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isPackageInstalled(android.content.Context context, java.lang.String packageName) {
        android.content.pm.PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (java.lang.Exception e) {
            // do nothing
        }
        if (packageInfo == null)
            return false;
        else
            return true;
    }

    /**
     * Covers both Java whitespace and Unicode space characters, so the no-break space, which
     * isWhitespace rejects, also counts.
     */
    public static final boolean isWhitespaceChar(char value) {
        return Character.isWhitespace(value) || Character.isSpaceChar(value);
    }

    /**
     * When preStats has an __ag_of entry, replaces the __ag_of rows of system with one row holding
     * the count and timestamp of the last such row read, or zeros when there were none, then
     * reports success.
     */
    public static void applyAggregateOffset(android.database.sqlite.SQLiteDatabase db, java.util.Map<java.lang.String, AggregateOffset> preStats, SessionCallback callback) {
        android.database.Cursor cursor = null;
        try {
            AggregateOffset offset = preStats.get("__ag_of");
            if (offset == null)
                return;

            cursor = db.rawQuery("select * from system where key=\"__ag_of\"", null);
            cursor.moveToFirst();
            int countOffset = 0;
            long timeOffset = 0;
            while (!cursor.isAfterLast()) {
                if (cursor.getCount() > 0) {
                    countOffset = cursor.getInt(cursor.getColumnIndex("count"));
                    timeOffset = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                    db.execSQL("delete from system where key=\"__ag_of\"");
                }
                cursor.moveToNext();
            }
            android.content.ContentValues value = new android.content.ContentValues();
            value.put("key", "__ag_of");
            value.put("count", java.lang.Long.valueOf(countOffset == 0 ? 0L : countOffset + 0L));
            value.put("timeStamp", java.lang.Long.valueOf(timeOffset != 0L ? timeOffset : 0L));
            db.insert("system", null, value);

            callback.onResult("success", false);
        } catch (android.database.SQLException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes message without a prefix when logging is enabled; logError adds the error prefix.
     */
    public static void logMessage(java.lang.String message) {
        if (QPOneLogin.logEnabled) {
            writeLogFile(message);
        }
    }

    public static final <T> java.util.List<T> listOfSingle(T element) {
        // Immutable one-element list.
        return java.util.Collections.singletonList(element);
    }

    public static void applyExtraHeaders(java.net.URLConnection conn) {
        if (extraHeaders != null) {
            for (java.lang.String key : extraHeaders.keySet()) {
                conn.setRequestProperty(key, extraHeaders.get(key));
            }
        }
    }

    /**
     * Wraps sequence with transform in a TransformingSequence.
     */
    public static final <T, R> kotlin.sequences.Sequence<R> mapSequence(kotlin.sequences.Sequence<? extends T> sequence, kotlin.jvm.functions.Function1<? super T, ? extends R> transform) {
        // Nothing is transformed here; transform runs for each element only as the result is
        // iterated.
        return new kotlin.sequences.TransformingSequence<>(sequence, transform);
    }

    /**
     * Replaces all limitedck rows with cks in one transaction; success is reported only after
     * every insert, and an SQLException rolls back with no callback.
     */
    public static void replaceLimitedCks(SessionCallback callback, android.database.sqlite.SQLiteDatabase db, java.util.List<java.lang.String> cks) {
        try {
            db.beginTransaction();
            if (countRows(db, "limitedck") > 0) {
                clearTable(db, "limitedck");
            }
            for (java.lang.String ck : cks) {
                android.content.ContentValues value = new android.content.ContentValues();
                value.put("ck", ck);
                db.insert("limitedck", null, value);
            }
            db.setTransactionSuccessful();
            callback.onResult("success", false);
        } catch (android.database.SQLException ex) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * For a positive other the result is in 0 to other - 1: floorMod(-7, 3) is -1 + 3 = 2.
     */
    public static final int floorMod(int value, int other) {
        int mod = value % other;
        return (mod >= 0 ? mod : mod + other);
    }

    public static final boolean testBit(byte value, int bitNumber) {
        // testBit(5, 2) is true and testBit(5, 1) is false.
        return (value & (1 << bitNumber)) != 0;
    }

    /**
     * Copies the hint of the nearest WithHint ancestor into editorInfo when ic is non-null and no
     * hint is set yet; ic itself is returned unchanged.
     */
    public static android.view.inputmethod.InputConnection attachHint(android.view.inputmethod.InputConnection ic, android.view.inputmethod.EditorInfo editorInfo, android.view.View view) {
        if (ic == null || editorInfo.hintText != null) {
            return ic;
        }
        android.view.ViewParent viewParent = view.getParent();
        while (viewParent instanceof android.view.View) {
            if (viewParent instanceof android.support.v7.widget.WithHint) {
                editorInfo.hintText = ((android.support.v7.widget.WithHint) viewParent).getHint();
                return ic;
            }
            viewParent = viewParent.getParent();
        }
        return ic;
    }

    /**
     * Replaces aggregated_cache with aggregateRecords in one transaction; returns false on
     * SQLException, in which case the rollback leaves the table as it was.
     */
    public static boolean replaceAggregatedCache(android.database.sqlite.SQLiteDatabase db, java.util.Collection<CacheEntry> aggregateRecords) {
        try {
            db.beginTransaction();
            if (countRows(db, "aggregated_cache") > 0) {
                clearTable(db, "aggregated_cache");
            }
            for (CacheEntry record : aggregateRecords) {
                android.content.ContentValues newEntry = toContentValues(record);
                db.insert("aggregated_cache", null, newEntry);
            }
            db.setTransactionSuccessful();
        } catch (android.database.SQLException ex) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Opens url in an explicit component; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
     * it, and a missing component throws ActivityNotFoundException.
     */
    public static void openUrlInBrowser(android.content.Context context, java.lang.String packageName, java.lang.String activityName, java.lang.String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        android.content.ComponentName componentName = new android.content.ComponentName(packageName, activityName);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    /**
     * Moves all aggregated_cache rows into aggregated and empties the cache inside one
     * transaction; an empty cache reports faild and an SQLException reports Boolean.FALSE.
     */
    public static boolean aggregateCache(android.database.sqlite.SQLiteDatabase db, SessionCallback callback) {
        try {
            db.beginTransaction();
            if (countRows(db, "aggregated_cache") <= 0) {
                callback.onResult("faild", false);
                return false;
            } else {
                java.lang.String newsql = "insert into aggregated(key, count, value, totalTimestamp, timeWindowNum, label) "
                        + "select key, count, value, totalTimestamp, timeWindowNum, label from aggregated_cache";
                db.execSQL(newsql);
                db.setTransactionSuccessful();
                clearTable(db, "aggregated_cache");
                callback.onResult("success", false);
                return true;
            }
        } catch (android.database.SQLException ex) {
            callback.onResult(java.lang.Boolean.FALSE, false);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads one JSON element. An EOF raised by the first call, meaning empty input, returns
     * JsonNull.INSTANCE. An EOF after that point, a syntax error or a bad number is wrapped as
     * JsonSyntaxException, and other IOExceptions as JsonIOException.
     */
    public static com.google.gson.JsonElement readJsonElement(com.google.gson.stream.JsonReader reader) {
        boolean isEmpty = true;
        try {
            // peek is the first read, so an EOFException while isEmpty is still true can only mean
            // the input had no content at all.
            reader.peek();
            isEmpty = false;
            return com.google.gson.internal.bind.TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (java.io.EOFException e) {
            if (isEmpty) {
                return com.google.gson.JsonNull.INSTANCE;
            }
            throw new com.google.gson.JsonSyntaxException(e);
        } catch (com.google.gson.stream.MalformedJsonException e) {
            throw new com.google.gson.JsonSyntaxException(e);
        } catch (java.io.IOException e) {
            throw new com.google.gson.JsonIOException(e);
        } catch (java.lang.NumberFormatException e) {
            throw new com.google.gson.JsonSyntaxException(e);
        }
    }

    /**
     * Appends element through transform when given; otherwise a Character is appended as a char,
     * other non-CharSequence values through String.valueOf, and a CharSequence or null as is.
     */
    public static final <T> void appendElement(java.lang.Appendable appendable, T element, kotlin.jvm.functions.Function1<? super T, ? extends java.lang.CharSequence> transform) throws java.io.IOException {
        java.lang.CharSequence charSequence;
        if (transform != null) {
            charSequence = transform.invoke(element);
        } else if (element != null && !(element instanceof java.lang.CharSequence)) {
            if (element instanceof java.lang.Character) {
                appendable.append(((java.lang.Character) element).charValue());
                return;
            }
            charSequence = java.lang.String.valueOf(element);
        } else {
            charSequence = (java.lang.CharSequence) element;
        }
        appendable.append(charSequence);
    }

    //image save method
    public static void saveBitmapPng(android.content.Context context, android.graphics.Bitmap bitmap, java.lang.String name) {
        java.io.OutputStream out = null;
        try {
            // Writes name.png in the external cache directory, replacing any earlier file; PNG
            // ignores the quality value, and failures are printed and swallowed.
            String path = context.getExternalCacheDir().getPath() + "/" + name + ".png";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with 是 and 否 (yes and no) buttons, the first wired to a
     * ConfirmClickListener holding activity and url; nothing is shown while activity is finishing.
     */
    public static void showConfirmDialog(android.app.Activity activity, java.lang.String title, java.lang.String msg, java.lang.String url) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setTitle(title).setMessage(msg);

        if (!activity.isFinishing()) {
            builder.setPositiveButton("是", new ConfirmClickListener(activity, url))
                    .setNegativeButton("否", new CancelClickListener())
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Requires exactly one element: an empty array and a longer one throw different exceptions.
     */
    public static final char single(char[] array) {
        int size = array.length;
        if (size == 0) {
            throw new java.util.NoSuchElementException("Array is empty.");
        } else if (size != 1) {
            throw new java.lang.IllegalArgumentException("Array has more than one element.");
        } else {
            return array[0];
        }
    }
}
