package com.synefen.stubs;

/**
 * Starts every stand-in of stubs/ on its port (system properties, defaults as in the apps' settings).
 */
public class StubsMain {

    public static void main(String[] args) throws Exception {
        ScreeningServiceStub.start(Integer.getInteger("stub.screening.port", 9101));
        AuthServiceStub.start(Integer.getInteger("stub.auth.port", 9102));
        DataSyncTargetStub.start(Integer.getInteger("stub.sync-target.port", 9121), java.nio.file.Paths.get(System.getProperty("stub.sync-target.dir", "/tmp/saas-backend/stubs/sync-target")));
        FerryServiceStub.start(Integer.getInteger("stub.ferry.port", 9122), java.nio.file.Paths.get(System.getProperty("stub.ferry.dir", "/tmp/saas-backend/stubs/ferry")));
        System.out.println("stand-ins started");
    }
}
