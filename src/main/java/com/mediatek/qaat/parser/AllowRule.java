/*
 * Renders one collected SELinux allow rule as a policy text line ending in CRLF, and orders rules
 * by subject so that a sorted list groups each subject's rules together. Property-service rules on
 * SDK 24 or later become a set_prop line instead. For file-like classes, the permission set
 * collapses into a file-permission macro when one fits.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.VersionInfo;

import java.util.ArrayList;
import java.util.List;

final class AllowRule
    implements Comparable<AllowRule>
{
    String subject;
    String target;
    String tclass;
    List permissions;
    VersionInfo platform;

    AllowRule()
    {
        permissions = new ArrayList(4);
    }

    @Override
    public final String toString()
    {
        String ret = null;
        // The null-safe equals allows a null tclass here, but the steps below call tclass.equals,
        // so every other rule needs a non-null tclass.
        if ("property_service".equals(tclass) && platform != null && platform.getSdkVersionInt() >= 24)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("set_prop(").append(subject).append(",").append(target).append(")\r\n");
            ret = builder.toString();
        }
        if (ret != null)
        {
            return ret;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("allow ").append(subject).append(" ").append(target).append(":").append(tclass);
        String newPerms = null;
        // "sock_file" contains "file", so it is excluded by name. The create test comes first and
        // ignores execute, so {create, execute} still gives create_file_perms, while {read, write}
        // on class file gives "allow a b:file rw_file_perms;".
        if (!tclass.equals("dir") && !tclass.equals("sock_file") && tclass.contains("file"))
        {
            if (permissions.contains("create"))
            {
                newPerms = "create_file_perms";
            }
            else if (permissions.contains("write") && permissions.contains("read") && !permissions.contains("execute") && !permissions.contains("execute_no_trans"))
            {
                newPerms = "rw_file_perms";
            }
            else if (permissions.contains("write") && !permissions.contains("execute") && !permissions.contains("execute_no_trans"))
            {
                newPerms = "w_file_perms";
            }
            else if (permissions.contains("read") && !permissions.contains("execute") && !permissions.contains("execute_no_trans"))
            {
                newPerms = "r_file_perms";
            }
        }
        if (newPerms == null)
        {
            // An empty permission list also lands here and prints " { };".
            if (permissions.size() != 1)
            {
                builder.append(" {");
                for (String permission: (List<String>) permissions)
                {
                    builder.append(" ").append(permission);
                }
                builder.append(" };\r\n");
            }
            else
            {
                builder.append(" ").append((String) permissions.get(0)).append(";\r\n");
            }
        }
        else
        {
            builder.append(" ").append(newPerms).append(";\r\n");
        }
        return builder.toString();
    }

    @Override
    public final int compareTo(AllowRule other)
    {
        // Only subject is compared, so rules that share a subject compare as equal whatever their
        // target or class.
        return subject.compareTo(other.subject);
    }
}
