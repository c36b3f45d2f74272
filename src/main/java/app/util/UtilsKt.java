/*
 * Gathers static helpers for two layers of the app. The lower layer wraps Okio streams, shapes
 * Kotlin coroutine results and exceptions, fills small collection, string and range gaps, and puts
 * hosts into canonical form, with parseInetAddress feeding toCanonicalHost and sneakyThrow letting
 * caught throwables pass out unchanged. The upper layer serves Android screens: settings kept in
 * one private preference file, dialogs and loading fragments found by tag, bitmap decoding and map
 * marker drawing, date, number and plural formatting, a payment request in JSON and a booking call
 * through ApiClient. Much of it reads App.instance, and the Toast and Handler helpers need a
 * thread with a Looper.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.IDN;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import java9.util.concurrent.CompletableFuture;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerImplKt;
import kotlinx.coroutines.DispatchedContinuation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.SegmentedByteString;
import okio.Sink;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.NodeVisitor;

import rf.poputi.App;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.ui.AddressLookup;
import app.ui.CallbackClickListener;
import app.ui.ConfirmAndDismissAltListener;
import app.ui.ConfirmAndDismissThirdListener;
import app.ui.ConsumerClickListener;
import app.ui.DismissClickListener;
import app.ui.DismissDialogClickListener;
import app.ui.DismissLoadingDialogActivityRunnable;
import app.ui.DismissLoadingDialogRunnable;
import app.ui.DismissReasonDialogRunnable;
import app.ui.HeightCollapseAnimation;
import app.ui.LoadingDialogFragment;
import app.ui.LoadingReasonDialogFragment;
import app.ui.QueryParamConsumer;
import app.ui.SingleLiveEvent;
import app.ui.Tooltip;
import app.viewmodel.BookingCallback;
import app.viewmodel.UnlockViewModel;

/**
 * Every member is static and the class declares no fields, so helpers share state only through
 * App.instance, its preferences and the fragment managers passed in.
 */
public final class UtilsKt {
    /**
     * Rejects a null socket up front, then lets Okio.sink write to the socket's output stream.
     */
    public static final Sink socketSink(Socket socket) throws IOException {
        Intrinsics.checkNotNullParameter(socket, "$this$sink");
        return Okio.sink(socket);
    }

    /**
     * Adapts a plain InputStream to an Okio Source after the same null check; wrap the result with
     * bufferSource for line or typed reads.
     */
    public static final Source streamSource(InputStream stream) {
        Intrinsics.checkNotNullParameter(stream, "$this$source");
        return Okio.source(stream);
    }

    /**
     * Socket counterpart of streamSource; Okio.source(Socket) may throw IOException while getting
     * the socket's input stream, and the throws clause passes it on.
     */
    public static final Source socketSource(Socket socket) throws IOException {
        Intrinsics.checkNotNullParameter(socket, "$this$source");
        return Okio.source(socket);
    }

    /**
     * Turns a completed Result into the value a coroutine stores. A Result.Failure becomes
     * CompletedExceptionally holding its exception, with false as the second argument, while any
     * other value, null included, comes back unchanged.
     */
    public static final <T> Object toResult(Object state) {
        try {
            boolean isFailure = state instanceof Result.Failure;
            if (!isFailure) {
                if (isFailure) {
                    throw ((Result.Failure) state).exception;
                }
            } else {
                Throwable exception = state instanceof Result.Failure ? ((Result.Failure) state).exception : null;
                if (exception == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                state = new CompletedExceptionally(exception, false);
            }
            return state;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds the Result.Failure shape that toResult and toDebugString detect with instanceof.
     */
    public static final Object failureOf(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * The context's CoroutineExceptionHandler gets the first chance, and without one the exception
     * goes to handleCoroutineExceptionImpl. If looking up or running the handler throws, that error
     * is combined with the original and passed to handleCoroutineExceptionImpl instead.
     */
    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        try {
            Object handlerKey = CoroutineExceptionHandler.Key;
        } catch (Throwable handlerError) {
            CoroutineExceptionHandlerImplKt.handleCoroutineExceptionImpl(context, combineExceptions(exception, handlerError));
            return;
        }
        CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key;
        try {
            // get returns the element stored under the handler key, or null when the context holds
            // none; if the handler itself throws, the catch below reports both errors together.
            CoroutineExceptionHandler exceptionHandler = context.get(key);
            if (exceptionHandler != null) {
                exceptionHandler.handleException(context, exception);
                return;
            }
        } catch (Throwable handlerError) {
            CoroutineExceptionHandlerImplKt.handleCoroutineExceptionImpl(context, combineExceptions(exception, handlerError));
            return;
        }
        // Reached only when the context has no handler under that key.
        CoroutineExceptionHandlerImplKt.handleCoroutineExceptionImpl(context, exception);
    }

    /**
     * Gives handleCoroutineExceptionImpl one throwable for two errors. When the handler rethrew
     * the very same object, it is returned as is, because wrapping or self-suppressing it would
     * add nothing. Otherwise, with original A and handler error B, the result is a new
     * RuntimeException whose cause is B and whose suppressed list holds A.
     */
    public static final Throwable combineExceptions(Throwable originalException, Throwable thrownException) {
        Intrinsics.checkParameterIsNotNull(originalException, "originalException");
        Intrinsics.checkParameterIsNotNull(thrownException, "thrownException");
        if (originalException == thrownException) {
            return originalException;
        }
        RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", thrownException);
        addSuppressedException(runtimeException, originalException);
        return runtimeException;
    }

    /**
     * Throwable.addSuppressed throws IllegalArgumentException when an exception is asked to
     * suppress itself, so the identity check turns that case into a no-op.
     */
    public static final void addSuppressedException(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "$this$addSuppressed");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }

    /**
     * Only a ContinuationImpl can be asked for its intercepted form; any other continuation is
     * returned as passed in.
     */
    public static final <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "$this$intercepted");
        ContinuationImpl continuationImpl = (ContinuationImpl) (!(continuation instanceof ContinuationImpl) ? null : continuation);
        if (continuationImpl != null) {
            continuation = continuationImpl.intercepted();
            if (continuation == null) {
                Intrinsics.checkNotNull(null);
                Object interceptorKey = ContinuationInterceptor.Key;
                throw null;
            }
        }
        return (Continuation<T>) continuation;
    }

