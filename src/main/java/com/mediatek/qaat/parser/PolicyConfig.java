/*
 * Keeps a policy type name with the device policy and contexts file paths, taken from the second,
 * fourth and sixth constructor arguments.
 */
package com.mediatek.qaat.parser;

final class PolicyConfig
{
    String typeName;
    String devicePolicyPath;
    String deviceContextsPath;

    public PolicyConfig(String name, String type, String aospPath, String devicePath, String aospContexts, String deviceContexts)
    {
        typeName = type;
        devicePolicyPath = devicePath;
        deviceContextsPath = deviceContexts;
    }
}
