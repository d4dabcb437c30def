/*
 * Message class with two string fields, zze and zzf, set by static setters that throw
 * NullPointerException on null through getClass() before ORing bit 1 or 2 into zzd; setting both
 * gives 3. The zze method switches on methodId - 1, returning a new zzu, a new zzt, the default
 * zzb, field data or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzu extends zzdh implements zzep {
    static final zzu zzb = new zzu();
    int zzd;
    String zze = "";
    String zzf = "";

    private zzu() {
    }

    static {
        zzdh.zzx(zzu.class, zzb);
    }

    public static zzt zza() {
        return (zzt) zzb.zzo();
    }

    static void setZze(zzu message, String value) {
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
    }

    static void setZzf(zzu message, String value) {
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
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
                Object[] fieldInfo = new Object[]{"", "", ""};
                return zzu(zzb, "", fieldInfo);
            case 3:
                return new zzu();
            case 4:
                return new zzt(null);
            case 5:
                return zzb;
        }
    }
}
