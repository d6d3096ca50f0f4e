package com.jalratec;

/**
 * Represents a single recorded network packet.
 * Stores the timestamp (Unix ms) and the raw packet bytes as read from the pipeline.
 */
public record RecordedPacket(long timestamp, byte[] data) {}
