// Stand-in for the Maps SDK's internal usage-event message (zzn.zza) and its builder: plain fields, written out as text.
package com.google.common.logging;

import java.nio.charset.Charset;

public final class zzn {
    private zzn() {
    }

    public static final class zza {
        /** The empty message that builders start from. */
        public static final zza zzm = new zza();
        /** Presence bits of the fields below. */
        public int zza_6;
        public String zzc_3 = "";
        public String zze = "";
        public int zzf;
        public int zzg;
        public int zzh;
        public String zzi = "";
        public boolean zzk;
        int zzl;
        zzc zzd = zzc.UNKNOWN_RENDERER;
        zza_2 zzj = zza_2.PHONE;

        public zzb zzg() { return new zzb(this); }
        public byte[] zzc() { return toString().getBytes(Charset.forName("UTF-8")); }

        @Override
        public String toString() {
            return zzl + " " + zzc_3 + " " + zzd + " " + zze + " " + zzf + " " + zzi + " " + zzj + " " + zzk + " " + zzg + " " + zzh + " " + zza_6;
        }

        zza copy() {
            zza copy = new zza();
            copy.zza_6 = zza_6;
            copy.zzc_3 = zzc_3;
            copy.zze = zze;
            copy.zzf = zzf;
            copy.zzg = zzg;
            copy.zzh = zzh;
            copy.zzi = zzi;
            copy.zzk = zzk;
            copy.zzl = zzl;
            copy.zzd = zzd;
            copy.zzj = zzj;
            return copy;
        }

        /** Builder: zzi() makes zzb_3 its own copy before a field is written; zzm() hands it out. */
        public static final class zzb {
            public zza zzb_3;
            private boolean shared;

            zzb(zza prototype) { this.zzb_3 = prototype; this.shared = true; }

            public void zzi() {
                if (shared) { zzb_3 = zzb_3.copy(); shared = false; }
            }

            public zzb zza(int type) {
                zzi();
                zzb_3.zzl = type;
                zzb_3.zza_6 |= 1;
                return this;
            }

            public zzb zza(zzc renderer) {
                zzi();
                zzb_3.zzd = renderer;
                zzb_3.zza_6 |= 4;
                return this;
            }

            public zzb zza(zza_2 device) {
                zzi();
                zzb_3.zzj = device;
                zzb_3.zza_6 |= 128;
                return this;
            }

            public zza zzm() { shared = true; return zzb_3; }
        }

        public enum zzc {
            UNKNOWN_RENDERER, GMM6, HENNA, LITE_MODE, PHOENIX
        }

        public enum zza_2 {
            PHONE, TABLET, WEARABLE
        }
    }
}
