/*
 * Event with three values set once by the constructor and exposed only through getters, so one
 * subscriber cannot change what another receives.
 */
package com.tornetra.aoying.storewood.event;

public class PushMessageEvent {
    private int age;
    private String name;
    private String message;

    public PushMessageEvent(int age, String name, String message) {
        this.age = age;
        this.name = name;
        this.message = message;
    }

    public int getAge() {
        return age;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
