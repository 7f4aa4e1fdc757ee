/*
 * Holds memory amounts per page category, set one at a time by field name through reflection and
 * stored in KB. PARA_LIST groups the accepted names in five rows, and each name in it matches a
 * declared field.
 */
package com.mediatek.qaat.parser;

import java.lang.reflect.Field;

public class MemoryUsage
{
    private long active_anon;
    private long inactive_anon;
    private long isolated_anon;

    private long active_file;
    private long inactive_file;
    private long isolated_file;

    private long unevictable;
    private long dirty;
    private long writeback;
    private long unstable;

    private long free;
    private long slab_reclaimable;
    private long slab_unreclaimable;

    private long mapped;
    private long shmem;
    private long pagetables;
    private long bounce;

    /**
     * Page size in KB. setFieldValue applies it as a fixed shift by 2 rather than reading this
     * constant.
     */
    public static final long PAGE_SIZE_K = 4;

    public static final String PARA_LIST[][] = {
        {"active_anon", "inactive_anon", "isolated_anon"},
        {"active_file", "inactive_file", "isolated_file"},
        {"unevictable", "dirty", "writeback", "unstable"},
        {"free", "slab_reclaimable", "slab_unreclaimable"},
        {"mapped", "shmem", "pagetables", "bounce"}
    };

    /**
     * Looks up the declared field named fieldName on the object's class and stores value times 4,
     * so 1000 pages become 4000. An unknown name throws NoSuchFieldException. Values above
     * Long.MAX_VALUE / 4 wrap around.
     */
    public static void setFieldValue(MemoryUsage memoryUsage, String fieldName,
                                     long value)
        throws IllegalAccessException, NoSuchFieldException
    {
        Class<? extends MemoryUsage> clazz = memoryUsage.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        // page count to KB (4 KB pages)
        field.set(memoryUsage, value << 2);
    }

    public final long getActiveAnon() {
        return active_anon;
    }

    public final long getInactiveAnon() {
        return inactive_anon;
    }

    public final long getUnevictable() {
        return unevictable;
    }

    public final long getMapped() {
        return mapped;
    }
}
