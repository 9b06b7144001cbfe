package com.tornetra.aoying.storewood.event;

/**
 * Posted by ResponseUtils on a 401. As a LogoutEvent it reaches LogoutEvent's subscribers too.
 */
public class LoginExpiredEvent extends LogoutEvent {
}