    /**
     * Closes closeable while keeping a pending exception primary. With exception null, a failure
     * in close propagates unchanged through sneakyThrow. With a pending exception, the close
     * failure is added to it as suppressed and nothing is thrown here, so the caller can go on to
     * rethrow its own exception. A null closeable does nothing.
     */
    public static final void closeAndSuppress(Closeable closeable, Throwable exception) {
        try {
            if (closeable != null) {
                if (exception == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable th) {
                        addSuppressedException(exception, th);
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the only element. An empty array throws NoSuchElementException and two or more
     * elements throw IllegalArgumentException, so {'x'} gives 'x'.
     */
    public static final char single(char[] single) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        int length = single.length;
        if (length != 0) {
            if (length == 1) {
                return single[0];
            }
            throw new IllegalArgumentException("Array has more than one element.");
        }
        throw new NoSuchElementException("Array is empty.");
    }

    /**
     * Copies only the first entry the iterator yields into an immutable one-entry map. Later
     * entries are dropped, and an empty map makes next() throw NoSuchElementException.
     */
    public static final <K, V> Map<K, V> toSingletonMap(Map<? extends K, ? extends V> map) {
        Intrinsics.checkNotNullParameter(map, "$this$toSingletonMap");
        Map.Entry<? extends K, ? extends V> entry = map.entrySet().iterator().next();
        Map<K, V> singletonMap = Collections.<K, V>singletonMap(entry.getKey(), entry.getValue());
        Intrinsics.checkNotNullExpressionValue(singletonMap, "with(entries.iterator().\u2026ingletonMap(key, value) }");
        return singletonMap;
    }

    /**
     * Prints System.identityHashCode in lowercase hex with no padding, so an overridden hashCode
     * has no effect; a code of 255 gives "ff".
     */
    public static final String hexAddress(Object value) {
        Intrinsics.checkParameterIsNotNull(value, "$this$hexAddress");
        String integer = Integer.toHexString(System.identityHashCode(value));
        Intrinsics.checkExpressionValueIsNotNull(integer, "Integer.toHexString(System.identityHashCode(this))");
        return integer;
    }

    /**
     * Returns an immutable one-element list; a null element is allowed, and the list then holds
     * null.
     */
    public static final <T> List<T> singletonListOf(T element) {
        List<T> list = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(list, "java.util.Collections.singletonList(element)");
        return list;
    }

    /**
     * Drains the sequence once through its iterator into an ArrayList, then passes that list to
     * CollectionsKt.optimizeReadOnlyList. A sequence that never ends never returns, and a one-shot
     * sequence is used up.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "$this$toList");
        Intrinsics.checkNotNullParameter(sequence, "$this$toMutableList");
        ArrayList arrayList = new ArrayList();
        Intrinsics.checkNotNullParameter(sequence, "$this$toCollection");
        Intrinsics.checkNotNullParameter(arrayList, "destination");
        Iterator<? extends T> it = sequence.iterator();
        while (it.hasNext()) {
            T next = it.next();
            arrayList.add(next);
        }
        return CollectionsKt.optimizeReadOnlyList(arrayList);
    }

    /**
     * Maps a KClass to the Java class that holds its values as objects. The cast needs the
     * ClassBasedDeclarationContainer kind of KClass and throws ClassCastException for any other. A
     * non-primitive class returns unchanged; a primitive is swapped by its name, so int becomes
     * Integer and void becomes Void.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        switch (javaClass.getName()) {
            case "double":
                javaClass = Double.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            // All nine names for which isPrimitive is true are matched above, so this branch never
            // changes the class.
            default:
                break;
        }
        return javaClass;
    }

    /**
     * Reads the runtime class of value, not the declared type, so a String passed as Object still
     * gives "String".
     */
    public static final String getClassSimpleName(Object value) {
        Intrinsics.checkParameterIsNotNull(value, "$this$classSimpleName");
        String simpleName = value.getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
        return simpleName;
    }

    /**
     * DispatchedContinuation already has a readable toString. For any other continuation, toString
     * is called inside a try; if it throws, the failure is caught as a Result.Failure and the
     * class's full name is used instead, so the result has the form name@hex either way.
     */
    public static final String toDebugString(Continuation<?> continuation) {
        Intrinsics.checkParameterIsNotNull(continuation, "$this$toDebugString");
        String debugString;
        if (continuation instanceof DispatchedContinuation) {
            debugString = continuation.toString();
        } else {
            Object result;
            try {
                result = continuation + "@" + hexAddress(continuation);
            } catch (Throwable th) {
                result = failureOf(th);
            }
            debugString = (String) (result instanceof Result.Failure
                    ? continuation.getClass().getName() + "@" + hexAddress(continuation) : result);
        }
        return debugString;
    }

    /**
     * Compares byteCount bytes starting at aOffset in a and bOffset in b. A byteCount of zero or
     * less returns true without reading anything. Ranges are not checked first, so an index past
     * either array throws ArrayIndexOutOfBoundsException.
     */
    public static final boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal chars match at once, and without ignoreCase nothing else matches. Otherwise the
     * upper-case forms are compared, and then the lower-case forms of those upper-case chars,
     * which catches pairs the first test misses.
     */
    public static final boolean charEqualsIgnoreCase(char first, char other, boolean ignoreCase) {
        if (first == other) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(first);
        char otherUpperCase = Character.toUpperCase(other);
        return (upperCase == otherUpperCase || Character.toLowerCase(upperCase) == Character.toLowerCase(otherUpperCase)) ? true : false;
    }

    /**
     * Unicode space separators such as the no-break space U+00A0 fail Character.isWhitespace but
     * pass isSpaceChar, so a char that passes either test is accepted.
     */
    public static final boolean isWhitespaceOrSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Returns a host in canonical form, or null when it is not valid. Any colon marks an IP
     * literal, which is parsed and then printed again. Any other name is converted to ASCII with
     * IDN, lower-cased and checked char by char.
     */
    public static final String toCanonicalHost(String host) {
        Intrinsics.checkNotNullParameter(host, "$this$toCanonicalHost");
        int hasInvalidChar;
        if (StringsKt.contains(host, ":", false)) {
            InetAddress inetAddress;
            // Brackets are stripped only when both are present; "[::1]" is parsed from index 1 to
            // length - 1.
            if (StringsKt.startsWith(host, "[", false) && StringsKt.endsWith(host, "]", false)) {
                inetAddress = parseInetAddress(host, 1, host.length() - 1);
            } else {
                inetAddress = parseInetAddress(host, 0, host.length());
            }
            // null from the parser means a malformed literal, which also makes the host invalid.
            if (inetAddress == null) {
                return null;
            }
            byte[] address = inetAddress.getAddress();
            if (address.length != 16) {
                if (address.length == 4) {
                    return inetAddress.getHostAddress();
                }
                throw new AssertionError("Invalid IPv6 address: '" + host + "'");
            }
            Intrinsics.checkNotNullExpressionValue(address, "address");
            // Find the longest run of zero groups, which is written as "::"
            int runStart = 0;
            // -1 means no run qualifies; no group offset can equal it, so every group is then
            // printed.
            int longestRunOffset = -1;
            int longestRunLength = 0;
            // Scans group by group. A run counts only at four bytes or more, that is two zero
            // groups, and the strict > keeps the first of equal runs: in 2001:db8:0:0:1:0:0:1 both
            // runs are four bytes long, so the one starting at byte 4 is chosen.
            while (runStart < address.length) {
                int runEnd = runStart;
                while (runEnd < 16 && address[runEnd] == 0 && address[runEnd + 1] == 0) {
                    runEnd += 2;
                }
                int runLength = runEnd - runStart;
                if (runLength > longestRunLength && runLength >= 4) {
                    longestRunOffset = runStart;
                    longestRunLength = runLength;
                }
                // Moving two more bytes steps past the non-zero group that ended the run, which
                // cannot start another run.
                runStart = runEnd + 2;
            }
            Buffer buffer = new Buffer();
            int pos = 0;
            while (pos < address.length) {
                // The run writes one ':' and the next group writes its own leading ':', which
                // together make '::'. A run that reaches the end writes a second ':' itself, so
                // all zeros print "::" and 1 followed by zeros prints "1::".
                if (pos == longestRunOffset) {
                    buffer.writeByte(58);
                    pos += longestRunLength;
                    if (pos == 16) {
                        buffer.writeByte(58);
                    }
                } else {
                    if (pos > 0) {
                        buffer.writeByte(58);
                    }
                    byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                    // Each group is two big-endian bytes written as lowercase hex without leading
                    // zeros, so 0x0d, 0xb8 prints "db8" and the example above prints
                    // "2001:db8::1:0:0:1".
                    buffer.writeHexadecimalUnsignedLong((address[pos] & 0xff) << 8 | address[pos + 1] & 0xff);
                    pos += 2;
                }
            }
            return buffer.readUtf8();
        }
        try {
            // IDN.toASCII throws IllegalArgumentException for a label it cannot convert, and the
            // catch below turns that into null.
            String ascii = IDN.toASCII(host);
            Intrinsics.checkNotNullExpressionValue(ascii, "IDN.toASCII(host)");
            // Lower-casing in Locale.US keeps the result the same whatever the device locale is,
            // for example under Turkish dotless-i rules.
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "Locale.US");
            String lowerCase = ascii.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
            if (lowerCase.length() == 0) {
                return null;
            }
            int length = lowerCase.length();
            int index = 0;
            while (true) {
                if (index >= length) {
                    hasInvalidChar = 0;
                    break;
                }
                char charAt = lowerCase.charAt(index);
                // Only printable ASCII from 32 to 126 passes, and then only if it is none of space
                // # % / : ? @ [ \ ]; one bad char, as in "a b", rejects the whole host.
                if (Intrinsics.compare(charAt, 31) > 0 && Intrinsics.compare(charAt, 127) < 0 && StringsKt.indexOf(" #%/:?@[\\]", charAt, 0, false) == -1) {
                    index++;
                } else {
                    hasInvalidChar = 1;
                    break;
                }
            }
            if (hasInvalidChar != 0) {
                return null;
            }
            return lowerCase;
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    // Parses an IPv6 literal, including an embedded IPv4 suffix
    public static final InetAddress parseInetAddress(String str, int pos, int limit) {
        // Fills a 16-byte array from str between pos and limit, and returns null for malformed
        // input instead of throwing. addressIndex is the next byte to write, compressionIndex is
        // where the groups after '::' begin, or -1, and groupOffset is where the current group's
        // digits start.
        try {
            byte[] address = new byte[16];
            int addressIndex = 0;
            int compressionIndex = -1;
            int groupOffset = -1;
            while (pos < limit) {
                // Sixteen bytes already written means a further group has no room, as with nine
                // groups.
                if (addressIndex == 16) {
                    return null;
                }
                int afterColons = pos + 2;
                // A second '::' is rejected. The first one counts as at least one zero group, so
                // two bytes are skipped before compressionIndex marks where the later groups
                // start.
                if (afterColons <= limit && StringsKt.startsWith(str, "::", pos, false)) {
                    if (compressionIndex != -1) {
                        return null;
                    }
                    addressIndex += 2;
                    compressionIndex = addressIndex;
                    // A trailing '::' ends parsing with nothing after it to move, so "1::" leaves
                    // bytes 2 to 15 zero.
                    if (afterColons == limit) {
                        break;
                    }
                    groupOffset = afterColons;
                } else {
                    // From the second group on, each group must follow a single ':'. A '.' instead
                    // means the group just read was the first IPv4 octet, and any other char
                    // fails.
                    if (addressIndex != 0) {
                        if (!StringsKt.startsWith(str, ":", pos, false)) {
                            if (StringsKt.startsWith(str, ".", pos, false)) {
                                // The last group read is really the start of an IPv4 address
                                int ipv4Offset = addressIndex - 2;
                                // Writing starts two bytes back, over the bytes the hex pass
                                // stored for that first octet, and groupOffset still points at its
                                // digits, so they are read again as decimal.
                                int ipv4Index = ipv4Offset;
                                boolean ipv4Valid = true;
                                ipv4Loop:
                                while (groupOffset < limit) {
                                    if (ipv4Index == 16) {
                                        ipv4Valid = false;
                                        break;
                                    }
                                    // Each octet after the first must be preceded by a '.'.
                                    if (ipv4Index != ipv4Offset) {
                                        if (str.charAt(groupOffset) != '.') {
                                            ipv4Valid = false;
                                            break;
                                        }
                                        groupOffset++;
                                    }
                                    int digitPos = groupOffset;
                                    int octet = 0;
                                    while (digitPos < limit) {
                                        char charAt = str.charAt(digitPos);
                                        if (Intrinsics.compare(charAt, 48) < 0 || Intrinsics.compare(charAt, 57) > 0) {
                                            break;
                                        }
                                        // A digit after a leading zero fails, so "01" is rejected
                                        // while a lone "0" passes.
                                        if (octet == 0 && groupOffset != digitPos) {
                                            ipv4Valid = false;
                                            break ipv4Loop;
                                        }
                                        // Accumulation stops as soon as the octet passes 255, so
                                        // "256" fails at its last digit.
                                        octet = octet * 10 + charAt - 48;
                                        if (octet > 255) {
                                            ipv4Valid = false;
                                            break ipv4Loop;
                                        }
                                        digitPos++;
                                    }
                                    // An empty octet, as in "1..2" or after a trailing '.', fails.
                                    if (digitPos - groupOffset == 0) {
                                        ipv4Valid = false;
                                        break;
                                    }
                                    address[ipv4Index] = (byte) octet;
                                    ipv4Index++;
                                    groupOffset = digitPos;
                                }
                                if (!ipv4Valid || ipv4Index != ipv4Offset + 4) {
                                    return null;
                                }
                                // The hex pass already advanced addressIndex by two for the first
                                // octet, so two more account for all four IPv4 bytes. break leaves
                                // the loop because the IPv4 part has consumed everything up to
                                // limit.
                                addressIndex += 2;
                                break;
                            }
                            return null;
                        }
                        pos++;
                    }
                    groupOffset = pos;
                }
                pos = groupOffset;
                int value = 0;
                // Reads hex digits up to the first other char; Util.parseHexDigit gives -1 for a
                // char that is not a hex digit.
                for (; pos < limit; pos++) {
                    int hexDigit = Util.parseHexDigit(str.charAt(pos));
                    if (hexDigit == -1) {
                        break;
                    }
                    value = (value << 4) + hexDigit;
                }
                int groupLength = pos - groupOffset;
                // An empty group or one longer than four digits fails, so "12345" and ":::" are
                // rejected.
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                // Stores the group big-endian, so "db8" becomes 0x0d followed by 0xb8.
                address[addressIndex++] = (byte) (value >>> 8 & 0xff);
                address[addressIndex++] = (byte) (value & 0xff);
            }
            // With fewer than sixteen bytes a '::' is required. The groups after it move to the
            // end and the gap is zeroed: for "1::2", group 2 moves from bytes 4-5 to 14-15, and
            // bytes 4 to 13 become zero.
            if (addressIndex != 16) {
                if (compressionIndex == -1) {
                    return null;
                }
                int movedLength = addressIndex - compressionIndex;
                System.arraycopy(address, compressionIndex, address, 16 - movedLength, movedLength);
                Arrays.fill(address, compressionIndex, 16 - addressIndex + compressionIndex, (byte) 0);
            }
            return InetAddress.getByAddress(address);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Throws IllegalArgumentException with a fixed message when value is false.
     */
    public static final void requireTrue(boolean value) {
        if (!value) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    /**
     * Accepts radix 2 to 36 inclusive, the range covered by digits 0-9 plus letters a-z; 37 fails
     * with a message ending in "2..36", which is how IntRange prints itself.
     */
    public static final int checkRadix(int radix) {
        if (2 <= radix && 36 >= radix) {
            return radix;
        }
        throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
    }

    public static final boolean isValueOne(int value) {
        return value == 1;
    }

    /**
     * Java % keeps the sign of value, so -7 % 3 is -1, which is shifted here to 2. For a positive
     * mod the result lies in 0 to mod - 1, and a mod of 0 throws ArithmeticException.
     */
    public static final int positiveMod(int value, int mod) {
        int remainder = value % mod;
        return remainder < 0 ? remainder + mod : remainder;
    }

    /**
     * When a transform is given, it alone decides the text. Without one, null and CharSequence
     * values are appended as they are, a Character as a single char, and anything else through
     * String.valueOf, so 42 appends "42".
     */
    public static final <T> void appendElement(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "$this$appendElement");
        if (transform != null) {
            appendable.append(transform.invoke(element));
        } else if (element != null && !(element instanceof CharSequence)) {
            if (element instanceof Character) {
                appendable.append(((Character) element).charValue());
            } else {
                appendable.append(String.valueOf(element));
            }
        } else {
            appendable.append((CharSequence) element);
        }
    }

    /**
     * Orders null before any value and returns 0 for the same reference, two nulls included.
     * Values of unrelated types reach compareTo and can throw ClassCastException.
     */
    public static final <T extends Comparable<?>> int compareNullable(T first, T second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return ((Comparable<Object>) first).compareTo(second);
    }

    /**
     * A Collection reports its exact size. Any other Iterable cannot be counted without iterating
     * it, so the caller's default is returned instead.
     */
    public static final <T> int sizeOrDefault(Iterable<? extends T> sizeOrDefault, int _default) {
        Intrinsics.checkNotNullParameter(sizeOrDefault, "$this$collectionSizeOrDefault");
        return sizeOrDefault instanceof Collection ? ((Collection) sizeOrDefault).size() : _default;
    }

    /**
     * Returns true when the target changed. A Collection source goes through one bulk addAll; any
     * other Iterable is added one element at a time, and elements a set rejects as duplicates
     * don't count as changes.
     */
    public static final <T> boolean addAllFrom(Collection<? super T> addAll, Iterable<? extends T> elements) {
        Intrinsics.checkNotNullParameter(addAll, "$this$addAll");
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (elements instanceof Collection) {
            return addAll.addAll((Collection) elements);
        }
        boolean modified = false;
        Iterator<? extends T> it = elements.iterator();
        while (it.hasNext()) {
            if (addAll.add(it.next())) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so the final [A-Z]{2,4} label also matches lowercase
     * letters, while a final label of five or more letters fails. The pattern is compiled on every
     * call, and a null email throws NullPointerException from matcher.
     */
    public static boolean isValidEmail(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", 2).matcher(email).matches();
    }

    /**
     * A negative count throws IllegalArgumentException. A count past the end is clamped to the
     * length, so taking 5 from "abc" gives "abc".
     */
    public static final String takeChars(String take, int count) {
        Intrinsics.checkNotNullParameter(take, "$this$take");
        if (!(count >= 0)) {
            String message = "Requested character count " + count + " is less than zero.";
            throw new IllegalArgumentException(message.toString());
        }
        int length = take.length();
        if (count > length) {
            count = length;
        }
        String substring = take.substring(0, count);
        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        return substring;
    }

    /**
     * Maps value linearly from inMin..inMax onto outMin..outMax without clamping: 5 in 0..10 onto
     * 100..200 gives 150, and 20 gives 300. Equal inMin and inMax divide by zero, giving infinity
     * or NaN.
     */
    public static float mapLinear(float inMin, float inMax, float outMin, float outMax, float value) {
        return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
    }

    /**
     * null and a zero-length string both throw; text made only of whitespace passes.
     */
    public static void requireNotEmpty(String str) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    /**
     * Throws IllegalArgumentException, not NullPointerException, for null.
     */
    public static void requireNonNullObject(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    /**
     * Same rule as requireNotEmpty, but the caller's message is used for both the null case and
     * the zero-length case.
     */
    public static void requireNotEmptyWithMessage(String str, String message) {
        if (str != null) {
            if (!(str.length() != 0)) {
                throw new IllegalArgumentException(message);
            }
            return;
        }
        throw new IllegalArgumentException(message);
    }

    /**
     * Returns a capacity that holds expectedSize entries under HashMap's 0.75 load factor.
     * Negative input comes back unchanged, sizes below 3 get one extra slot (2 gives 3), sizes
     * from 2^30 up cap at Integer.MAX_VALUE, and other sizes become size / 0.75 + 1 truncated, so
     * 12 gives 17.
     */
    public static final int hashCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize >= 1073741824) {
            return Integer.MAX_VALUE;
        }
        return (int) ((expectedSize / 0.75f) + 1.0f);
    }

    /**
     * The OR is negative when either offset or byteCount is, so one test catches both. Comparing
     * size - offset with byteCount avoids computing offset + byteCount, which could overflow. With
     * size 10, offset 4 and byteCount 7, only six bytes remain, so the call throws.
     */
    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * Wraps a Source in Okio's buffered reader; reads then go through the wrapper's buffer rather
     * than straight to the raw source.
     */
    public static final BufferedSource bufferSource(Source buffer) {
        Intrinsics.checkNotNullParameter(buffer, "$this$buffer");
        return Okio.buffer(buffer);
    }

    /**
     * Wraps a Sink in a buffered writer; written bytes wait in its buffer until flush or close.
     */
    public static final BufferedSink bufferSink(Sink buffer) {
        Intrinsics.checkNotNullParameter(buffer, "$this$buffer");
        return Okio.buffer(buffer);
    }

    /**
     * Rounds to the nearest whole µs, ms or s, with halves rounded away from zero, then pads to
     * six chars. µs are used below 999,500 ns, because 999,500 would round up to 1000 µs; ms below
     * 999,500,000; s otherwise. So 1,499,999 ns gives "  1 ms" and 999,499 gives "999 µs".
     * Negative values mirror the thresholds, and the "s " unit carries a trailing space so it is
     * as wide as "ms".
     */
    public static final String formatDuration(long nanos) {
        String duration;
        if (nanos <= -999500000) {
            duration = (nanos - 500000000) / 1000000000 + " s ";
        } else if (nanos <= -999500) {
            duration = (nanos - 500000) / 1000000 + " ms";
        } else if (nanos <= 0L) {
            duration = (nanos - 500) / 1000 + " \u00b5s";
        } else if (nanos < 999500) {
            duration = (nanos + 500) / 1000 + " \u00b5s";
        } else if (nanos < 999500000) {
            duration = (nanos + 500000) / 1000000 + " ms";
        } else {
            duration = (nanos + 500000000) / 1000000000 + " s ";
        }
        String formatted = String.format("%6s", Arrays.copyOf(new Object[]{duration}, 1));
        Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
        return formatted;
    }

    /**
     * Writes a FINE record to TaskRunner's logger made of the queue name, the type padded to 22
     * chars, a colon and the task name.
     */
    public static final void logFrame(Task asLog, TaskQueue connection, String type) {
        TaskRunner.Companion companion = TaskRunner.Companion;
        Logger logger = companion.getLogger();
        String name = connection.getName$okhttp();
        String format = String.format("%-22s", Arrays.copyOf(new Object[]{type}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        logger.fine(name + " " + format + ": " + asLog.getName());
    }

    /**
     * True only when the error has a cause and its message contains "getsockname failed"; an error
     * without a cause never matches, whatever its message says.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        Intrinsics.checkNotNullParameter(error, "$this$isAndroidGetsocknameError");
        if (error.getCause() != null) {
            String message = error.getMessage();
            if ((message != null ? StringsKt.contains(message, "getsockname failed", false) : false) != false) {
                return true;
            }
        }
        return false;
    }

    // Binary search over the segment directory; returns the segment holding the given position
    public static final int findSegmentIndex(SegmentedByteString byteString, int pos) {
        Intrinsics.checkNotNullParameter(byteString, "$this$segment");
        int[] directory = byteString.getDirectory$okio();
        // Looks for pos + 1 among the first getSegments$okio().length entries of the directory,
        // which must be in ascending order. Both a hit and a miss end on the first entry greater
        // than pos. With {3, 7, 10}, pos 2 hits 3 at index 0, pos 3 misses key 4 and returns 1, and
        // pos 6 hits 7 at index 1.
        int key = pos + 1;
        int length = byteString.getSegments$okio().length;
        Intrinsics.checkNotNullParameter(directory, "$this$binarySearch");
        int high = length - 1;
        int low = 0;
        while (true) {
            int index;
            if (low <= high) {
                // + binds tighter than >>>, so this is (low + high) >>> 1; the unsigned shift
                // keeps the midpoint correct even if the sum overflows.
                index = low + high >>> 1;
                int value = directory[index];
                if (value < key) {
                    low = index + 1;
                    continue;
                }
                if (value > key) {
                    high = index - 1;
                    continue;
                }
            } else {
                index = -low - 1;
            }
            // ~(-low - 1) equals low, so a miss returns the insertion point and a hit returns its
            // own index.
            return index < 0 ? ~index : index;
        }
    }

    /**
     * Asks the input method manager to hide the keyboard for the focused view's window. When
     * nothing has focus, a View created here stands in; it is not attached to any window.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Opens the private preference file named "settings", which every token, hint, night-vision
     * and photo helper below shares.
     */
    public static SharedPreferences getSettingsPrefs() {
        // App.instance must be set before any of the preference helpers run.
        return App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * getUserToken sees the new value immediately; passing null removes the key.
     */
    public static void saveUserToken(String str) {
        getSettingsPrefs().edit().putString("USER_TOKEN", str).apply();
    }

    /**
     * Returns null until a token has been saved.
     */
    public static String getUserToken() {
        return getSettingsPrefs().getString("USER_TOKEN", null);
    }

    /**
     * Only read here; returns null when the key is absent.
     */
    public static String getPrefCode() {
        return getSettingsPrefs().getString("PREF_CODE", null);
    }

    /**
     * Only read here; returns null when the key is absent.
     */
    public static String getDeviceInfo() {
        return getSettingsPrefs().getString("DEVICE_INFO", null);
    }

    /**
     * Stored with apply, like the user token, under a key of its own.
     */
    public static void saveFcmToken(String str) {
        getSettingsPrefs().edit().putString("FCM_TOKEN", str).apply();
    }

    /**
     * Defaults to true, so hints show until the key is written as false.
     */
    public static boolean shouldShowHints() {
        return getSettingsPrefs().getBoolean("SHOW_HINTS", true);
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isNightVisionEnabled() {
        return getSettingsPrefs().getBoolean("NIGHT_VISION", false);
    }

    /**
     * Defaults to true when the key was never written.
     */
    public static boolean shouldSavePhotos() {
        return getSettingsPrefs().getBoolean("SAVE_PHOTOS", true);
    }

    /**
     * Sets the process-wide AppCompat night mode; it neither reads nor saves NIGHT_VISION, so
     * callers pass the flag themselves.
     */
    public static void applyNightMode(boolean nightMode) {
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Looks up the framework's status_bar_height dimen by name. getIdentifier returns 0 when the
     * name is unknown, and the method then returns 0 px.
     */
    public static int getStatusBarHeight() {
        int identifier = App.instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return App.instance.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Enabled buttons get the normal text colour with a colorBottomButton tint; disabled ones get
     * the inactive text colour on a colorBackground tint. setEnabled follows the same flag.
     */
    public static void styleBottomButton(Button btn, boolean enabled) {
        int textColor;
        if (enabled) {
            textColor = R.color.colorBottomButtonText;
        } else {
            textColor = R.color.colorBottomButtonTextInactive;
        }
        btn.setTextColor(btn.getContext().getResources().getColor(textColor));
        btn.setBackgroundTintList(ContextCompat.getColorStateList(btn.getContext(), enabled ? R.color.colorBottomButton : R.color.colorBackground));
        btn.setEnabled(enabled);
    }

    /**
     * null maps to "" instead of throwing, and Locale.ENGLISH keeps the case mapping the same
     * under every device locale.
     */
    public static String toLowerEnglish(String str) {
        return str != null ? str.toLowerCase(Locale.ENGLISH) : "";
    }

    /**
     * Lower-cases first, then trims, so null gives the same result as toLowerEnglish.
     */
    public static String lowerTrim(String str) {
        return toLowerEnglish(str).trim();
    }

    /**
     * jsoup's Collector walks root and everything below it and returns the elements the evaluator
     * matches, root included, in document order.
     */
    public static Elements renderTree(Evaluator evaluator, Element root) {
        return Collector.collect(evaluator, root);
    }

    /**
     * Walks the tree without recursion, with depth 0 at root. head is called on each node before
     * anything below it, and tail afterwards. The walk descends into childNodes().get(0) while
     * childNodeSize() is positive. Otherwise it climbs through parentNode() while nextSibling() is
     * null, then moves on to nextSibling().
     */
    public static void traverseNodes(NodeVisitor visitor, Node root) {
        Node currentNode = root;
        int currentDepth = 0;
        while (currentNode != null) {
            visitor.head(currentNode, currentDepth);
            if (currentNode.childNodeSize() > 0) {
                currentNode = currentNode.childNodes().get(0);
                currentDepth++;
                continue;
            }
            // Each node without a next sibling gets its tail and is replaced by its parent one
            // level up, until a sibling exists or depth reaches 0. For root > A > B with no
            // siblings, the tails run for B at 2 and A at 1, then for root at 0 just below.
            for (; currentNode.nextSibling() == null && currentDepth > 0; currentNode = currentNode.parentNode(), currentDepth--) {
                visitor.tail(currentNode, currentDepth);
            }
            // Closes the node the climb stopped on, which is either root or a node whose next
            // sibling is visited next.
            visitor.tail(currentNode, currentDepth);
            // Depth 0 stops the climb at root, and this check ends the walk there rather than
            // moving on to root's nextSibling(). A root with no children gets head, then tail, and
            // the walk stops.
            if (currentNode == root) {
                break;
            }
            currentNode = currentNode.nextSibling();
        }
    }

    /**
     * Version header for the request builders here, apiVersion 2 and apiVersionMinor 0, built
     * fresh on each call.
     */
    public static JSONObject baseRequestJson() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * A card method that allows the PAN_ONLY and CRYPTOGRAM_3DS auth methods on MASTERCARD and
     * VISA. A new object is built on each call, so the tokenization spec that
     * buildGooglePayRequest adds never reaches other requests.
     */
    public static JSONObject buildCardPaymentMethod() throws JSONException {
        JSONObject put = new JSONObject();
        put.put("type", "CARD");
        put.put("parameters", new JSONObject().put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS")).put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA")));
        return put;
    }

    /**
     * Combines the version header, the card method plus a PAYMENT_GATEWAY tokenization naming
     * gatewayMerchantId, a FINAL total of "1" in RUB and a fixed merchant name into one request
     * object.
     */
    public static JSONObject buildGooglePayRequest(String gatewayMerchantId, String _token, String apiMode) throws JSONException {
        JSONObject baseRequest = baseRequestJson();
        JSONArray allowedPaymentMethods = new JSONArray().put(buildCardPaymentMethod().put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", new JSONObject().put("gateway", "cloudpayments").put("gatewayMerchantId", gatewayMerchantId))));
        baseRequest.put("allowedPaymentMethods", allowedPaymentMethods);
        baseRequest.put("transactionInfo", new JSONObject().put("totalPrice", "1").put("totalPriceStatus", "FINAL").put("currencyCode", "RUB"));
        baseRequest.put("merchantInfo", new JSONObject().put("merchantName", "Sample Transit"));
        return baseRequest;
    }

    /**
     * Shows at most one LoadingDialogFragment per manager by checking the tag first.
     * setLoadingDialogFragment uses the same "loading_dialog" tag, so each helper sees a dialog
     * shown by the other in the same manager.
     */
    public static void setLoadingDialog(AppCompatActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag("loading_dialog") != null) {
            return;
        }
        new LoadingDialogFragment().show(activity.getSupportFragmentManager(), "loading_dialog");
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; DismissLoadingDialogActivityRunnable runs there 200 ms later.
     */
    public static void postDelayedActivityAction(AppCompatActivity activity) {
        new Handler().postDelayed(new DismissLoadingDialogActivityRunnable(activity), 200);
    }

    /**
     * Fragment-manager form of setLoadingDialog, with the same tag check.
     */
    public static void setLoadingDialogFragment(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("loading_dialog") != null) {
            return;
        }
        new LoadingDialogFragment().show(fragmentManager, "loading_dialog");
    }

    /**
     * Same Looper requirement as postDelayedActivityAction; the runnable receives the manager and
     * runs 200 ms later.
     */
    public static void postDelayedFragmentAction(FragmentManager fragmentManager) {
        new Handler().postDelayed(new DismissLoadingDialogRunnable(fragmentManager), 200);
    }

    /**
     * Skips when a dialog tagged "loading_reason_dialog" already exists. Otherwise loadingReason
     * is stored as a Parcelable under "reason_arg" in the fragment's arguments before it is shown.
     */
    public static void setLoadingReasonDialog(FragmentManager fragmentManager, LoadingReason loadingReason) {
        if (fragmentManager.findFragmentByTag("loading_reason_dialog") != null) {
            return;
        }
        LoadingReasonDialogFragment loadingReasonDialogFragment = new LoadingReasonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("reason_arg", loadingReason);
        loadingReasonDialogFragment.setArguments(bundle);
        loadingReasonDialogFragment.show(fragmentManager, "loading_reason_dialog");
    }

    /**
     * Posts DismissReasonDialogRunnable to run 200 ms later on the calling thread's Looper.
     */
    public static void postDelayedFragmentRefresh(FragmentManager fragmentManager) {
        new Handler().postDelayed(new DismissReasonDialogRunnable(fragmentManager), 200);
    }

    /**
     * Formats the current moment in the default locale and time zone, using the same pattern the
     * date formatters below parse.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Decodes the file at a reduced size, then applies its EXIF rotation. The file is opened
     * twice: the first pass only reads the dimensions, which land in outWidth and outHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable stays set for the second decode, which then asks for a mutable bitmap.
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        try (FileInputStream in = new FileInputStream(new File(path))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int sampleSize;
        // Images within both limits decode at full size.
        if (outHeight <= maxHeight && outWidth <= maxWidth) {
            sampleSize = 1;
        } else {
            // Takes the smaller of the rounded height and width ratios, then raises it until the
            // decoded pixel count is at most twice maxWidth * maxHeight. A 4000x3000 image with
            // 1000x1000 limits gives ratios 3 and 4, so 3 is picked, and 12,000,000 / 9 is about
            // 1,333,333, under 2,000,000, so 3 stays.
            sampleSize = Math.round((float) outHeight / maxHeight);
            int widthRatio = Math.round((float) outWidth / maxWidth);
            if (sampleSize >= widthRatio) {
                sampleSize = widthRatio;
            }
            float totalPixels = outWidth * outHeight;
            float maxPixels = maxWidth * maxHeight * 2;
            // Grow the sample size until the decoded bitmap fits twice the requested pixel count
            for (; totalPixels / (sampleSize * sampleSize) > maxPixels; sampleSize++) {}
        }
        // BitmapFactory rounds a sample size that is not a power of two down to one, so the 3
        // above decodes at half size.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(new File(path))) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Only the three rotation tags are handled; normal, flipped or transposed orientations
        // return the bitmap as decoded.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
            if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                    return bitmap;
                }
                degrees = 270;
            } else {
                degrees = 90;
            }
        } else {
            degrees = 180;
        }
        bitmap = TransformationUtils.rotateImage(bitmap, degrees);
        return bitmap;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and prints day.month.year, a bullet, then the time with
     * seconds; text that does not parse gives "N/A". parse reads from the start and does not need
     * to use the whole string, so trailing characters are accepted.
     */
    public static String formatDateWithSeconds(String isoDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy ● HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(isoDate));
            return outputFormat.format(calendar.getTime());
        } catch (ParseException unused) {
            return "N/A";
        }
    }

    /**
     * Same parse as formatDateWithSeconds; hideSeconds drops only the seconds from the output.
     */
    public static String formatDateOptionalSeconds(String isoDate, boolean hideSeconds) {
        String str;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (hideSeconds) {
            str = "dd.MM.yyyy ● HH:mm";
        } else {
            str = "dd.MM.yyyy ● HH:mm:ss";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(str);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(isoDate));
            return outputFormat.format(calendar.getTime());
        } catch (ParseException unused) {
            return "N/A";
        }
    }

    /**
     * isDate picks a date-only input pattern, and hideSeconds here drops the whole time, not just
     * the seconds. With isDate true and hideSeconds false the output still shows a time of
     * 00:00:00, and neither output form has a bullet.
     */
    public static String formatDateOptions(String isoDate, boolean hideSeconds, boolean isDate) {
        String str;
        SimpleDateFormat simpleDateFormat;
        if (isDate) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        if (hideSeconds) {
            str = "dd.MM.yyyy";
        } else {
            str = "dd.MM.yyyy HH:mm:ss";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(str);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(isoDate));
            return outputFormat.format(calendar.getTime());
        } catch (ParseException unused) {
            return "N/A";
        }
    }

    /**
     * Scales by the system display density and truncates, so at density 2.625, 16 dp gives 42 and
     * 8.5 dp gives 22.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Rotates about the origin with filtering. createBitmap sizes the result to the rotated
     * bounds, so 90 degrees swaps width and height, and source is left as it was.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A null view is ignored. setFillAfter keeps the faded look after the animation ends, while
     * the view's visibility itself is not changed.
     */
    public static void fadeOutView(View view) {
        if (view != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(App.instance, R.anim.fade_out);
            fadeOut.setFillAfter(true);
            view.startAnimation(fadeOut);
        }
    }

    public static void collapseView(View view) {
        // Height is read before the layout change, and the collapse runs over 360 ms.
        int measuredHeight = view.getMeasuredHeight();
        // Only a RelativeLayout parent has its BELOW rule removed before the collapse; views under
        // any other parent keep their layout params.
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            view.setLayoutParams(layoutParams);
        }
        Animation animation = new HeightCollapseAnimation(view, measuredHeight);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(360L);
        view.startAnimation(animation);
    }

    /**
     * Up to two decimals, trailing zeros dropped, with DecimalFormat's default HALF_EVEN rounding:
     * 3.0 gives "3" and 2.5 gives "2.5". The decimal separator follows the default locale, so some
     * locales print "2,5".
     */
    public static String formatDecimal(float num) {
        return new DecimalFormat("0.##").format(num);
    }

    /**
     * Picks a Russian plural form for count and appends it to prefix, ignoring the sign. Last two
     * digits 11 to 20 take many; otherwise a last digit of 1 takes one, 2 to 4 take few, and 0 or
     * 5 to 9 take many. So 1 and 21 give one, 3 gives few, 12 and 25 give many, and a fraction
     * such as 1.5 gives few.
     */
    public static String pluralizeRu(String prefix, String one, String few, String many, float count) {
        if (count < 0.0f) {
            count = -count;
        }
        float lastTwoDigits = count % 100.0f;
        if (lastTwoDigits > 10.0f && lastTwoDigits < 21.0f) {
            return prefix + many;
        }
        float lastDigit = count % 10.0f;
        if (lastDigit != 0.0f && !(lastDigit > 4.0f)) {
            if (lastDigit == 1.0f) {
                return prefix + one;
            }
            if (lastDigit < 5.0f) {
                return prefix + few;
            }
            return prefix + many;
        }
        return prefix + many;
    }

    /**
     * Builds a rounded background whose shadow the view draws in software. backgroundColor and
     * shadowColor are colour resource ids; radius and offset are pixels. The top corners are
     * always rounded, and flatBottom squares the bottom corners and drops the side and bottom
     * padding and insets.
     */
    public static Drawable createShadowDrawable(View view, int backgroundColor, int radius, int shadowColor, int offset, int gravity, boolean flatBottom) {
        float cornerRadius = radius;
        int shadowColorValue = ContextCompat.getColor(view.getContext(), shadowColor);
        int backgroundColorValue = ContextCompat.getColor(view.getContext(), backgroundColor);
        // RoundRectShape reads x, y radius pairs clockwise from the top-left, so the last four
        // values belong to the bottom-right and bottom-left corners.
        float[] cornerRadii = new float[8];
        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        cornerRadii[4] = flatBottom ? 0.0f : cornerRadius;
        cornerRadii[5] = flatBottom ? 0.0f : cornerRadius;
        cornerRadii[6] = flatBottom ? 0.0f : cornerRadius;
        cornerRadii[7] = flatBottom ? 0.0f : cornerRadius;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(cornerRadius, 0.0f, 0.0f, 0);
        Rect rect = new Rect();
        if (!flatBottom) {
            rect.left = offset;
            rect.right = offset;
        }
        int shadowDy;
        // CENTER pads equally with no vertical shadow shift.
        // TOP doubles the top padding and shifts the shadow up by a third of offset. Any other
        // value doubles the bottom padding and shifts it down, so offset 9 gives dy -3 or 3.
        if (gravity != Gravity.CENTER) {
            if (gravity != Gravity.TOP) {
                rect.top = offset;
                if (!flatBottom) {
                    rect.bottom = offset * 2;
                }
                shadowDy = offset / 3;
            } else {
                rect.top = offset * 2;
                if (!flatBottom) {
                    rect.bottom = offset;
                }
                shadowDy = offset * -1 / 3;
            }
        } else {
            rect.top = offset;
            if (!flatBottom) {
                rect.bottom = offset;
            }
            shadowDy = 0;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(rect);
        shapeDrawable.getPaint().setColor(backgroundColorValue);
        // The shadow's blur radius is a third of the corner radius, so a radius of 12 gives 4, and
        // the shadow is shifted vertically by shadowDy.
        shapeDrawable.getPaint().setShadowLayer(cornerRadius / 3.0f, 0.0f, shadowDy, shadowColorValue);
        // The shadow layer set on the shape's paint is drawn through a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
        shapeDrawable.setShape(new RoundRectShape(cornerRadii, null, null));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});
        int doubleOffset = offset * 2;
        // Insets the shape by offset px at the sides and twice offset at top and bottom; offset 9
        // gives 9, 18, 9, 18, and with flatBottom only the 18 at the top remains.
        layerDrawable.setLayerInset(0, flatBottom ? 0 : offset, doubleOffset, flatBottom ? 0 : offset, !flatBottom ? doubleOffset : 0);
        return layerDrawable;
    }

    /**
     * Cancelable message dialog using the attention title and the continue label from resources,
     * with no image, no callback and the default header.
     */
    public static void showAttentionDialog(Context context, String message) {
        showMessageDialog(context, context.getResources().getString(R.string.attention), message,
                context.getResources().getString(R.string.continue_message), null, null, true, null);
    }

    /**
     * Shows and returns a one-button message dialog built from dialog_message. A null drawable
     * leaves the image empty, and callback may be null, as showAttentionDialog passes it.
     */
    public static Dialog showMessageDialog(Context context, String title, String text, String buttonText, Drawable drawable, Consumer<String> callback, boolean cancelable, Integer headerColor) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView. The transparent
        // window background leaves only the layout's own background visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.messageTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.messageText)).setText(text);
        ((Button) dialog.findViewById(R.id.messageBtn)).setText(buttonText);
        // The confirm button's listener receives both callback and dialog; the close button's
        // listener receives only the dialog.
        dialog.findViewById(R.id.messageBtn).setOnClickListener(new ConfirmAndDismissAltListener(callback, dialog));
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new DismissClickListener(dialog));
        ((ImageView) dialog.findViewById(R.id.messageImage)).setImageDrawable(drawable);
        // headerColor is a colour value, not a resource id, because setBackgroundColor takes it
        // directly.
        if (headerColor != null) {
            dialog.findViewById(R.id.appBar).setBackgroundColor(headerColor.intValue());
        }
        // Returned after show, so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * Two-button form of showMessageDialog on the same layout: the secondary button is made
     * visible and wired to secondaryCallback, and the image is always cleared.
     */
    public static Dialog showConfirmDialog(Context context, String title, String text, String buttonText, String secondaryButtonText, Drawable drawable, Consumer<String> callback, Consumer<String> secondaryCallback, boolean cancelable, Integer headerColor) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.messageTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.messageText)).setText(text);
        ((Button) dialog.findViewById(R.id.messageBtn)).setText(buttonText);
        dialog.findViewById(R.id.messageBtn).setOnClickListener(new ConfirmAndDismissThirdListener(callback, dialog));
        dialog.findViewById(R.id.secondaryMessageBtn).setVisibility(View.VISIBLE);
        ((Button) dialog.findViewById(R.id.secondaryMessageBtn)).setText(secondaryButtonText);
        // The secondary button's listener gets only the callback, not the dialog.
        dialog.findViewById(R.id.secondaryMessageBtn).setOnClickListener(new CallbackClickListener(secondaryCallback));
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new DismissDialogClickListener(dialog));
        ((ImageView) dialog.findViewById(R.id.messageImage)).setImageDrawable(null);
        // A dialog that cannot be cancelled also hides its close button.
        if (!cancelable) {
            dialog.findViewById(R.id.closeBtn).setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Uses the application context from App.instance; Toast.makeText must run on a thread with a
     * Looper.
     */
    public static void showShortToast(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    /**
     * resId is a string resource id, which Toast resolves itself.
     */
    public static void showLongToastRes(int resId) {
        Toast.makeText(App.instance, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * AddressLookup runs on the future's default async executor, away from the calling thread. Its
     * result reaches QueryParamConsumer on the main thread through a HandlerExecutor on the main
     * Looper, and if the lookup throws, the consumer is skipped.
     */
    public static void lookupAddress(double lat, double lng, App.Callback callback) {
        CompletableFuture.supplyAsync(new AddressLookup(lat, lng)).thenAcceptAsync(new QueryParamConsumer(callback), new HandlerExecutor(Looper.getMainLooper()));
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for a map marker. A
     * drawable without an intrinsic size reports -1, and createBitmap then throws
     * IllegalArgumentException.
     */
    public static BitmapDescriptor drawableToMarkerIcon(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(createBitmap));
        return BitmapDescriptorFactory.fromBitmap(createBitmap);
    }

    /**
     * Shows a full-width custom toast at the top of the screen, with a button wired to callback,
     * by setting a Tooltip's fields directly.
     */
    public static void showErrorToast(Activity activity, String text, String buttonText, Integer iconRes, Consumer callback) {
        View toastView = LayoutInflater.from(activity).inflate(R.layout.toast_error, null);
        ImageView toastIcon = toastView.findViewById(R.id.toastIcon);
        ((TextView) toastView.findViewById(R.id.toastText)).setText(text);
        ((Button) toastView.findViewById(R.id.toastBtn)).setText(buttonText);
        toastView.findViewById(R.id.toastBtn).setVisibility(View.VISIBLE);
        toastView.findViewById(R.id.toastBtn).setOnClickListener(new ConsumerClickListener(callback));
        Tooltip tooltip = new Tooltip(activity, toastView);
        View view = tooltip.container;
        tooltip.layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        // An already shown tooltip is laid out again so the new gravity takes effect; it is not
        // added a second time.
        if (tooltip.shown) {
            view.requestLayout();
        }
        tooltip.displayDuration = 4500L;
        // On first show the container is added and marked shown, then either the fade-in starts
        // or, when there is none, hideRunnable is posted to run after 4500 ms.
        if (!tooltip.shown) {
            tooltip.rootView.addView(view);
            tooltip.shown = true;
            Animation fadeIn = tooltip.fadeIn;
            if (fadeIn != null) {
                view.startAnimation(fadeIn);
            } else {
                tooltip.handler.postDelayed(tooltip.hideRunnable, tooltip.displayDuration);
            }
        }
    }

    /**
     * Adds a centred label with textRes to the first child of the content frame, which must be a
     * ViewGroup that accepts LinearLayout params. Calling it twice adds a second view with the
     * same id.
     */
    public static void addRegisteredAtLabel(int textRes, AppCompatActivity activity) {
        TextView textView = new TextView(activity);
        textView.setText(textRes);
        textView.setId(R.id.registeredAtText);
        textView.setTextColor(activity.getResources().getColor(R.color.colorPassiveText));
        // 16 dp of side padding; the setTextSize(16) below is in sp.
        textView.setPadding(dpToPx(16.0f), 0, dpToPx(16.0f), 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16.0f);
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(textView);
    }

    /**
     * Draws label under the icon in a single bitmap whose width is the larger of the icon and text
     * widths and whose height is the icon plus the text plus 5 px.
     */
    public static BitmapDescriptor createLabeledMarker(Context context, int iconRes, String label) {
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.colorPrimaryText));
        // 12 sp converted to px with the system scaledDensity, then truncated.
        textPaint.setTextSize((int) (Resources.getSystem().getDisplayMetrics().scaledDensity * 12.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        textPaint.getTextBounds(label, 0, label.length(), rect);
        int width = drawable.getIntrinsicWidth() < rect.width() ? rect.width() : drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap createBitmap = Bitmap.createBitmap(width, rect.height() + intrinsicHeight + 5, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // The text is centred horizontally with its baseline 5 px above the bottom, and the icon
        // is centred at the top, so a 48 px icon over 60 px of text starts at x 6.
        canvas.drawText(label, createBitmap.getWidth() / 2.0f, createBitmap.getHeight() - 5.0f, textPaint);
        int left = (canvas.getWidth() - drawable.getIntrinsicWidth()) / 2;
        drawable.setBounds(left, 0, drawable.getIntrinsicWidth() + left, drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(createBitmap);
    }

    /**
     * Draws the parking icon with a round count badge at its top right. The bitmap is widened by
     * the shadow radius so the badge can extend past the icon's edge.
     */
    public static BitmapDescriptor createParkingMarker(Context context, int count, boolean expanded) {
        int iconRes = expanded ? R.drawable.ic_parking_expanded : R.drawable.ic_parking;
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();
        textPaint.setStyle(Paint.Style.FILL);
        // Expanded and normal markers swap the text and badge colours.
        textPaint.setColor(expanded ? Color.WHITE : Color.parseColor("#106CF5"));
        textPaint.setTextSize((int) (Resources.getSystem().getDisplayMetrics().scaledDensity * 12.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular));
        String countText = String.valueOf(count);
        textPaint.getTextBounds(countText, 0, countText.length(), rect);
        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(expanded ? Color.parseColor("#106CF5") : Color.WHITE);
        // At density 2 the badge radius is 17 px and the shadow radius 20 px, both truncated by
        // dpToPx.
        float badgeRadius = dpToPx(8.5f);
        float shadowRadius = dpToPx(10.0f);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() + ((int) shadowRadius), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.draw(canvas);
        RadialGradient radialGradient = new RadialGradient(createBitmap.getWidth() - badgeRadius, dpToPx(12.0f) + badgeRadius, shadowRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setDither(true);
        shadowPaint.setShader(radialGradient);
        // The shadow disc is drawn first so the badge lies on top of it; both sit 12 dp below the
        // top edge.
        canvas.drawCircle(createBitmap.getWidth() - shadowRadius, dpToPx(12.0f) + shadowRadius, shadowRadius, shadowPaint);
        canvas.drawCircle(createBitmap.getWidth() - badgeRadius, dpToPx(12.0f) + badgeRadius, badgeRadius, badgePaint);
        float textX = createBitmap.getWidth() - badgeRadius;
        float badgeCenterY = dpToPx(12.0f) + badgeRadius;
        // The baseline sits half the text bounds' height below the badge centre, which places the
        // digits roughly in the middle of the badge.
        canvas.drawText(countText, textX, rect.height() / 2.0f + badgeCenterY, textPaint);
        return BitmapDescriptorFactory.fromBitmap(createBitmap);
    }

    /**
     * Renders a vector resource as a rating marker. For a non-null rating, filledCount is rating *
     * 5 / 100 rounded up: 50 gives 3, 61 gives 4, 0 gives 0 and 100 gives 5.
     */
    public static BitmapDescriptor createRatingMarker(Context context, int resId, Integer rating) {
        k.k.a.a.b vectorDrawable = new k.k.a.a.b(context, resId);
        if (rating != null) {
            int filledCount = (int) Math.ceil((((float) rating.intValue()) * 5.0f) / 100.0f);
            // Keys from "5" down to filledCount + 1 for which b returns non-null get c set to a
            // fully transparent colour, followed by a call to u().
            for (int index = 5; index > filledCount; index--) {
                if (vectorDrawable.b(String.valueOf(index)) != null) {
                    k.k.a.a.c.c path = vectorDrawable.b(String.valueOf(index));
                    path.c = Color.parseColor("#00000000");
                    path.u();
                }
            }
            int starColor = Color.parseColor("#24d055");
            // Picks the colour for the first filledCount keys: one for 60 and above, another for
            // 25 to 59, and a third below 25, so a rating of 50 uses the second.
            if (rating.intValue() >= 60) {
                starColor = Color.parseColor("#24D055");
            } else if (rating.intValue() < 60 && rating.intValue() >= 25) {
                starColor = Color.parseColor("#FAB51D");
            } else if (rating.intValue() < 25) {
                starColor = Color.parseColor("#F93822");
            }
            // Keys "1" to filledCount for which b returns non-null get that colour through c, then
            // u().
            for (int index = 1; index <= filledCount; index++) {
                if (vectorDrawable.b(String.valueOf(index)) != null) {
                    k.k.a.a.c.c path = vectorDrawable.b(String.valueOf(index));
                    path.c = starColor;
                    path.u();
                }
            }
        }
        // The "background" and "icon" keys get theme colours whether or not a rating was given.
        k.k.a.a.c.c background = vectorDrawable.b("background");
        if (background != null) {
            background.c = context.getResources().getColor(R.color.colorBackground);
            background.u();
        }
        k.k.a.a.c.c icon = vectorDrawable.b("icon");
        if (icon != null) {
            icon.c = context.getResources().getColor(R.color.colorPrimaryText);
            icon.u();
        }
        // Drawn at intrinsic size into an ARGB_8888 bitmap, as in drawableToMarkerIcon.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap createBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        vectorDrawable.draw(new Canvas(createBitmap));
        return BitmapDescriptorFactory.fromBitmap(createBitmap);
    }

    /**
     * Books the transport with this serial number on this tariff (POST /api/booking/start). The
     * returned event gets the server's answer, or a failed response carrying the error message;
     * either way the view model's booking LoadingReason is then closed.
     */
    public static SingleLiveEvent<SimpleResponse<Booking>> bookTransport(String serial, int tariffId, UnlockViewModel viewModel) {
        SingleLiveEvent<SimpleResponse<Booking>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        // The analytics event is reported before the request is queued, whatever the outcome.
        apiClient.analytics.reportEvent(AnalyticsEvent.startBooking);
        // The token is read from preferences at call time and sent with a "Bearer " prefix, so
        // with no saved token the header reads "Bearer null". Serial and tariff id go as
        // text/plain bodies, and enqueue returns at once.
        apiClient.api.startBooking("Bearer " + getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), serial),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tariffId))).enqueue(new BookingCallback(viewModel, result));
        // Returned before any answer arrives, so observers see nothing until the callback runs.
        return result;
    }

    /**
     * Puts str on the clipboard as plain text under a fixed label, then shows shortToast as a
     * short toast; the second argument is the toast text, not a duration.
     */
    public static void copyToClipboard(String str, String shortToast) {
        ((ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Sample Transit clipboard", str));
        showShortToast(shortToast);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased to Throwable, so the cast never fails and javac does not check the
        // exception. The RuntimeException return type lets callers write throw sneakyThrow(e) to
        // satisfy flow analysis, though nothing is ever returned.
        throw (T) thrown;
    }
}
