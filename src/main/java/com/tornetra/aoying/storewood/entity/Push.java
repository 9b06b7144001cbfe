/*
 * Empty entity type: it declares no fields, so its instances carry no data.
 */
package com.tornetra.aoying.storewood.entity;

public class Push {
}
