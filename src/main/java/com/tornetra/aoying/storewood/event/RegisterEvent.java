/*
 * Fieldless event type; an instance signals by its class alone.
 */
package com.tornetra.aoying.storewood.event;

public class RegisterEvent {
}
