/*
 * Holds a type and an owner string; construction sets neither.
 */
package com.mediatek.qaat.parser;

final class ExceptionRecord
{
    String type;
    String owner;

    ExceptionRecord(ModemExceptionParser parser)
    {
    }
}
