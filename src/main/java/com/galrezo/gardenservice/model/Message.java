package com.galrezo.gardenservice.model;

/**
 * 消息
 */
public class Message {
}
