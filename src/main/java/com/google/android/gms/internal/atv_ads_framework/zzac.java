/*
 * Message class with four object fields, zzg to zzj, and one slot zzf that holds either a zzaa or
 * a zzn. Each field setter rejects null through getClass() and ORs its own bit into zzd, 1, 2, 4
 * or 8 in that order, so setting zzg then zzi leaves zzd at 5. The zzf setters record case 5 or 6
 * in the field zze instead, and a later call overwrites an earlier one of either type. The zze
 * method returns a new zzac, a new zzab, the default zzb, field data or constants.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzac extends zzdh implements zzep {
    static final zzac zzb = new zzac();
    int zzd;
    Object zzf;
    zzu zzg;
    zzk zzh;
    zzs zzi;
    zzp zzj;
    /**
     * Stays 0 until a zzf setter runs.
     */
    int zze = 0;

    private zzac() {
    }

    static {
        zzdh.zzx(zzac.class, zzb);
    }

    public static zzab zza() {
        return (zzab) zzb.zzo();
    }

    static void setZzj(zzac message, zzp value) {
        value.getClass();
        message.zzj = value;
        message.zzd |= 8;
    }

    // The oneof value is stored in zzf, its case in zze
    static void setZzf(zzac message, zzaa value) {
        value.getClass();
        message.zzf = value;
        message.zze = 5;
    }

    static void setZzf(zzac message, zzn value) {
        value.getClass();
        message.zzf = value;
        message.zze = 6;
    }

    static void setZzg(zzac message, zzu value) {
        value.getClass();
        message.zzg = value;
        message.zzd |= 1;
    }

    static void setZzh(zzac message, zzk value) {
        value.getClass();
        message.zzh = value;
        message.zzd |= 2;
    }

    static void setZzi(zzac message, zzs value) {
        value.getClass();
        message.zzi = value;
        message.zzd |= 4;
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
                Object[] fieldInfo = new Object[]{"", "", "", "", "", "", "", zzaa.class, zzn.class};
                return zzu(zzb, "", fieldInfo);
            case 3:
                return new zzac();
            case 4:
                return new zzab(null);
            case 5:
                return zzb;
        }
    }
}
