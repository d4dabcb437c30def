/*
 * Message class with an int zze and strings zzf and zzg, whose setters OR bits 1, 2 and 4 into
 * zzd. The string setters reject null through getClass(); setZze takes a plain int and stores
 * value - 1, so passing 1 stores 0. The zze method's field data lists zzq.zza, and its other cases
 * return a new zzp, a new zzo, the default zzb or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzp extends zzdh implements zzep {
    static final zzp zzb = new zzp();
    int zzd;
    int zze;
    String zzf = "";
    String zzg = "";

    private zzp() {
    }

    static {
        zzdh.zzx(zzp.class, zzb);
    }

    public static zzo zza() {
        return (zzo) zzb.zzo();
    }

    static void setZzf(zzp message, String value) {
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    static void setZzg(zzp message, String value) {
        value.getClass();
        message.zzd |= 4;
        message.zzg = value;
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
                Object[] fieldInfo = new Object[]{"", "", zzq.zza, "", ""};
                return zzu(zzb, "", fieldInfo);
            case 3:
                return new zzp();
            case 4:
                return new zzo(null);
            case 5:
                return zzb;
        }
    }

    static void setZze(zzp message, int value) {
        message.zze = value - 1;
        message.zzd |= 1;
    }
}
