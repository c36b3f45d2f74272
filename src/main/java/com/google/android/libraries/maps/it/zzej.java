/*
 * Sets up an event logging pipeline and builds a client description event for a map. The
 * zza(Context, String) factory wires an event queue and a dispatcher only when the installed Play
 * services APK is new enough. Otherwise both stay null, and the instance method then only writes a
 * debug line for each event. The four-argument zza fills a message with the library version,
 * renderer, package data, form factor, signature result and two Play services versions, setting
 * one presence bit per field. The list overload hands each serialized event to a logger.
 */
package com.google.android.libraries.maps.it;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GoogleSignatureVerifier;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class zzej {
    private static final String zzb_3 = zzej.class.getSimpleName();
    /**
     * Client library Play services version code, recorded in the built event under presence bit
     * 32.
     */
    private static int zzc_3 = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    /**
     * Null when the factory found the APK older than 7300000.
     */
    public final zzeq zza_5;
    private final zzek zzd_3;

    /**
     * Only the factory calls this, passing both fields null or both set.
     */
    private zzej(zzek queue, zzeq dispatcher) {
        this.zzd_3 = queue;
        this.zza_5 = dispatcher;
    }

    public static zzej zza(Context context, final String str) {
        zzek queue = null;
        zzeq dispatcher = null;
        // Logging is only set up when the installed Play services APK is at least version 7300000.
        if (GoogleApiAvailability.getInstance().getApkVersion(context) >= 7300000L) {
            Object loggerKey = com.google.android.libraries.maps.fu.zzb.zza_5;
            com.google.android.libraries.maps.fu.zzb logger = new com.google.android.libraries.maps.fu.zzb(context, "MAPS_API");
            Object counterKey = com.google.android.libraries.maps.fu.zzl.zza;
            com.google.android.libraries.maps.fu.zzl counters = new com.google.android.libraries.maps.fu.zzl(logger, "MAPS_API_COUNTERS");
            // The counter logger feeds the dispatcher's event writer, and the base logger feeds
            // the queue's buffer.
            zzeo eventWriter = new zzeo(counters);
            zzei eventSink = new zzei(context, str);
            zzel eventBuffer = new zzel(logger);
            ExecutorService queueExecutor = com.google.android.libraries.maps.iq.zzv.zzd("ula");
            new zzep();
            // The queue combines the sink built from context and str, the buffer, and the executor
            // named "ula".
            queue = new zzek(eventSink, eventBuffer, queueExecutor);
            com.google.android.libraries.maps.iq.zzq.zzd(true, "Delay cannot be 0");
            ExecutorService dispatcherExecutor = com.google.android.libraries.maps.iq.zzv.zzd("ulcs");
            new zzep();
            // The dispatcher writes through the counters on its own executor named "ulcs".
            dispatcher = new zzeq(eventWriter, dispatcherExecutor);
        }
        // For an APK version of, say, 7299999 the result has a null queue and a null dispatcher.
        return new zzej(queue, dispatcher);
    }

    public static com.google.common.logging.zzn.zza zza(Context context, String mapType, GoogleSignatureVerifier googleSignatureVerifier, GoogleApiAvailability googleApiAvailability) {
        com.google.common.logging.zzn.zza.zzb builder = (com.google.common.logging.zzn.zza.zzb) com.google.common.logging.zzn.zza.zzm.zzg();
        // Each field write follows the same steps: call zzi(), take the message from zzb_3, OR in
        // its presence bit, then assign.
        builder.zzi();
        com.google.common.logging.zzn.zza versionEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        versionEvent.zza_6 |= 2;
        versionEvent.zzc_3 = "3.0.0-beta";
        builder.zza(1);
        com.google.common.logging.zzn.zza.zzc renderer = com.google.common.logging.zzn.zza.zzc.UNKNOWN_RENDERER;
        // Only the codes "G", "H", "L" and "P" choose a renderer; any other code keeps
        // UNKNOWN_RENDERER, and a null mapType throws NullPointerException from the String switch.
        switch (mapType) {
            case "G":
                renderer = com.google.common.logging.zzn.zza.zzc.GMM6;
                break;
            case "H":
                renderer = com.google.common.logging.zzn.zza.zzc.HENNA;
                break;
            case "L":
                renderer = com.google.common.logging.zzn.zza.zzc.LITE_MODE;
                break;
            case "P":
                renderer = com.google.common.logging.zzn.zza.zzc.PHOENIX;
                break;
        }
        builder.zza(renderer);
        String packageName = context.getPackageName();
        PackageInfo packageInfo = com.google.android.libraries.maps.is.zzv.zza(context, packageName);
        builder.zzi();
        com.google.common.logging.zzn.zza packageNameEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        // String fields are null-checked before their presence bit is set; the package name uses
        // bit 8.
        if (packageName == null) {
            throw new NullPointerException();
        }
        packageNameEvent.zza_6 |= 8;
        packageNameEvent.zze = packageName;
        int versionCode = packageInfo.versionCode;
        builder.zzi();
        com.google.common.logging.zzn.zza versionCodeEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        // The package's versionCode uses bit 16.
        versionCodeEvent.zza_6 |= 16;
        versionCodeEvent.zzf = versionCode;
        String packageDetail = com.google.android.libraries.maps.iq.zzd.zza(context, packageName);
        builder.zzi();
        com.google.common.logging.zzn.zza packageDetailEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        if (packageDetail == null) {
            throw new NullPointerException();
        }
        // The detail string from iq.zzd uses bit 256.
        packageDetailEvent.zza_6 |= 256;
        packageDetailEvent.zzi = packageDetail;
        // The wearable flag is checked first, so a device flagged as both wearable and tablet is
        // recorded as WEARABLE.
        builder.zza(com.google.android.libraries.maps.iq.zzc.zzh ? com.google.common.logging.zzn.zza.zza_2.WEARABLE
                : com.google.android.libraries.maps.iq.zzc.zza ? com.google.common.logging.zzn.zza.zza_2.TABLET
                : com.google.common.logging.zzn.zza.zza_2.PHONE);
        boolean isPackageGoogleSigned = googleSignatureVerifier.isPackageGoogleSigned(packageName);
        builder.zzi();
        com.google.common.logging.zzn.zza signatureEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        // The result of the Google signature check uses bit 2048.
        signatureEvent.zza_6 |= 2048;
        signatureEvent.zzk = isPackageGoogleSigned;
        int playServicesVersion = zzc_3;
        builder.zzi();
        com.google.common.logging.zzn.zza playServicesEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        playServicesEvent.zza_6 |= 32;
        playServicesEvent.zzg = playServicesVersion;
        int apkVersion = googleApiAvailability.getApkVersion(context);
        builder.zzi();
        com.google.common.logging.zzn.zza apkVersionEvent = (com.google.common.logging.zzn.zza) builder.zzb_3;
        // The installed APK version uses bit 64, beside the static client version under bit 32.
        apkVersionEvent.zza_6 |= 64;
        apkVersionEvent.zzh = apkVersion;
        return (com.google.common.logging.zzn.zza) builder.zzm();
    }

    public static void zza(List<com.google.common.logging.zzn.zza> list, com.google.android.libraries.maps.fu.zzb logger) {
        // Each event is serialized with zzc() and logged through a new fu.zzc entry; an empty list
        // logs nothing.
        for (com.google.common.logging.zzn.zza event : list) {
            new com.google.android.libraries.maps.fu.zzc(logger, event.zzc()).zza();
        }
    }

    public final synchronized void zza(com.google.android.libraries.maps.ji.zza.zza_2.zza_3 eventLog) {
        zzek eventQueue;
        // The message is built only when zzl.zza allows level 3, which equals Log.DEBUG, for this
        // tag.
        if (com.google.android.libraries.maps.iq.zzl.zza(zzb_3, 3)) {
            String valueOf = String.valueOf(eventLog);
            // The extra 13 is the length of "Added event: ", so the builder needs no resize.
            StringBuilder sb = new StringBuilder(valueOf.length() + 13);
            sb.append("Added event: ");
            sb.append(valueOf);
            Log.d(zzb_3, sb.toString());
        }
        eventQueue = this.zzd_3;
        // With no queue, as when the APK was too old, the event is dropped after the debug line.
        if (eventQueue != null) {
            // The queue's list and its zzb flag change only under the lock on that list. The queue
            // goes to its executor only when zzb was false, so events added while zzb is set are
            // just appended.
            synchronized (eventQueue.zza) {
                eventQueue.zza.add(eventLog);
                if (!eventQueue.zzb) {
                    eventQueue.zzb = true;
                    eventQueue.zzc.execute(eventQueue);
                }
            }
        }
    }
}
