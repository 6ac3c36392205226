/*
 * Works out, once per process, which kind of privilege the app can use to run its VPN, and gives
 * display labels for the known package variants. CheckPrerequisites tries a universal permission
 * grant, then patched system permissions, then root access, then the AVF package, keeps the first
 * that succeeds, and caches it in a static field. The rooted-package flag is set during that call,
 * so haveRootAccess and isRootedPackage report false until CheckPrerequisites has run once.
 */
package com.cisco.android.nchs.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cisco.anyconnect.vpn.android.R;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.lang.reflect.Method;

/**
 * Implements simple class that checks prerequisite settings
 *
 */
public final class Prerequisites {

    private static final String ENTITY_NAME = "Prerequisites";

    /**
     * Private constructor, since the class only holds static helpers and state.
     */
    private Prerequisites() {
    }

    /**
     * Package names of the app's variants; getDisplayName maps each to a label, and
     * CheckPrerequisites compares ROOTED_PACKAGE and AVF_PACKAGE with the running package to pick
     * the root and AVF paths.
     */
    public static final String MOTOROLA_PACKAGE = "com.cisco.anyconnect.vpn.android.motorola";

    public static final String SAMSUNG_LEGACY_PACKAGE = "com.cisco.anyconnect.vpn.android";

    public static final String SAMSUNG_PACKAGE = "com.cisco.anyconnect.vpn.android.samsung";

    public static final String HTC_PACKAGE = "com.cisco.anyconnect.vpn.android.htc";

    public static final String LENOVO_PACKAGE = "com.cisco.anyconnect.vpn.android.lenovo";

    public static final String ROOTED_PACKAGE = "com.cisco.anyconnect.vpn.android.rooted";

    public static final String UNIVERSAL_PACKAGE = "com.cisco.anyconnect.vpn.android.universal";

    public static final String AVF_PACKAGE = "com.cisco.anyconnect.vpn.android.avf";

    /**
     * Permission checked for this package by havePermissionsUniversal; a grant gives
     * HAVE_PERMISSIONS_UNIVERSAL and skips every later check.
     */
    private static final String UNIVERSAL_PERMISSION = "com.cisco.permission.CISCO_VPN_ACCESS";

    /**
     * Set only inside CheckPrerequisites, so it stays false, and haveRootAccess does nothing,
     * until that method has run.
     */
    private static boolean isRootedPackage = false;

    /**
     * Cached result, where UNKNOWN means not computed yet; once any other value is stored,
     * CheckPrerequisites returns it without rechecking, so a permission granted later in the
     * process is not seen.
     */
    private static Permissions permissionCheckResult = Permissions.UNKNOWN;

    /**
     * Check if required permissions available
     *
     * @param context
     * @return packagePermission enum reflecting package permissions available
     */
    public static Permissions CheckPrerequisites(Context context) {

        if (Permissions.UNKNOWN != permissionCheckResult) {
            return permissionCheckResult;
        }

        // Starting from NO_PRIVS lets each later check run only while nothing has matched, so the
        // order below sets the priority; for example, an app holding both the universal permission
        // and the patched system permissions gets HAVE_PERMISSIONS_UNIVERSAL.
        permissionCheckResult = Permissions.NO_PRIVS;

        if (havePermissionsUniversal(context)) {
            permissionCheckResult = Permissions.HAVE_PERMISSIONS_UNIVERSAL;
        }

        if ((Permissions.NO_PRIVS == permissionCheckResult) && havePermissionsPatch(context)) {
            permissionCheckResult = Permissions.HAVE_PERMISSIONS_PATCH;
        }

        // Must be set before haveRootAccess is called, because that method only consults the root
        // checker when this flag is true; the flag is set even when an earlier check already
        // matched.
        isRootedPackage = ROOTED_PACKAGE.equals(context.getPackageName());
        if ((Permissions.NO_PRIVS == permissionCheckResult) && haveRootAccess()) {
            permissionCheckResult = Permissions.HAVE_ROOT_PRIVS;
        }

        // Last fallback; if it also fails, the cached result stays NO_PRIVS.
        if ((Permissions.NO_PRIVS == permissionCheckResult) && haveAVF(context)) {
            permissionCheckResult = Permissions.HAVE_AVF_PRIVS;
        }

        AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                "Permissions available: " + " " + permissionCheckResult.toString());

