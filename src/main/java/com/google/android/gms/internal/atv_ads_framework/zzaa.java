/*
 * Message class with one list field, zze, and a shared default instance zzd that the static block
 * passes to zzdh.zzx. Both add methods call zzf before appending value.zza() for each item, so the
 * list is swapped for zze.zzg(capacity) whenever zze.zzc() is false. The zze method switches on
 * methodId - 1, returning a new zzaa, a new zzz, zzd, field data or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzaa extends zzdh implements zzep {
    private static final zzdn zzb = new zzy();
    static final zzaa zzd = new zzaa();
    zzdm zze = zzr();

    private zzaa() {
    }

    static {
        zzdh.zzx(zzaa.class, zzd);
    }

    public static zzz zza() {
        return (zzz) zzd.zzo();
    }

    static void addZze(zzaa message, zzx value) {
        // getClass() throws NullPointerException for a null value before the message is touched.
        value.getClass();
        message.zzf();
        message.zze.zzh(value.zza());
    }

    static void addAllZze(zzaa message, Iterable<? extends zzx> values) {
        message.zzf();
        for (zzx value : values) {
            message.zze.zzh(value.zza());
        }
    }

    // Replaces an immutable list with a mutable copy of grown capacity
    final void zzf() {
        if (!this.zze.zzc()) {
            int capacity = this.zze.size();
            // Doubles the current size, or uses 10 when empty: size 4 gives 8, size 0 gives 10.
            if (capacity == 0) {
                capacity = 10;
            } else {
                capacity += capacity;
            }

            this.zze = this.zze.zzg(capacity);
        }
    }

    @Override
    protected final Object zze(int methodId, Object firstArg, Object secondArg) {
        switch (methodId - 1) {
            default:
                return null;
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] fieldInfo = new Object[]{"", zzw.zza};
                return zzu(zzd, "", fieldInfo);
            case 3:
                return new zzaa();
            case 4:
                return new zzz(null);
            case 5:
                return zzd;
        }
    }
}
