package com.synefen.stubs;

/**
 * Starts every stand-in of stubs/ on its port (system properties, defaults as in the apps' settings).
 */
public class StubsMain {

    public static void main(String[] args) throws Exception {
        ScreeningServiceStub.start(Integer.getInteger("stub.screening.port", 9101));
        AuthServiceStub.start(Integer.getInteger("stub.auth.port", 9102));
        System.out.println("stand-ins started");
    }
}
