/*
 * Declares four custom permission names as string constants in the nested permission class, so
 * code can refer to them without retyping the strings.
 */
package com.cyralin;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String DELETE_MESSAGES="com.fsck.k9.permission.DELETE_MESSAGES";
        public static final String READ_ATTACHMENT="com.fsck.k9.permission.READ_ATTACHMENT";
        public static final String READ_MESSAGES="com.fsck.k9.permission.READ_MESSAGES";
        public static final String REMOTE_CONTROL="com.fsck.k9.permission.REMOTE_CONTROL";
    }
}
