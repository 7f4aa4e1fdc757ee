/*
 * Maps object types taken from a denial's target context to the policy type name and the device
 * policy and contexts file paths for that type. isPolicyTarget decides whether a denial's object
 * is in the table. The three getters must only be given keys it accepted: an unknown key makes get
 * return null, and the dereference then throws NullPointerException.
 */
package com.mediatek.qaat.parser;

import java.util.HashMap;
import java.util.Map;

final class PolicyTable
{
    private static Map<String, PolicyConfig> entries;

    static
    {
        entries = new HashMap<String, PolicyConfig>();
        entries.put("device", new PolicyConfig("device", "dev_type", "external/sepolicy/device.te", "device/mediatek/common/sepolicy/device.te", "external/sepolicy/file_contexts", "device/mediatek/common/sepolicy/file_contexts"));
        entries.put("default_android_service", new PolicyConfig("default_android_service", "service_manager_type", "external/sepolicy/service.te", "device/mediatek/common/sepolicy/service.te", "external/sepolicy/service_contexts", "device/mediatek/common/sepolicy/service_contexts"));
        entries.put("default_prop", new PolicyConfig("default_prop", "property_type", "external/sepolicy/property.te", "device/mediatek/common/sepolicy/property.te", "external/sepolicy/property_contexts", "device/mediatek/common/sepolicy/property_contexts"));
        entries.put("ctl_default_prop", new PolicyConfig("default_prop", "property_type", "external/sepolicy/property.te", "device/mediatek/common/sepolicy/property.te", "external/sepolicy/property_contexts", "device/mediatek/common/sepolicy/property_contexts"));
    }

    public static boolean isPolicyTarget(AvcDeniedItem item)
    {
    	// A directory of type device is left out even though "device" is a key.
    	if("device".equals(item.getObject()) && "dir".equals(item.tclass)) {
    		return false;
    	}
        // For tcontext "u:object_r:default_prop:s0" the object is default_prop, so this returns
        // true and getTypeName then gives "property_type"; a null object is simply not found.
        return entries.containsKey(item.getObject());
    }

    public static String getDevicePolicyPath(String obj)
    {
        return entries.get(obj).devicePolicyPath;
    }

    public static String getDeviceContextsPath(String obj)
    {
        return entries.get(obj).deviceContextsPath;
    }

    public static String getTypeName(String obj)
    {
        return entries.get(obj).typeName;
    }
}
