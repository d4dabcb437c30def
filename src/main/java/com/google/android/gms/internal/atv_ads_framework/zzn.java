/*
 * Message class with three int fields, zze, zzf and zzg, each set by a static setter that stores
 * value - 1 and ORs bit 1, 2 or 4 into zzd, so setZze with 3 stores 2 and sets bit 1. The field
 * data built in the zze method lists zzi.zza, zzh.zza and zzl.zza. The other cases of that method
 * return a new zzn, a new zzm, the default zzb or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzn extends zzdh implements zzep {
    static final zzn zzb = new zzn();
    int zzd;
    int zze;
    int zzf;
    int zzg;

    private zzn() {
    }

    static {
        zzdh.zzx(zzn.class, zzb);
    }

    public static zzm zza() {
        return (zzm) zzb.zzo();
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
                Object[] fieldInfo = new Object[]{"", "", zzi.zza, "", zzh.zza, "", zzl.zza};
                return zzu(zzb, "", fieldInfo);
            case 3:
                return new zzn();
            case 4:
                return new zzm(null);
            case 5:
                return zzb;
        }
    }

    // Enum values are stored shifted down by one
    static void setZze(zzn message, int value) {
        message.zze = value - 1;
        message.zzd |= 1;
    }

    static void setZzf(zzn message, int value) {
        message.zzf = value - 1;
        message.zzd |= 2;
    }

    static void setZzg(zzn message, int value) {
        message.zzg = value - 1;
        message.zzd |= 4;
    }
}
