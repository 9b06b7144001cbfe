package com.tornetra.aoying.storewood.event;

public class LoginExpiredEvent {
}
