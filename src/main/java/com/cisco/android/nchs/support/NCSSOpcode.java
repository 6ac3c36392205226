/*
 * Lists the operations that can be requested over the NCSS channel, each with a one-byte code, a
 * short name, a flag saying whether it ends the connection, and the ordered argument types it
 * expects. getByCode maps an incoming byte to an opcode and falls back to ERROR for any byte it
 * does not know. validateArguments then checks a decoded argument list against the expected types,
 * and validateCode lets callers reject the ERROR fallback. Only DISCONNECT and ERROR are marked to
 * disconnect.
 */
package com.cisco.android.nchs.support;

import com.cisco.android.nchs.codes.IOpcode;
import com.cisco.android.nchs.codes.NCHSArgumentTypeCode;
import com.cisco.android.nchs.ipc.ArgumentMapping;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.util.List;

/**
 * Enumeration representing the list of NCSS opcodes and their expected argument types
 *
 */
public enum NCSSOpcode implements IOpcode {

    /**
     * Codes are not in declaration order: 26 and 27 come before 21 to 25, then 32 to 39 follow
     * with 36 and 28 to 31 unused; getByCode scans every constant, so order does not matter, but a
     * new code must not repeat an existing one, or the constant declared first wins.
     */
    VERIFY_CERT_FOR_HOST(
            0,
            "VerifyServerCert",
            false,
            new NCHSArgumentTypeCode[]{NCHSArgumentTypeCode.INT_ARRAY, NCHSArgumentTypeCode.BYTE_ARRAY, NCHSArgumentTypeCode.STRING}
    ),
    IMPORT_TRUSTED_CERT(
            1,
            "ImportTrustedCert",
            false,
            new NCHSArgumentTypeCode[]{NCHSArgumentTypeCode.BYTE_ARRAY}
    ),
    CHANGE_HTTP_PROXY(
            2,
            "ChangeHttpProxy",
            false,
            new NCHSArgumentTypeCode[]{NCHSArgumentTypeCode.STRING}
    ),
    GET_HTTP_PROXY(
            3,
            "GetHttpProxy",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_CLIENT_CERTS(
            4,
            "GetClientCerts",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    SIGN_HASH(
            5,
            "SignHash",
            false,
            new NCHSArgumentTypeCode[]{
                    NCHSArgumentTypeCode.STRING, //cert
                    NCHSArgumentTypeCode.STRING, //hash alg name
                    NCHSArgumentTypeCode.BYTE_ARRAY, //hash data
            }
    ),
    IMPORT_PKCS12(
            6,
            "ImportPKCS12",
            false,
            new NCHSArgumentTypeCode[]{
                    NCHSArgumentTypeCode.BYTE_ARRAY, //cert data
                    NCHSArgumentTypeCode.STRING, //password
                    NCHSArgumentTypeCode.STRING, //exported name prefix
            }
    ),
    MODIFY_FORWARDING_RULE(
            7,
            "ModifyForwardingRule",
            false,
            new NCHSArgumentTypeCode[]{
                    NCHSArgumentTypeCode.STRING, //action( insert,del,update)
                    NCHSArgumentTypeCode.STRING, //Destination CIDR
                    NCHSArgumentTypeCode.STRING, //GW Addr IP or interface name
                    NCHSArgumentTypeCode.STRING, //GW type
                    NCHSArgumentTypeCode.INT     //PrependRule
            }
    ),
    GET_LOCALE(
            8,
            "GetLocale",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_CERTIFICATES(
            9,
            "GetCertificates",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.INT
            }
    ),
    /**
     * A null argument array makes validateArguments accept any argument list, so this opcode takes
     * its arguments unchecked.
     */
    DELETE_CERTIFICATES(
            10,
            "DeleteCertificates",
            false,
            null
    ),
    START_SERVICE(
            11,
            "StartServce",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING
            }
    ),
    ICS_ADD_ADDRESS(
            12,
            "AddAddress",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING,
                    NCHSArgumentTypeCode.INT
            }
    ),
    ICS_ADD_DNS_SERVER(
            13,
            "AddDnsServer",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING
            }
    ),
    ICS_ADD_ROUTE(
            14,
            "AddRoute",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING,
                    NCHSArgumentTypeCode.INT
            }
    ),
    ICS_ADD_SEARCH_DOMAIN(
            15,
            "AddSearchDomain",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING
            }
    ),
    ICS_ESTABLISH(
            16,
            "Establish",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    ICS_PREPARE(
            17,
            "Prepare",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    ICS_SET_MTU(
            18,
            "SetMtu",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.INT
            }
    ),
    ICS_SET_SESSION(
            19,
            "SetSession",
            false,
            new NCHSArgumentTypeCode[] {
                    NCHSArgumentTypeCode.STRING
            }
    ),
    ICS_PROTECT_SOCKET(
            20,
            "Protect",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    ICS_CREATE_STREAM_SOCKET(
            26,
            "CreateStreamSocket",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    ICS_CREATE_DATAGRAM_SOCKET(
            27,
            "CreateDatagramSocket",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_RUNNING_MODE(
            21,
            "GetRunningMode",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    MODIFY_SYSTEM_PROPERTY(
            22,
            "ModifySystemProperty",
            false,
            new NCHSArgumentTypeCode[]{
                    NCHSArgumentTypeCode.STRING, //system property key
                    NCHSArgumentTypeCode.STRING, //system property new value
            }
    ),
    GET_DEVICE_ID(
            23,
            "GetDeviceId",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_DEVICE_TYPE(
            24,
            "GetDeviceType",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_PLATFORM_VERSION(
            25,
            "GetPlatformVersion",
            false,
            new NCHSArgumentTypeCode[0]
    ),
    GET_CERT_CHAIN(
            32,
            "GetCertChain",
            false,
            new NCHSArgumentTypeCode[]{NCHSArgumentTypeCode.STRING}
    ),
    GET_PACKAGE_INFO(
            33,
            "GetPackageInfo",
            false,
            new NCHSArgumentTypeCode[] {NCHSArgumentTypeCode.STRING}
    ),
    /**
     * Null here too, so any argument list is accepted.
     */
    SET_DNS(
            34,
            "SetDns",
            false,
            null
    ),
    /**
     * An empty array, unlike null, allows no arguments: a null or empty list passes and anything
     * longer fails.
     */
    RESTORE_DNS(
            35,
            "RestoreDns",
            false,
            new NCHSArgumentTypeCode[] {}
    ),
    GET_DNS_SERVERS(
            37,
            "GetDnsServers",
            false,
            new NCHSArgumentTypeCode[] {NCHSArgumentTypeCode.STRING}
    ),
    GET_DNS_SEARCH(
            38,
            "GetDnsSearch",
            false,
            new NCHSArgumentTypeCode[] {NCHSArgumentTypeCode.STRING}
    ),
    USING_NAT464XLAT(
            39,
            "UsingNat464Xlat",
            false,
            new NCHSArgumentTypeCode[] {}
    ),
    /**
     * One of only two entries marked to disconnect, so shouldDisconnect returns true only for this
     * and ERROR.
     */
    DISCONNECT(
            0xfe,
            "Disconnect",
            true,
            new NCHSArgumentTypeCode[0]
    ),
    /**
     * getByCode also returns this for any unknown byte, so an unknown code reads as ERROR, which
     * is marked to disconnect.
     */
    ERROR(
            0xFF,
            "Error",
            true,
            new NCHSArgumentTypeCode[0]
    );

    private static final String ENTITY_NAME = "NCSSOpcode";

    private byte mCode;

    /**
     * Used as the prefix of every validation log message.
     */
    private String mName; //simple name of the opcode used for identification

    /**
     * Expected argument types in order; null means no checking, while an empty array means no
     * arguments are allowed.
     */
    private NCHSArgumentTypeCode[] mArgs;

    /**
     * True for opcodes after which the connection should be closed.
     */
    private boolean mDisconnect;

    NCSSOpcode(int code, String stringName, boolean disconnect, NCHSArgumentTypeCode[] arguments) {
        // Codes are passed as int and stored as their low byte, so 0xfe and 0xFF are stored as -2
        // and -1 and still match the signed byte passed to getByCode.
        mCode = (byte)(code & 0xff);
        mName = stringName;
        mDisconnect = disconnect;
        mArgs = arguments;
    }

    public byte getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean shouldDisconnect() {
        return mDisconnect;
    }

    @Override
    public boolean validateArguments(List<ArgumentMapping> arguments) {

        if (null == mArgs) {
            //No argument specification available, skip checking
            AppLog.logDebugBuildDebugMessage(AppLog.Severity.DBG_TRACE, ENTITY_NAME, getName() + " skipping arg checking");
            return true;
        }

        // A null list counts as zero arguments, so it is accepted only when the expected array is
        // empty.
        if (null == arguments) {
            if (0 != mArgs.length) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                        getName() + " no arguments provided");
                return false;
            }
            return true;
        }

        // Counts must match exactly; for example, MODIFY_FORWARDING_RULE given four arguments
        // fails here before any type is compared.
        if (arguments.size() != mArgs.length) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
                    getName() + " different number of args got=" + arguments.size() + ", expected=" + mArgs.length );
            return false;
        }

        // Types are compared position by position by enum identity, and the first mismatch fails;
        // for example, ICS_ADD_ROUTE given (STRING, STRING) fails at argument[1] because INT is
        // expected there.
        for (int i = 0; i < mArgs.length; ++i) {
            NCHSArgumentTypeCode neededType = mArgs[i];
            ArgumentMapping arg = arguments.get(i);
            if (neededType != arg.getType()) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME,
                        getName() + " argument[" + i + "] got=" +arg.getType() + ", and expected=" + neededType );
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false if this is the special ERROR code.
     */
    public boolean validateCode() {
        // Only meaningful after getByCode, where ERROR marks an unknown byte.
        return (ERROR != this);
    }

    /**
     * Scans all constants and returns the first whose stored byte equals code; an unmatched byte
     * yields ERROR, and so does a real 0xFF byte, so the two cases cannot be told apart.
     */
    public static NCSSOpcode getByCode(byte code) {

        for (NCSSOpcode opcode : NCSSOpcode.values()) {
            if (opcode.getCode() == code) {
                return opcode;
            }
        }

        return ERROR;
    }

}
