/*
 * Holds one memory zone's counters, each set through setFieldValue by a name from PARA_LIST, and
 * sums the slab, kernel-stack and page-table counters into totals. Values are stored exactly as
 * given, with no page-to-KB conversion.
 */
package com.mediatek.qaat.parser;

import java.lang.reflect.Field;

public class MemoryZoneUsage {
    private String  name;

    private long free;
    private long min;
    private long low;
    private long high;

    private long active_anon;
    private long inactive_anon;
    /**
     * Set through the name "isolated(anon)", which cannot be a Java field name and so cannot be
     * found by reflection.
     */
    private long isolatedAnon;

    private long active_file;
    private long inactive_file;
    private long isolatedFile;

    private long unevictable;
    private long present;

    private long mlocked;
    private long dirty;
    private long writeback;
    private long mapped;
    private long shmem;

    private long slab_reclaimable;
    private long slab_unreclaimable;
    private long kernel_stack;
    private long pagetables;

    private long unstable;
    private long bounce;
    private long writeback_tmp;
    private long pages_scanned;

    /**
     * Each entry is a declared field name or one of the two isolated(...) names handled directly
     * in setFieldValue. The name field has no entry.
     */
    public static final String PARA_LIST[] = {
        "free", "min", "low", "high",
        "active_anon", "inactive_anon",
        "active_file", "inactive_file",
        "unevictable",
        "isolated(anon)", "isolated(file)",
        "present",
        "mlocked",
        "dirty", "writeback", "mapped", "shmem",
        "slab_reclaimable", "slab_unreclaimable",
        "kernel_stack", "pagetables",
        "unstable", "bounce", "writeback_tmp",
        "pages_scanned"
    };

    /**
     * The two isolated names are mapped by hand. Any other name must equal a declared field, or
     * NoSuchFieldException is thrown.
     */
    public static void setFieldValue(MemoryZoneUsage memoryUsage, String fieldName,
                                     long value)
        throws IllegalAccessException, NoSuchFieldException
    {
        if (fieldName.equals("isolated(file)")) {
            memoryUsage.isolatedFile = value;
        } else if (fieldName.equals("isolated(anon)")) {
            memoryUsage.isolatedAnon = value;
        } else {
            Class<? extends MemoryZoneUsage> clazz = memoryUsage.getClass();
            Field field = clazz.getDeclaredField(fieldName);
            field.set(memoryUsage, value);
        }
    }

    public final long getFree() {
        return free;
    }

    public final long getPresent() {
        return present;
    }

    public final long getSlabReclaimable() {
        return slab_reclaimable;
    }

    public final long getSlabUnreclaimable() {
        return slab_unreclaimable;
    }

    public final long getKernelStack() {
        return kernel_stack;
    }

    public final long getPagetables() {
        return pagetables;
    }

    /**
     * Both slab counters added together, so 200 reclaimable plus 300 unreclaimable gives 500.
     */
    public final long getSlabTotal() {
        return slab_reclaimable + slab_unreclaimable;
    }

    /**
     * Kernel-side usage: kernel_stack, pagetables and both slab counters. Values of 100, 50, 200
     * and 300 give 650, in the same unit as the stored values.
     */
    public final long getKernelMemoryTotal() {
        long toatl = 0;
        toatl += kernel_stack;
        toatl += pagetables;
        toatl += slab_reclaimable;
        toatl += slab_unreclaimable;

        return toatl;
    }
}
