package com.evrara.apmservices.zxing.writer;

/**
 * Declares no members, so subclasses inherit only Object's behaviour.
 */
public abstract class AbstractCodeWriter {
}
