/*
 * Renders one typeattribute line that marks a type as mlstrustedsubject or mlstrustedobject, and
 * orders attributes by type name.
 */
package com.mediatek.qaat.parser;

final class TrustAttribute
    implements Comparable<TrustAttribute>
{
    String type;
    String subject;
    boolean trustedObject;
    boolean trustedSubject;

    public TrustAttribute(String type, String subject, boolean trustedObject, boolean trustedSubject)
    {
        this.type = type;
        this.subject = subject;
        this.trustedObject = trustedObject;
        this.trustedSubject = trustedSubject;
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        // trustedSubject wins over trustedObject, and with neither set the result is an empty
        // string. A type ending in "binder" or "_socket" with only trustedObject set still gets
        // mlstrustedsubject, for example "typeattribute foo_socket mlstrustedsubject;".
        if (trustedSubject)
        {
            builder.append("typeattribute ").append(type).append(" ").append("mlstrustedsubject").append(";\r\n");
        }
        else if (trustedObject)
        {
            if (type.endsWith("binder") || type.endsWith("_socket"))
            {
                builder.append("typeattribute ").append(type).append(" ").append("mlstrustedsubject").append(";\r\n");
            }
            else
            {
                builder.append("typeattribute ").append(type).append(" ").append("mlstrustedobject").append(";\r\n");
            }
        }
        return builder.toString();
    }

    @Override
    public final int compareTo(TrustAttribute other)
    {
        // Only type is compared, so two attributes for one type with different flags compare as
        // equal.
        return type.compareTo(other.type);
    }
}
