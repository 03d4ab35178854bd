/*
 * Holds two process-wide statics: a stack of pending RequestTask objects and a 512-byte buffer.
 */
package com.evrara.apmservices.configuration;

import com.evrara.apmservices.net.RequestTask;

import java.util.Stack;

public class ConfigCache
{
    public static final Stack<RequestTask> pendingRequests = new Stack<>();
    public static final byte[] buffer = new byte[512];
}
