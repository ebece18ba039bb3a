package com.ralnoro.wlmq.model;

public class InviteRecord {
}
