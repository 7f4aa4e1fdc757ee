/*
 * Holds the fields parsed from one AVC denial log line, plus the conflictPolicy and selinuxFaqItem
 * annotations. Equality and hashing use only the parsed fields and leave out the raw log text and
 * both annotations, so the same denial read from different log lines collapses to one entry in a
 * hash set or map. The two context helpers pull the type field out of the source and target
 * security contexts.
 */
package com.mediatek.qaat.parser;

import java.util.Arrays;

final class AvcDeniedItem
{
    String log;
    String path;
    String name;
    String dev;
    String service;
    String scontext;
    String tcontext;
    String tclass;
    /**
     * Compared by content and order, so {read, write} and {write, read} make unequal items.
     */
    String[] permission;
    String permissive;
    String property;
    NeverAllowRule conflictPolicy;
    String selinuxFaqItem;

    /**
     * Splitting on ':' with limit 4 keeps any trailing range in the last part, so
     * "u:r:system_server:s0:c512" yields "system_server" as parts[2]; a null context, or one with
     * fewer than three fields, yields null.
     */
    final String getScontextType()
    {
        if(scontext != null)
        {
            String parts[] = scontext.split(":", 4);
            if(parts.length > 2)
                return parts[2];
        }
        return null;
    }

    /**
     * Applies the same rule as getScontextType to tcontext; PolicyTable uses the result as its
     * lookup key.
     */
    final String getObject()
    {
        if(tcontext != null)
        {
            String parts[] = tcontext.split(":", 4);
            if(parts.length > 2)
                return parts[2];
        }
        return null;
    }

    /**
     * Folds the same ten fields that equals compares, using the multiply-by-31 scheme with null
     * counting as 0, so equal items hash alike. The fields are mutable, so an item must not change
     * while it sits in a hashed collection.
     */
    @Override
    public final int hashCode()
    {
        int result = 1;
        result = 31 * result + (dev != null ? dev.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(permission);
        result = 31 * result + (permissive != null ? permissive.hashCode() : 0);
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (scontext != null ? scontext.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (tclass != null ? tclass.hashCode() : 0);
        result = 31 * result + (tcontext != null ? tcontext.hashCode() : 0);
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        AvcDeniedItem other = (AvcDeniedItem)obj;
        // Each string field matches when both are null or both hold equal text; the first mismatch
        // returns false.
        if(dev == null)
        {
            if(other.dev != null)
                return false;
        } else
        if(!dev.equals(other.dev))
            return false;
        if(name == null)
        {
            if(other.name != null)
                return false;
        } else
        if(!name.equals(other.name))
            return false;
        if(path == null)
        {
            if(other.path != null)
                return false;
        } else
        if(!path.equals(other.path))
            return false;
        if(!Arrays.equals(permission, other.permission))
            return false;
        if(permissive == null)
        {
            if(other.permissive != null)
                return false;
        } else
        if(!permissive.equals(other.permissive))
            return false;
        if(property == null)
        {
            if(other.property != null)
                return false;
        } else
        if(!property.equals(other.property))
            return false;
        if(scontext == null)
        {
            if(other.scontext != null)
                return false;
        } else
        if(!scontext.equals(other.scontext))
            return false;
        if(service == null)
        {
            if(other.service != null)
                return false;
        } else
        if(!service.equals(other.service))
            return false;
        if(tclass == null)
        {
            if(other.tclass != null)
                return false;
        } else
        if(!tclass.equals(other.tclass))
            return false;
        if(tcontext == null)
        {
            if(other.tcontext != null)
                return false;
        } else
        if(!tcontext.equals(other.tcontext))
            return false;
        return true;
    }

    /**
     * Unlike equals, this includes log, conflictPolicy (through its own toString) and
     * selinuxFaqItem, so two equal items can print differently.
     */
    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("AvcDeniedItem [log=");
        builder.append(log);
        builder.append(", path=");
        builder.append(path);
        builder.append(", name=");
        builder.append(name);
        builder.append(", dev=");
        builder.append(dev);
        builder.append(", service=");
        builder.append(service);
        builder.append(", scontext=");
        builder.append(scontext);
        builder.append(", tcontext=");
        builder.append(tcontext);
        builder.append(", tclass=");
        builder.append(tclass);
        builder.append(", permission=");
        builder.append(Arrays.toString(permission));
        builder.append(", permissive=");
        builder.append(permissive);
        builder.append(", property=");
        builder.append(property);
        builder.append(", conflictPolicy=");
        builder.append(conflictPolicy);
        builder.append(", selinuxFaqItem=");
        builder.append(selinuxFaqItem);
        builder.append("]");
        return builder.toString();
    }

}
