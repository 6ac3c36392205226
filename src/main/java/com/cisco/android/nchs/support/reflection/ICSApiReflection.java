/*
 * Static helpers that call ParcelFileDescriptor's dup and getFd through reflection, turning any
 * failure into a sentinel result instead of an exception.
 */
package com.cisco.android.nchs.support.reflection;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

/**
 * Reaches ParcelFileDescriptor members by reflection.
 */
public class ICSApiReflection {

    private ICSApiReflection() {
    }

    public static class ParcelFileDescriptorReflector {

        private ParcelFileDescriptorReflector() {
        }

        /**
         * ParcelFileDescriptor.dup(fd); null when that fails.
         */
        public static ParcelFileDescriptor dupFD(FileDescriptor fd) {
            try {
                // The method lookup runs on every call; invoke takes null as the target because
                // dup is static.
                return (ParcelFileDescriptor) ParcelFileDescriptor.class.getMethod("dup", FileDescriptor.class).invoke(null, fd);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * pfd.getFd(); -1 when that fails.
         */
        public static int getFD(ParcelFileDescriptor pfd) {
            try {
                // Any exception, from the lookup, the call or the cast, maps to -1, which a real
                // descriptor number never is.
                return (Integer) ParcelFileDescriptor.class.getMethod("getFd").invoke(pfd);
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
