/*
 * Starts the local test services one after another, each with a port or folder read from a system
 * property that has a fixed default, then prints one line.
 */
package com.synefen.stubs;

/**
 * Starts every stand-in of stubs/ on its port (system properties, defaults as in the apps' settings).
 */
public class StubsMain {

    public static void main(String[] args) throws Exception {
        ScreeningServiceStub.start(Integer.getInteger("stub.screening.port", 9101));
        PlatformWebStub.start(Integer.getInteger("stub.web.port", 9111), java.nio.file.Paths.get(System.getProperty("stub.storage.root", "/tmp/saas-backend/storage")));
        SignatureServiceStub.start(Integer.getInteger("stub.signature.port", 9112), java.nio.file.Paths.get(System.getProperty("stub.storage.root", "/tmp/saas-backend/storage")));
        SigningDeviceStub.start(Integer.getInteger("stub.device.port", 9113), java.nio.file.Paths.get(System.getProperty("stub.device.share", "/tmp/saas-backend/storage/uploads/pdf/dianziqianzhang")));
        FtpServerStub.start(Integer.getInteger("stub.ftp.port", 9114), new java.io.File(System.getProperty("stub.ftp.home", "/tmp/saas-backend/ftp")), "saas", "saas");
        JtPlatformStub.start(new java.io.File(System.getProperty("stub.ferry.inside", "/tmp/saas-backend/ferry/inside")), new java.io.File(System.getProperty("stub.ferry.outside", "/tmp/saas-backend/ferry/outside")), 1000);
        AuthServiceStub.start(Integer.getInteger("stub.auth.port", 9102));
        DataSyncTargetStub.start(Integer.getInteger("stub.sync-target.port", 9121), java.nio.file.Paths.get(System.getProperty("stub.sync-target.dir", "/tmp/saas-backend/stubs/sync-target")));
        FerryServiceStub.start(Integer.getInteger("stub.ferry.port", 9122), java.nio.file.Paths.get(System.getProperty("stub.ferry.dir", "/tmp/saas-backend/stubs/ferry")));
        System.out.println("stand-ins started");
    }
}