        return permissionCheckResult;
    }

    /**
     * Loads the root checker class by name through reflection and calls its no-argument
     * haveRootAccess; any exception, such as the class being absent or a null result failing to
     * unbox, is logged and yields false.
     */
    public static boolean haveRootAccess() {
        boolean retval = false;

        if (isRootedPackage) {
            try {
                Class<?> checker = Class.forName("com.cisco.anyconnect.vpn.android.process.RootChecker");
                Method m = checker.getMethod("haveRootAccess");
                retval = (Boolean)m.invoke(checker);
            } catch (Exception e) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "haveRootAccess failed", e);
            }
        }

        return retval;
    }

    /**
     * Return true if this is the rooted package.
     */
    public static boolean isRootedPackage() {
       return isRootedPackage;
    }

    /**
     * Returns true if the AVF package is in use.
     */
    public static boolean haveAVF(Context context) {
        // Both the package name and the platform level must match, so an AVF build below API 14
        // returns false.
        return (AVF_PACKAGE.equals(context.getPackageName()) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /**
     * Searches for the permission granted to this package
     * and if found and matches Universal Permission required returns true, false otherwise
     *
     * @param context
     * @return true if the universal permission is granted
     */
    private static boolean havePermissionsUniversal(Context context) {
        final int universalPerm = context.getPackageManager().checkPermission(UNIVERSAL_PERMISSION, context.getPackageName());
        if (universalPerm == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * try checking for patched system permissions
     */
    private static boolean havePermissionsPatch(Context context) {

        // The patched permissions are only considered when running as the system UID; any other
        // uid returns false before a single permission lookup.
        if (android.os.Process.myUid() != android.os.Process.SYSTEM_UID) {
            return false;
        }

        // need to check VPN permissions here
        final int vpnPerm = context.getPackageManager().checkPermission("android.permission.VPN", context.getPackageName());
        final int netAdminPerm = context.getPackageManager().checkPermission("android.permission.NET_ADMIN", context.getPackageName());
        final int netRawPerm = context.getPackageManager().checkPermission("android.permission.NET_RAW", context.getPackageName());
        // Each set of three must be fully granted; sets are tried in turn and the first complete
        // one returns true, so VPN from one set plus NET_ADMIN and NET_RAW from another still
        // fails.
        if ((vpnPerm == PackageManager.PERMISSION_GRANTED) && (netAdminPerm == PackageManager.PERMISSION_GRANTED)
                && (netRawPerm == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        final int ctsvpnPerm = context.getPackageManager().checkPermission("cisco.permission.VPN", context.getPackageName());
        final int ctsnetAdminPerm = context.getPackageManager().checkPermission("cisco.permission.NET_ADMIN", context.getPackageName());
        final int ctsnetRawPerm = context.getPackageManager().checkPermission("cisco.permission.NET_RAW", context.getPackageName());
        if ((ctsvpnPerm == PackageManager.PERMISSION_GRANTED) && (ctsnetAdminPerm == PackageManager.PERMISSION_GRANTED)
                && (ctsnetRawPerm == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        /*
         * Check for Samsung specific prerequisite permissions.
         */
        final int samsungModifyRoutePerm = context.getPackageManager().checkPermission("android.permission.SAMSUNG_MODIFY_ROUTE", context.getPackageName());
        final int samsungModifyIPTablesPerm = context.getPackageManager().checkPermission("android.permission.SAMSUNG_MODIFY_IPTABLES", context.getPackageName());
        final int samsungTunTapPerm = context.getPackageManager().checkPermission("android.permission.SAMSUNG_TUNTAP", context.getPackageName());
        if ((samsungModifyRoutePerm == PackageManager.PERMISSION_GRANTED)
                && (samsungModifyIPTablesPerm == PackageManager.PERMISSION_GRANTED)
                && (samsungTunTapPerm == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        /*
         * Check for HTC specific prerequisite permissions.
         */
        final int htcvpnPerm = context.getPackageManager().checkPermission("com.htc.framework.permission.VPN", context.getPackageName());
        final int htcnetAdminPerm = context.getPackageManager().checkPermission("com.htc.framework.permission.NET_ADMIN", context.getPackageName());
        final int htctunTapPerm = context.getPackageManager().checkPermission("com.htc.framework.permission.NET_RAW", context.getPackageName());
        if ((htcvpnPerm == PackageManager.PERMISSION_GRANTED) && (htcnetAdminPerm == PackageManager.PERMISSION_GRANTED) && (htctunTapPerm == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        return false;
    }

    /**
     * Simple getter method that provides String name of the package
     *
     * @param packagename
     * @return display name for the given package
     */
    public static CharSequence getDisplayName(String packagename) {
        // packagename must be non-null, since equals is called on it; any name not matched below
        // keeps this default label.
        String result = "AnyConnect for Others";
        if (packagename.equals(ROOTED_PACKAGE)) {
            result = "Rooted AnyConnect";
        }
        else if (packagename.equals(AVF_PACKAGE)) {
            // Only the AVF label is localized, by appending the translated limited-features
            // string; all other labels are fixed English text.
            String feature = UITranslator.getString(R.string.operating_mode_limited_features);
            result = "AnyConnect ICS+ " + feature;
        }
        else if (packagename.equals(SAMSUNG_LEGACY_PACKAGE)) {
            result = "Samsung (< SEP2011) AnyConnect";
        } else if (packagename.equals(SAMSUNG_PACKAGE)) {
            result = "Samsung AnyConnect";
        } else if (packagename.equals(HTC_PACKAGE)) {
            result = "HTC AnyConnect";
        } else if (packagename.equals(LENOVO_PACKAGE)) {
            result = "Lenovo AnyConnect";
        } else if (packagename.equals(MOTOROLA_PACKAGE)) {
            result = "Motorola AnyConnect";
        } else if (packagename.equals(UNIVERSAL_PACKAGE)) {
            result = "AnyConnect Plus";
        }

        return result;
    }

    /**
     * Plain int API levels; haveAVF compares against Build.VERSION_CODES.ICE_CREAM_SANDWICH rather
     * than ICE_CREAM_SANDWICH_API_LEVEL, though both are 14.
     */
    public final static int JELLY_BEAN_MR2_API_LEVEL = 18;

    public final static int KIT_KAT_API_LEVEL = 19;

    public final static int ICE_CREAM_SANDWICH_API_LEVEL = 14;

    /**
     * Enumeration modeling possible permission settings
     */
    public enum Permissions {
        /**
         * Codes run 0 to 5 in declaration order; UNKNOWN marks a result not yet computed, while
         * NO_PRIVS is a final result meaning every check failed.
         */
        HAVE_PERMISSIONS_PATCH(0x0),
        HAVE_PERMISSIONS_UNIVERSAL(0x1),
        HAVE_ROOT_PRIVS(0x2),
        HAVE_AVF_PRIVS(0x3),
        NO_PRIVS(0x4),
        UNKNOWN(0x5);

        byte mCode;

        private Permissions(int code) {
            // Masking keeps the low byte; all codes here are below 0x80, so the stored byte equals
            // the int passed in.
            mCode = (byte) (code & 0xff);
        }

        /**
         * Method that provides byte code of the enumeration
         *
         * @return byte containing code
         */
        public byte getCode() {
            return mCode;
        }

    }

}
