/*
 * Message class with a string field zze and a boolean zzf, each recorded in the bits of zzd:
 * setZze sets bit 1 and rejects null through getClass(), while setZzf sets bit 2 and accepts any
 * boolean, so setting both leaves zzd at 3. The zze method switches on methodId - 1, returning a
 * new zzk, a new zzj, the default zzb, field data or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzk extends zzdh implements zzep {
    static final zzk zzb = new zzk();
    int zzd;
    boolean zzf;
    String zze = "";

    private zzk() {
    }

    static {
        zzdh.zzx(zzk.class, zzb);
    }

    public static zzj zza() {
        return (zzj) zzb.zzo();
    }

    static void setZze(zzk message, String value) {
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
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
                return new zzk();
            case 4:
                return new zzj(null);
            case 5:
                return zzb;
        }
    }

    static void setZzf(zzk message, boolean value) {
        message.zzd |= 2;
        message.zzf = value;
    }
}
