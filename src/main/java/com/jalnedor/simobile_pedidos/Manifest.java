/*
 * Holds one Android permission name as a string constant.
 */
package com.jalnedor.simobile_pedidos;

public final class Manifest {
    public static final class permission {
        public static final String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
