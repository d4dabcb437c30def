/*
 * Message class with one string field, zze, whose setter ORs bit 1 into zzd and stores the value.
 * setZze has no getClass() check, so it stores null as given. The zze method switches on methodId
 * - 1, returning a new zzs, a new zzr, the default zzb, field data or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzs extends zzdh implements zzep {
    static final zzs zzb = new zzs();
    int zzd;
    String zze = "";

    private zzs() {
    }

    static {
        zzdh.zzx(zzs.class, zzb);
    }

    public static zzr zza() {
        return (zzr) zzb.zzo();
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
                Object[] fieldInfo = new Object[]{"", ""};
                return zzu(zzb, "", fieldInfo);
            case 3:
                return new zzs();
            case 4:
                return new zzr(null);
            case 5:
                return zzb;
        }
    }

    static void setZze(zzs message, String value) {
        message.zzd |= 1;
        message.zze = value;
    }
}
