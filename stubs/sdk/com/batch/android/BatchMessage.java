package com.batch.android;

/**
 * Stand-in for Batch's BatchMessage (push service, not served here): an in-app message held back
 * while do-not-disturb is on. With no Batch server none ever arrives.
 */
public class BatchMessage {
}
